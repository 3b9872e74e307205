/*
 * Holds one class notice's id, time, title, link and body as strings, each null until its setter
 * runs.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * A class notice.
 */
public class ClassNotifyItem implements Serializable {
	private String id;
	private String time;
	private String title;
	/**
	 * Both url and content are stored; which one is shown is up to the caller.
	 */
	private String url;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
