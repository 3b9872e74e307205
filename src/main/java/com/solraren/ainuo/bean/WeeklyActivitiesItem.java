/*
 * Holds one weekly activity: id, title, place, people, date, publishing time, process,
 * significance and evaluation, each a string that is null until set.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * One weekly activity; content holds its process.
 */
public class WeeklyActivitiesItem implements Serializable {
	private String id;
	private String title;
	private String address;
	/**
	 * Kept as one string, not a count or a list.
	 */
	private String peoples;
	/**
	 * inDate and publishTime are two separate strings; neither is parsed or compared with the
	 * other.
	 */
	private String inDate;
	private String publishTime;
	private String content;
	private String significance;
	private String evaluation;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPeoples() {
		return peoples;
	}

	public void setPeoples(String peoples) {
		this.peoples = peoples;
	}

	public String getInDate() {
		return inDate;
	}

	public void setInDate(String inDate) {
		this.inDate = inDate;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSignificance() {
		return significance;
	}

	public void setSignificance(String significance) {
		this.significance = significance;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
}
