/*
 * Pairs a baby's id, name and head picture with a selection flag, all plain fields with getters
 * and setters.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * A baby offered for selection.
 */
public class Babys implements Serializable {
	private String id;
	private String babyName;
	private String babyHeadImg;
	/**
	 * The one non-string field, false until setIsSelected runs; its getter is getIsSelected, not
	 * isIsSelected.
	 */
	private boolean isSelected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getBabyHeadImg() {
		return babyHeadImg;
	}

	public void setBabyHeadImg(String babyHeadImg) {
		this.babyHeadImg = babyHeadImg;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
