/*
 * Holds the class name, its teachers and its head counts, all as strings set one by one.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * The class summary.
 */
public class ClassInfoItem implements Serializable {
	/**
	 * The counts are text, so sums need Integer.parseInt, which throws on null or non-digits;
	 * nothing here checks that boys and girls add up to babyCount.
	 */
	private String babyCount;
	private String boysCount;
	private String className;
	private String girlsCount;
	private String headTeacher;
	/**
	 * All other teachers share this one string; this class doesn't split it.
	 */
	private String otherTeachers;

	public String getBabyCount() {
		return babyCount;
	}

	public void setBabyCount(String babyCount) {
		this.babyCount = babyCount;
	}

	public String getBoysCount() {
		return boysCount;
	}

	public void setBoysCount(String boysCount) {
		this.boysCount = boysCount;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGirlsCount() {
		return girlsCount;
	}

	public void setGirlsCount(String girlsCount) {
		this.girlsCount = girlsCount;
	}

	public String getHeadTeacher() {
		return headTeacher;
	}

	public void setHeadTeacher(String headTeacher) {
		this.headTeacher = headTeacher;
	}

	public String getOtherTeachers() {
		return otherTeachers;
	}

	public void setOtherTeachers(String otherTeachers) {
		this.otherTeachers = otherTeachers;
	}
}
