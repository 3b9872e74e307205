/*
 * Holds one history row's id, title, publishing date and up count.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * A row of the teaching-knowledge history.
 */
public class ZhidaoItem implements Serializable {
	private String id;
	private String title;
	private String publishDate;
	/**
	 * A string; Integer.parseInt is needed to add to it and throws on null or non-digits.
	 */
	private String upCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getUpCount() {
		return upCount;
	}

	public void setUpCount(String upCount) {
		this.upCount = upCount;
	}
}
