/*
 * SAX handler that fills one Regist from a regist element and one StateBean from a state element.
 * Either element, both or neither may appear. Both objects exist from construction, so the getters
 * never return null even when neither element arrives.
 */
package com.lanmebex.pingan.regist.bean;

import com.lanmebex.pingan.telecom.bean.StateBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析注册、登录的返回：&lt;regist status display user_id user_name gender permission/&gt;
 * 和 &lt;state s d/&gt;
 */
public class RegistHandler extends DefaultHandler {

	private Regist regist = new Regist();
	private StateBean stateBean = new StateBean();

	public Regist getParsedData() {
		return regist;
	}

	public StateBean getStateBean() {
		return stateBean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// A repeated element overwrites the earlier values instead of creating a new object.
		if (localName.equals("regist")) {
			regist.setStatus(atts.getValue("status"));
			regist.setDisplay(atts.getValue("display"));
			regist.setUser_id(atts.getValue("user_id"));
			regist.setUser_name(atts.getValue("user_name"));
			regist.setGender(atts.getValue("gender"));
			regist.setPermission(atts.getValue("permission"));
		} else if (localName.equals("state")) {
			stateBean.setS(atts.getValue("s"));
			stateBean.setD(atts.getValue("d"));
		}
	}

}
