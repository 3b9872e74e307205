/*
 * Holds one teaching-knowledge entry's type, title, content, photo, summary, creator and creation
 * time as strings, each null until set.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * One teaching-knowledge entry.
 */
public class ZhidaoDetailItem implements Serializable {
	private String courseType;
	private String title;
	private String content;
	private String photo;
	private String summary;
	private String creater;
	/**
	 * Text, not a date; nothing here parses it.
	 */
	private String createTime;

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
