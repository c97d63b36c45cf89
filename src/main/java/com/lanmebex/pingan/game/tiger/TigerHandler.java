/*
 * SAX handler for a slot-machine setup reply. It keeps the single-valued state and tiger
 * attributes in String fields. It gathers the repeated rate, type and image elements into parallel
 * lists, one list per attribute. Callers read all results through getters once parsing is done.
 */
package com.lanmebex.pingan.game.tiger;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析老虎机初始化数据：&lt;state s d/&gt;，&lt;tiger gold jackpot img_group_no result_group_no
 * return_times data/&gt;，倍数 &lt;rate img num color local_no/&gt;，图片组 &lt;type name group_no/&gt;，
 * 转轮图片 &lt;image url id show_type/&gt;
 */
public class TigerHandler extends DefaultHandler {

	private Context context;

	/**
	 * Set from the state element's s and d attributes, and null if there is no such element.
	 */
	private String status;
	private String desc;
	private String gold;
	private String jackpot;
	private String img_group_no;
	private String result_group_no;
	private String return_times;
	// 中奖结果，行以","分隔，列以":"分隔
	private String data;

	/**
	 * The four rate lists are parallel: index i in each holds the img, num, color and local_no of
	 * the same rate element.
	 */
	private List<String> rateImgList = new ArrayList<String>();
	private List<String> rateNumList = new ArrayList<String>();
	private List<String> rateColorList = new ArrayList<String>();
	private List<String> rateList = new ArrayList<String>();
	/**
	 * Parallel lists: index i pairs a type element's name with its group_no.
	 */
	private List<String> imageTypeList = new ArrayList<String>();
	private List<String> imageTypeGroupNoList = new ArrayList<String>();
	/**
	 * Parallel lists: index i holds the url, id and show_type of the same image element.
	 */
	private List<String> imageURList = new ArrayList<String>();
	private List<String> imageIdList = new ArrayList<String>();
	private List<String> imageShowTypeList = new ArrayList<String>();

	public TigerHandler(Context context) {
		this.context = context;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("state")) {
			status = atts.getValue("s");
			desc = atts.getValue("d");
		} else if (localName.equals("tiger")) {
			gold = atts.getValue("gold");
			jackpot = atts.getValue("jackpot");
			img_group_no = atts.getValue("img_group_no");
			result_group_no = atts.getValue("result_group_no");
			return_times = atts.getValue("return_times");
			// Stored as the raw attribute text; nothing here splits it into rows or columns.
			data = atts.getValue("data");
		} else if (localName.equals("rate")) {
			// A missing attribute adds null rather than skipping, so the parallel lists always
			// stay the same length.
			rateImgList.add(atts.getValue("img"));
			rateNumList.add(atts.getValue("num"));
			rateColorList.add(atts.getValue("color"));
			rateList.add(atts.getValue("local_no"));
		} else if (localName.equals("type")) {
			imageTypeList.add(atts.getValue("name"));
			imageTypeGroupNoList.add(atts.getValue("group_no"));
		} else if (localName.equals("image")) {
			imageURList.add(atts.getValue("url"));
			imageIdList.add(atts.getValue("id"));
			imageShowTypeList.add(atts.getValue("show_type"));
		}
	}

	/**
	 * Getters return the live lists and fields, so read them only after the parse has finished.
	 */
	public String getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

	public String getGold() {
		return gold;
	}

	public String getJackpot() {
		return jackpot;
	}

	public String getImg_group_no() {
		return img_group_no;
	}

	public String getResult_group_no() {
		return result_group_no;
	}

	public String getReturn_times() {
		return return_times;
	}

	public String getData() {
		return data;
	}

	public List<String> getRateImgList() {
		return rateImgList;
	}

	public List<String> getRateNumList() {
		return rateNumList;
	}

	public List<String> getRateColorList() {
		return rateColorList;
	}

	public List<String> getRateList() {
		return rateList;
	}

	public List<String> getImageTypeList() {
		return imageTypeList;
	}

	public List<String> getImageTypeGroupNoList() {
		return imageTypeGroupNoList;
	}

	public List<String> getImageURList() {
		return imageURList;
	}

	public List<String> getImageIdList() {
		return imageIdList;
	}

	public List<String> getImageShowTypeList() {
		return imageShowTypeList;
	}

}
