/*
 * SAX handler for a location lookup reply. The state element fills a StateBean with s and d, and
 * the city element sets the province on a CityBean.
 */
package com.lanmebex.pingan.rss.baidu.parser;

import com.lanmebex.pingan.rss.baidu.bean.CityBean;
import com.lanmebex.util.StateBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析经纬度所在的城市：&lt;state s d/&gt; 和 &lt;city province/&gt;
 */
public class GetCityNameHandler extends DefaultHandler {

	private StateBean stateBean = new StateBean();
	private CityBean cityBean = new CityBean();

	public StateBean getStateBean() {
		return stateBean;
	}

	public CityBean getCityBean() {
		return cityBean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// Both beans exist from construction, so callers get objects even when an element is
		// missing; the missing element's fields then stay null.
		if (localName.equals("state")) {
			stateBean.setS(atts.getValue("s"));
			stateBean.setD(atts.getValue("d"));
		} else if (localName.equals("city")) {
			cityBean.setProvince(atts.getValue("province"));
		}
	}

}
