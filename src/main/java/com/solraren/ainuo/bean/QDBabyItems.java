/*
 * Holds one baby's id, name, photo and arrival flag as strings.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * A baby on the sign-in screen; isArrival is "1" or "0".
 */
public class QDBabyItems implements Serializable {
	private String id;
	private String name;
	private String photo;
	/**
	 * A string, not a boolean, so "1".equals(isArrival) is the test; it is null until set.
	 */
	private String isArrival;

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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getIsArrival() {
		return isArrival;
	}

	public void setIsArrival(String isArrival) {
		this.isArrival = isArrival;
	}
}
