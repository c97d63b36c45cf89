/*
 * Builds an RssbaiduBean from SAX events for an RSS document. startElement raises a flag for each
 * tracked tag, and characters copies text into one shared buffer only while a flag is up.
 * endElement trims the buffer, stores the text in the channel bean or the current ItemBean, then
 * empties the buffer. Each item is a fresh ItemBean added to a list that is attached to the
 * channel bean only when the rss element closes, so getBaiduBean is complete only after parsing
 * ends.
 */
package com.lanmebex.pingan.rss.baidu.parser;

import com.lanmebex.pingan.rss.baidu.bean.ItemBean;
import com.lanmebex.pingan.rss.baidu.bean.RssbaiduBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * RSS解析处理器
 */
public class RssHandler extends DefaultHandler {
	// rss
	// title
	// link
	// description
	// language
	// pubDate

	// item
	// author
	// title
	// description
	// link
	// category
	// pubDate
	// source
	// ttl
	// image

	private boolean in_title = false; // 表示当前是否处于<title>标签之间
	/**
	 * One flag per tracked tag; characters keeps buffering text while any of these flags is true.
	 */
	private boolean in_link = false;
	private boolean in_image = false;
	private boolean in_description = false;
	private boolean in_language = false;
	private boolean in_docs = false;
	private boolean in_generator = false;
	private boolean in_ttl = false;
	/**
	 * True between item tags; it decides whether a closing title or other value goes to the
	 * current item or to the channel.
	 */
	private boolean in_item = false;
	private boolean in_pubDate = false;
	private boolean in_source = false;
	private boolean in_author = false;
	/**
	 * SAX may deliver one element's text over several characters calls, so the pieces are joined
	 * here until the end tag arrives.
	 */
	private StringBuffer buf = new StringBuffer(); // 用来拼装xml的每一行中的节点值
	private RssbaiduBean baiduBean = new RssbaiduBean();
	private ItemBean itemBean = new ItemBean();
	private List<ItemBean> itemList = new ArrayList<ItemBean>();

	public RssbaiduBean getBaiduBean() {
		return baiduBean;
	}

	public void setBaiduBean(RssbaiduBean baiduBean) {
		this.baiduBean = baiduBean;
	}

	/**
	 * 在读到文档起始标签时调用此方法
	 */
	@Override
	public void startDocument() throws SAXException {

		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Tags are matched on localName, which SAX fills only when the parser is namespace-aware.
		// Each rss root starts a new bean and list, replacing any bean set through setBaiduBean.
		if (localName.equals("rss")) {

			baiduBean = new RssbaiduBean();
			itemList = new ArrayList<ItemBean>();

		} else if (localName.equals("title")) {

			// A title directly in the channel or inside an item raises in_title; a title inside
			// image raises no flag here.
			if (!in_item && !in_image) {
				in_title = true;
			}
			if(in_item){
				in_title = true;
			}

		} else if (localName.equals("image")) {
			in_image = true;
		} else if (localName.equals("link")) {
			in_link = true;
		} else if (localName.equals("description")) {
			in_description = true;
		} else if (localName.equals("language")) {
			in_language = true;
		} else if (localName.equals("docs")) {
			in_docs = true;
		} else if (localName.equals("generator")) {
			in_generator = true;
		} else if (localName.equals("ttl")) {
			in_ttl = true;
		} else if (localName.equals("item")) {
			in_item = true;
			// A fresh bean per item, so items already in the list are not overwritten by later
			// ones.
			itemBean = new ItemBean();
		} else if (localName.equals("pubDate")) {
			in_pubDate = true;
		} else if (localName.equals("source")) {
			in_source = true;
		} else if (localName.equals("author")) {
			in_author = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (in_title || in_link || in_description || in_language || in_docs
				|| in_generator || in_ttl || in_pubDate || in_source
				|| in_author) {
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("rss")) {
			baiduBean.setItemList(itemList);
		} else if (localName.equals("title")) {
			// Example: channel title A, image title B and item title C give channel title A and
			// item title C, and B is dropped.
			if (!in_item && !in_image) {
				baiduBean.setTitle(buf.toString().trim());
				buf.setLength(0);
				in_title = false;
			}
			if(in_item){
				itemBean.setTitle(buf.toString().trim());
				buf.setLength(0);
				in_title = false;
			}

		} else if (localName.equals("image")) {
			in_image = false;
		} else if (localName.equals("item")) {
			// The item is added with whatever fields were set between its tags.
			itemList.add(itemBean);
			buf.setLength(0);
			in_item = false;
		} else if (localName.equals("link")) {
			// Link, description, pubDate, source and author are stored only when they are inside
			// an item.
			if (in_item) {
				itemBean.setLink(buf.toString().trim());
				buf.setLength(0);
				in_link = false;
			}

		} else if (localName.equals("description")) {
			if (in_item) {
				itemBean.setDescription(buf.toString().trim());
				buf.setLength(0);
				in_description = false;
			}
		} else if (localName.equals("pubDate")) {
			if (in_item) {
				itemBean.setPubDate(buf.toString().trim());
				buf.setLength(0);
				in_pubDate = false;
			}

		} else if (localName.equals("source")) {
			if (in_item) {
				itemBean.setSource(buf.toString().trim());
				buf.setLength(0);
				in_source = false;
			}

		} else if (localName.equals("author")) {
			if (in_item) {
				itemBean.setAuthor(buf.toString().trim());
				buf.setLength(0);
				in_author = false;
			}

		}
		// Empties the buffer after every end tag, so leftover text never joins the next value.
		buf.setLength(0);

	}

	@Override
	public void endDocument() throws SAXException {

		super.endDocument();
	}

}
