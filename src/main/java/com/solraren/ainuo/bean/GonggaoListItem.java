/*
 * Holds one school notice: id, title, date, read flag, body and link, each a string.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * A school notice; readed is "1" or "0".
 */
public class GonggaoListItem implements Serializable {
	private String id;
	private String title;
	private String date;
	/**
	 * "1".equals(readed) tests it and also copes with the null it holds until setReaded runs.
	 */
	private String readed;
	private String content;
	private String url;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getReaded() {
		return readed;
	}

	public void setReaded(String readed) {
		this.readed = readed;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
