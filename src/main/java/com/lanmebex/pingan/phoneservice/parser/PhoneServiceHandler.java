/*
 * SAX handler for the hotline home page that sorts elements into two lists as they stream past.
 * Category elements go to the category list, and hotline elements go to the common-number list.
 * Both lists are read after parsing ends, and each keeps document order even when the two kinds
 * are interleaved.
 */
package com.lanmebex.pingan.phoneservice.parser;

import com.lanmebex.pingan.phoneservice.bean.PhoneCateBean;
import com.lanmebex.pingan.phoneservice.bean.PhoneServiceBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析热线首页：&lt;category id name/&gt; 为热线分类，&lt;hotline name phone image/&gt; 为常用号码
 */
public class PhoneServiceHandler extends DefaultHandler {

	private List<PhoneServiceBean> list = new ArrayList<PhoneServiceBean>();
	private List<PhoneCateBean> cateList = new ArrayList<PhoneCateBean>();

	// 常用号码
	public List<PhoneServiceBean> getList() {
		return list;
	}

	// 热线分类
	public List<PhoneCateBean> getList1() {
		return cateList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Any other element is skipped, and attributes absent from an element leave null fields.
		if (localName.equals("category")) {
			PhoneCateBean cate = new PhoneCateBean();
			cate.setId(atts.getValue("id"));
			cate.setName(atts.getValue("name"));
			cateList.add(cate);
		} else if (localName.equals("hotline")) {
			PhoneServiceBean bean = new PhoneServiceBean();
			bean.setName(atts.getValue("name"));
			bean.setPhone(atts.getValue("phone"));
			bean.setImage(atts.getValue("image"));
			list.add(bean);
		}
	}

}
