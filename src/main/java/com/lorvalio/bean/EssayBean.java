/*
 * One class serves both as a single essay and as the daily push answer. An essay fills essay_id,
 * title and content, while the answer fills data.
 */
package com.lorvalio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An essay of the daily push (title and content); the daily push answer itself has the same
 * shape with the day's essays under data.
 */
public class EssayBean implements Serializable {

	private String essay_id;
	private String title;
	private String content;
	/**
	 * Null until set, not an empty list, so callers must check it before looping.
	 */
	private List<EssayBean> data;

	public String getEssay_id() {
		return essay_id;
	}

	public void setEssay_id(String essay_id) {
		this.essay_id = essay_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<EssayBean> getData() {
		return data;
	}

	public void setData(List<EssayBean> data) {
		this.data = data;
	}
}
