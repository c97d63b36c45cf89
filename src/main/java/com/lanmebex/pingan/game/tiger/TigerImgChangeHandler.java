/*
 * SAX handler that collects one group number and an ordered list of image URLs. Create one per
 * response, run the parse, then read both getters.
 */
package com.lanmebex.pingan.game.tiger;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析换图片组的返回：&lt;group image_group_no/&gt; 和转轮图片 &lt;image url/&gt;
 */
public class TigerImgChangeHandler extends DefaultHandler {

	private String image_group_no;
	/**
	 * URLs keep document order, and an image element without url adds null; the list is never
	 * cleared.
	 */
	private List<String> imageURList = new ArrayList<String>();

	public String getImage_group_no() {
		return image_group_no;
	}

	public List<String> getImageURList() {
		return imageURList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals("group")) {
			// A later group element replaces the earlier number, so the last one in the response
			// wins.
			image_group_no = atts.getValue("image_group_no");
		} else if (localName.equals("image")) {
			imageURList.add(atts.getValue("url"));
		}
	}

}
