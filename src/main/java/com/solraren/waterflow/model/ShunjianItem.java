/*
 * Holds one waterfall entry as plain fields behind getters and setters. It implements
 * Serializable, so an item can be written with Java serialization as long as its fields stay
 * serializable.
 */
package com.solraren.waterflow.model;

import java.io.Serializable;

/**
 * A moment on the waterfall; width and height are the picture's shown size.
 */
public class ShunjianItem implements Serializable {
	/**
	 * Each text field stays null and each int stays 0 until its setter is called.
	 */
	private String albid;
	private String isrc;
	private String msg;
	private String publishDate;
	private String photoCount;
	private int width;
	private int height;

	public String getAlbid() {
		return albid;
	}

	public void setAlbid(String albid) {
		this.albid = albid;
	}

	public String getIsrc() {
		return isrc;
	}

	public void setIsrc(String isrc) {
		this.isrc = isrc;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(String photoCount) {
		this.photoCount = photoCount;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
