/*
 * Builds one App per app element, in document order, copying its id, name, uid and permission
 * attributes; a missing attribute becomes null. getParsedData hands back the same list the parser
 * fills, so read it after parse returns.
 */
package com.lanmebex.pingan.applist.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析应用列表：&lt;app id name uid permission/&gt;
 */
public class AppHandler extends DefaultHandler {

	private List<App> list = new ArrayList<App>();

	public List<App> getParsedData() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("app")) {
			App app = new App();
			app.setId(atts.getValue("id"));
			app.setName(atts.getValue("name"));
			app.setUid(atts.getValue("uid"));
			app.setPermission(atts.getValue("permission"));
			list.add(app);
		}
	}

}
