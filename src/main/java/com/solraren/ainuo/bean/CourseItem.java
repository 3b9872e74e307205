package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * A theme, software or topic of the course tree.
 */
public class CourseItem implements Serializable {
	private String ID;
	private String courseName;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
}
