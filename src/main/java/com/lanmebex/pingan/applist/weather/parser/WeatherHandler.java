/*
 * Fills a single WeatherBean from weather elements. If the document holds several, each one
 * overwrites the same bean, so the last wins. With none, getBean returns a bean whose fields are
 * all null.
 */
package com.lanmebex.pingan.applist.weather.parser;

import com.lanmebex.pingan.applist.weather.bean.WeatherBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析天气：&lt;weather wmg wdes ci/&gt;
 */
public class WeatherHandler extends DefaultHandler {

	private WeatherBean bean = new WeatherBean();

	public WeatherBean getBean() {
		return bean;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("weather")) {
			bean.setWmg(atts.getValue("wmg"));
			bean.setWdes(atts.getValue("wdes"));
			bean.setCi(atts.getValue("ci"));
		}
	}

}
