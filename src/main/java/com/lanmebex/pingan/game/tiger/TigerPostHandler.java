/*
 * Keeps the attributes of the last state and tiger elements seen in a post response. TigerRoarAct
 * compares getStatus with TigerLoadNet.state_ok and shows getDesc when they differ.
 */
package com.lanmebex.pingan.game.tiger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析投注同步的返回：&lt;state s d/&gt; 和 &lt;tiger gold jackpot/&gt;（剩余宝宝币、奖池）
 */
public class TigerPostHandler extends DefaultHandler {

	/**
	 * All four stay null until their element is parsed, so after an empty or failed parse every
	 * getter returns null.
	 */
	private String status;
	private String desc;
	private String gold;
	private String jackpot;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("state")) {
			status = atts.getValue("s");
			desc = atts.getValue("d");
		} else if (localName.equals("tiger")) {
			gold = atts.getValue("gold");
			jackpot = atts.getValue("jackpot");
		}
	}

	public String getStatus() {
		return status;
	}

	public String getDesc() {
		return desc;
	}

	public String getGold() {
		return gold;
	}

	public String getJackpot() {
		return jackpot;
	}

}
