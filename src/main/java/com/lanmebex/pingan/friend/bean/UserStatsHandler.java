/*
 * SAX handler that copies the m_c, f_c and b_c attributes of a stats element into one
 * UserStatsBean.
 */
package com.lanmebex.pingan.friend.bean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析个人主页的计数：&lt;stats m_c f_c b_c/&gt;
 */
public class UserStatsHandler extends DefaultHandler {

	/**
	 * Created with the handler, so getParsedData is non-null even with no stats element. A later
	 * stats element overwrites an earlier one.
	 */
	private UserStatsBean bean = new UserStatsBean();

	public UserStatsBean getParsedData() {
		return bean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("stats")) {
			bean.setM_c(atts.getValue("m_c"));
			bean.setF_c(atts.getValue("f_c"));
			bean.setB_c(atts.getValue("b_c"));
		}
	}

}
