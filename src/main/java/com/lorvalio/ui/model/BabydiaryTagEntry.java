/*
 * Holds one diary tag as the server returns it, with every value kept as a string and a nested
 * list of TagImage rows. count is text and is never checked against imagelist, which may be
 * shorter or null.
 */
package com.lorvalio.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * One diary tag with its photo count and the first few images carrying it.
 */
public class BabydiaryTagEntry implements Serializable {
	private String tagId;
	private String tagName;
	private String count;
	/**
	 * Null until it is set, so a reader must check it before iterating.
	 */
	private List<TagImage> imagelist;

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<TagImage> getImagelist() {
		return imagelist;
	}

	public void setImagelist(List<TagImage> imagelist) {
		this.imagelist = imagelist;
	}

	/**
	 * One image carrying the tag; left and top are the tag's position on it.
	 */
	public static class TagImage implements Serializable {
		private String url;
		/**
		 * Kept as the text received; nothing here turns left or top into a number or a unit.
		 */
		private String left;
		private String top;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getLeft() {
			return left;
		}

		public void setLeft(String left) {
			this.left = left;
		}

		public String getTop() {
			return top;
		}

		public void setTop(String top) {
			this.top = top;
		}
	}
}
