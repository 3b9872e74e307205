/*
 * Holds one baby's id, name and head picture as strings that stay null until set; being
 * Serializable, it can be put into an Intent or Bundle extra.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * A baby on the attendance screen.
 */
public class BabyInfoChuqin implements Serializable {
	private String id;
	private String name;
	private String headImg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
