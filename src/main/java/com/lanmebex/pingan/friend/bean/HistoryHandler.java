/*
 * SAX handler that sorts history rows into three lists by element name: ci, cm and r. Each
 * matching element becomes one History added in document order.
 */
package com.lanmebex.pingan.friend.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析历史记录：签到 &lt;ci bn md t_d/&gt;，点评 &lt;cm bn md t_d/&gt;，回复 &lt;r un md t_d/&gt;
 */
public class HistoryHandler extends DefaultHandler {

	/**
	 * Created with the handler, so the getters never return null, even for a reply with no rows.
	 */
	private List<History> ciList = new ArrayList<History>();
	private List<History> cmList = new ArrayList<History>();
	private List<History> rList = new ArrayList<History>();

	public List<History> getCiList() {
		return ciList;
	}

	public List<History> getCmList() {
		return cmList;
	}

	public List<History> getRList() {
		return rList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Any other element name gives null and is skipped. For example, a cm element goes to
		// cmList and a wrapper element is ignored.
		List<History> list = localName.equals("ci") ? ciList : localName.equals("cm") ? cmList
				: localName.equals("r") ? rList : null;
		if (list != null) {
			History h = new History();
			// All four attributes are read for every kind of row. An attribute a kind does not
			// have stays null.
			h.setBn(atts.getValue("bn"));
			h.setUn(atts.getValue("un"));
			h.setMd(atts.getValue("md"));
			h.setT_d(atts.getValue("t_d"));
			list.add(h);
		}
	}

}
