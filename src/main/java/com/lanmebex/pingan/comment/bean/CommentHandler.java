/*
 * SAX handler for a publish reply. When a state element starts, its s and d attributes are copied
 * into one StateBean, which getStateBean returns; getParsedData always returns the same empty
 * Comment.
 */
package com.lanmebex.pingan.comment.bean;

import com.lanmebex.pingan.telecom.bean.StateBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析发表的返回：&lt;state s d/&gt;
 */
public class CommentHandler extends DefaultHandler {

	private Comment comment = new Comment();
	/**
	 * Built with the handler, so a reply with no state element still leaves callers a non-null
	 * bean that the parser never filled.
	 */
	private StateBean stateBean = new StateBean();

	public Comment getParsedData() {
		return comment;
	}

	public StateBean getStateBean() {
		return stateBean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("state")) {
			stateBean.setS(atts.getValue("s"));
			stateBean.setD(atts.getValue("d"));
		}
	}

}
