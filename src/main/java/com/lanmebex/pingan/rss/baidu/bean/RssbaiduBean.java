/*
 * A feed's title plus its items. The list starts empty, so getItemList returns null only after
 * setItemList is given null.
 */
package com.lanmebex.pingan.rss.baidu.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个新闻源：标题和新闻列表
 */
public class RssbaiduBean {

	private String title;
	private List<ItemBean> itemList = new ArrayList<ItemBean>();

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ItemBean> getItemList() {
		return itemList;
	}

	public void setItemList(List<ItemBean> itemList) {
		this.itemList = itemList;
	}

}
