/*
 * Holds one lesson or course: two ids, its name, begin and end times, and its teacher's name and
 * id, all as strings.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * A lesson of the day, or a course that can be given.
 */
public class LessionItem implements Serializable {
	/**
	 * Separate from lessionId; this class doesn't tie the two together.
	 */
	private String id;
	private String lessionId;
	private String lessionName;
	/**
	 * Begin and end times are text; nothing here parses them or checks that the end comes after
	 * the begin.
	 */
	private String lessionBeginTime;
	private String lessionEndTime;
	private String courseTeacher;
	private String courseTeacherId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLessionId() {
		return lessionId;
	}

	public void setLessionId(String lessionId) {
		this.lessionId = lessionId;
	}

	public String getLessionName() {
		return lessionName;
	}

	public void setLessionName(String lessionName) {
		this.lessionName = lessionName;
	}

	public String getLessionBeginTime() {
		return lessionBeginTime;
	}

	public void setLessionBeginTime(String lessionBeginTime) {
		this.lessionBeginTime = lessionBeginTime;
	}

	public String getLessionEndTime() {
		return lessionEndTime;
	}

	public void setLessionEndTime(String lessionEndTime) {
		this.lessionEndTime = lessionEndTime;
	}

	public String getCourseTeacher() {
		return courseTeacher;
	}

	public void setCourseTeacher(String courseTeacher) {
		this.courseTeacher = courseTeacher;
	}

	public String getCourseTeacherId() {
		return courseTeacherId;
	}

	public void setCourseTeacherId(String courseTeacherId) {
		this.courseTeacherId = courseTeacherId;
	}
}
