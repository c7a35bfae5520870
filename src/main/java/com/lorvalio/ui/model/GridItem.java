/*
 * Holds one album picture. The constructor sets path and time, and section stays 0 until
 * setSection is called.
 */
package com.lorvalio.ui.model;

/**
 * One picture of the device's album: its file path, the day it was added ("yyyy年MM月dd日") and the
 * section (one per day) the sticky grid groups it under.
 */
public class GridItem {
	private String path;
	private String time;
	/**
	 * Pictures sharing a day are meant to share this number, but nothing in this class assigns or
	 * checks it.
	 */
	private int section;

	public GridItem(String path, String time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
}
