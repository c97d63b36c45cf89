/*
 * Plain holder for one news item's title, link, description, publication date, source and author.
 */
package com.lanmebex.pingan.rss.baidu.bean;

/**
 * 新闻的一条
 */
public class ItemBean {

	private String title;
	private String link;
	private String description;
	/**
	 * Kept as the feed's text form; no date parsing happens here.
	 */
	private String pubDate;
	private String source;
	private String author;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

}
