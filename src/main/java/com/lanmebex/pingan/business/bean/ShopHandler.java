/*
 * Fills one Shop, one Master, a Label list and one StateBean from a single reply by switching on
 * the element name in startElement. Shop, master and state are overwritten if their element
 * repeats, so the last one wins, while every label element is appended. Callers parse once, then
 * read the getters the reply is expected to fill; parts the reply lacks keep their empty defaults.
 */
package com.lanmebex.pingan.business.bean;

import com.lanmebex.util.StateBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析商家信息：&lt;shop .../&gt;、地主 &lt;master ui un umg/&gt;、标签 &lt;label btn/&gt;，
 * 买地、装修的返回另有 &lt;state s d/&gt;
 */
public class ShopHandler extends DefaultHandler {

	private Shop shop = new Shop();
	private Master master = new Master();
	/**
	 * Grows with each label element. Reusing a handler for a second parse would keep the first
	 * reply's labels.
	 */
	private List<Label> labels = new ArrayList<Label>();
	private StateBean stateBean = new StateBean();

	public Shop getShop() {
		return shop;
	}

	public Master getMaster() {
		return master;
	}

	public List<Label> getLabels() {
		return labels;
	}

	public StateBean getStateBean() {
		return stateBean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("shop")) {
			shop.setBi(atts.getValue("bi"));
			shop.setBn(atts.getValue("bn"));
			shop.setBa(atts.getValue("ba"));
			shop.setBp(atts.getValue("bp"));
			shop.setBd(atts.getValue("bd"));
			shop.setBmg(atts.getValue("bmg"));
			shop.setLat(atts.getValue("lat"));
			shop.setLon(atts.getValue("lon"));
			shop.setSsf(atts.getValue("ssf"));
			shop.setOof_f(atts.getValue("oof_f"));
			shop.setTyp(atts.getValue("typ"));
			shop.setHas_gold(atts.getValue("has_gold"));
		} else if (localName.equals("master")) {
			master.setUi(atts.getValue("ui"));
			master.setUn(atts.getValue("un"));
			master.setUmg(atts.getValue("umg"));
		} else if (localName.equals("label")) {
			Label label = new Label();
			label.setBtn(atts.getValue("btn"));
			labels.add(label);
		} else if (localName.equals("state")) {
			// s and d come from the state element of buy and decorate replies. Callers treat s "0"
			// as success and show d to the user.
			stateBean.setS(atts.getValue("s"));
			stateBean.setD(atts.getValue("d"));
		}
	}

}
