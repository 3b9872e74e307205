/*
 * Holds one growth record: its id, a head picture and name, the publishing time, its text and its
 * voice, all strings.
 */
package com.solraren.ainuo.bean;

import java.io.Serializable;

/**
 * One growth record; voice is the URL of its recording, or empty.
 */
public class GrownRecordItem implements Serializable {
	private String id;
	private String headImg;
	private String name;
	private String publishTime;
	private String textWord;
	/**
	 * Stays null until setVoice runs, so a caller has to treat null as well as empty as no
	 * recording.
	 */
	private String voice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getTextWord() {
		return textWord;
	}

	public void setTextWord(String textWord) {
		this.textWord = textWord;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}
}
