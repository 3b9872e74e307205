/*
 * Holds a contact's id, name, group, photo, signature and mobile number as strings that stay null
 * until set.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * A contact.
 */
public class ContactItem implements Serializable {
	/**
	 * Like every field here it is a string, so ids must be compared with equals, not ==.
	 */
	private String personId;
	private String personName;
	private String groupName;
	private String personPhoto;
	private String personSignature;
	private String personMobile;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPersonPhoto() {
		return personPhoto;
	}

	public void setPersonPhoto(String personPhoto) {
		this.personPhoto = personPhoto;
	}

	public String getPersonSignature() {
		return personSignature;
	}

	public void setPersonSignature(String personSignature) {
		this.personSignature = personSignature;
	}

	public void setPersonMobile(String personMobile) {
		this.personMobile = personMobile;
	}
}
