/*
 * Holds one baby's name, birthday, head picture, sex and nationality, every value a string that
 * stays null until set.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * A baby of the class summary.
 */
public class BabysInfoItem implements Serializable {
	private String name;
	/**
	 * Kept as text; nothing here parses or checks the date, and sex and national are free strings
	 * too.
	 */
	private String birthday;
	private String headImg;
	private String sex;
	private String national;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNational() {
		return national;
	}

	public void setNational(String national) {
		this.national = national;
	}
}
