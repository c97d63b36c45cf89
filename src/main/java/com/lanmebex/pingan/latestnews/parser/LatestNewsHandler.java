/*
 * SAX handler that turns every element whose local name equals recordElement into a
 * LatestNewsBean, copies nine attributes into it, and appends it to one list in document order.
 * The caller chooses the record element name; NewsReplayAct, for example, passes "reply". Elements
 * with any other name are ignored.
 */
package com.lanmebex.pingan.latestnews.parser;

import com.lanmebex.pingan.latestnews.bean.LatestNewsBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析动态列表：每条记录一个元素（元素名由调用处给出），
 * &lt;Placemark id user_id user_name b_name description time_display icon reply_count reply_image/&gt;
 */
public class LatestNewsHandler extends DefaultHandler {

	private String recordElement;
	private List<LatestNewsBean> list = new ArrayList<LatestNewsBean>();

	public LatestNewsHandler(String recordElement) {
		this.recordElement = recordElement;
	}

	/**
	 * Returns the live list, not a copy; it is complete only after parse returns.
	 */
	public List<LatestNewsBean> getParsedData() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Only start tags are used. Attributes missing from a record become null fields, and each
		// matching element, nested or not, adds its own bean.
		if (localName.equals(recordElement)) {
			LatestNewsBean bean = new LatestNewsBean();
			bean.setId(atts.getValue("id"));
			bean.setUser_id(atts.getValue("user_id"));
			bean.setUser_name(atts.getValue("user_name"));
			bean.setB_name(atts.getValue("b_name"));
			bean.setDescription(atts.getValue("description"));
			bean.setTime_display(atts.getValue("time_display"));
			bean.setIcon(atts.getValue("icon"));
			bean.setReply_count(atts.getValue("reply_count"));
			bean.setReply_image(atts.getValue("reply_image"));
			list.add(bean);
		}
	}

}
