/*
 * SAX handler that turns every message element of the server's XML into a MessageBean and keeps
 * them in document order in one list. MessageService reads that list after parsing ends.
 */
package com.lanmebex.pingan.messagecenter.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析消息列表：&lt;message ui un c t_d r/&gt;
 */
public class MessageHandler extends DefaultHandler {

	private List<MessageBean> list = new ArrayList<MessageBean>();

	public List<MessageBean> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Other elements are ignored. An attribute absent from the element leaves its field null,
		// because getValue returns null for it.
		if (localName.equals("message")) {
			MessageBean m = new MessageBean();
			m.setUi(atts.getValue("ui"));
			m.setUn(atts.getValue("un"));
			m.setC(atts.getValue("c"));
			m.setT_d(atts.getValue("t_d"));
			m.setR(atts.getValue("r"));
			list.add(m);
		}
	}

}
