/*
 * Collects every breakrule element of a violation-query reply into one list, in document order, as
 * the SAX parser reports start tags. The caller parses with this handler, then reads
 * getParsedData.
 */
package com.lanmebex.pingan.breakrules.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析违章查询结果：每条 &lt;breakrule time address content money score/&gt;
 */
public class BreakRuleHandler extends DefaultHandler {

	private List<BreakRuleBean> list = new ArrayList<BreakRuleBean>();

	/**
	 * Returns the live list, not a copy. It is empty until parsing has run, and it keeps growing
	 * if the same handler parses again.
	 */
	public List<BreakRuleBean> getParsedData() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("breakrule")) {
			BreakRuleBean bean = new BreakRuleBean();
			// Attributes.getValue returns null for an absent attribute, so a missing field becomes
			// null in the bean.
			bean.setTime(atts.getValue("time"));
			bean.setAddress(atts.getValue("address"));
			bean.setContent(atts.getValue("content"));
			bean.setMoney(atts.getValue("money"));
			bean.setScore(atts.getValue("score"));
			list.add(bean);
		}
	}

}
