/*
 * SAX handler that builds a User for every user element and appends it to the list. It also keeps
 * the first one, so callers can ask for a single user or for all of them.
 */
package com.lanmebex.pingan.friend.bean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析用户：&lt;user user_id user_name gender icon/&gt;，一个或一列
 */
public class UserHandler extends DefaultHandler {

	/**
	 * An empty User until the first user element arrives, so getParsedData never returns null.
	 */
	private User user = new User();
	private List<User> list = new ArrayList<User>();

	/** 第一个用户 */
	public User getParsedData() {
		return user;
	}

	public List<User> getList() {
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("user")) {
			User u = new User();
			u.setUser_id(atts.getValue("user_id"));
			u.setUser_name(atts.getValue("user_name"));
			u.setGender(atts.getValue("gender"));
			u.setIcon(atts.getValue("icon"));
			// list is empty only before the first add, so user points to the first user element
			// and later ones don't replace it.
			if (list.isEmpty()) {
				user = u;
			}
			list.add(u);
		}
	}

}
