/*
 * SAX handler that collects a club reply in one pass. startElement fills the single carClubDetail,
 * appends each doings and member in document order, and forwards comment elements to an inner
 * CommentsHandler. Results are read through the getters after parse returns. State only
 * accumulates, so each parse needs a fresh instance.
 */
package com.lanmebex.pingan.telecom.carclub.parser;

import com.lanmebex.pingan.business.bean.Comments;
import com.lanmebex.pingan.business.bean.CommentsHandler;
import com.lanmebex.pingan.telecom.bean.CarClubDetail;
import com.lanmebex.pingan.telecom.bean.CarClubDoings;
import com.lanmebex.pingan.telecom.bean.CarClubMember;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析车友会：介绍 &lt;club id name desc qq/&gt;、活动 &lt;doings id name desc/&gt;、
 * 点评 &lt;comment ci ui un umg md t_d g r_c cmmg/&gt;、成员 &lt;member name/&gt;
 */
public class CarClubDetHandler extends DefaultHandler {

	private CarClubDetail carClubDetail = new CarClubDetail();
	private List<CarClubDoings> carClubDoingsList = new ArrayList<CarClubDoings>();
	// 点评同商家点评，交给 CommentsHandler
	private CommentsHandler commentsHandler = new CommentsHandler();
	private List<CarClubMember> carClubMemberList = new ArrayList<CarClubMember>();

	public CarClubDetail getCarClubDetail() {
		return carClubDetail;
	}

	public List<CarClubDoings> getCarClubDoingsList() {
		return carClubDoingsList;
	}

	/**
	 * Comments come from the inner handler, so this returns whatever it built from the forwarded
	 * comment elements.
	 */
	public List<Comments> getCarClubCommentList() {
		return commentsHandler.getParsedData();
	}

	public List<CarClubMember> getCarClubMemberList() {
		return carClubMemberList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Elements are matched on localName alone; any other element and all text content are
		// ignored.
		if (localName.equals("club")) {
			// getValue returns null for an absent attribute, which replaces the empty default. A
			// second club element overwrites the fields set by the first.
			carClubDetail.setId(atts.getValue("id"));
			carClubDetail.setName(atts.getValue("name"));
			carClubDetail.setDesc(atts.getValue("desc"));
			carClubDetail.setQq(atts.getValue("qq"));
		} else if (localName.equals("doings")) {
			CarClubDoings doings = new CarClubDoings();
			doings.setId(atts.getValue("id"));
			doings.setName(atts.getValue("name"));
			doings.setDesc(atts.getValue("desc"));
			carClubDoingsList.add(doings);
		} else if (localName.equals("comment")) {
			// Only the start event is forwarded, so commentsHandler gets no end or character
			// events from this parse.
			commentsHandler.startElement(uri, localName, qName, atts);
		} else if (localName.equals("member")) {
			CarClubMember member = new CarClubMember();
			member.setName(atts.getValue("name"));
			carClubMemberList.add(member);
		}
	}

}
