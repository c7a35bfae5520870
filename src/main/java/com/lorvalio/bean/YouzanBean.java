/*
 * Carries two shop page entries from the configuration, album and calendar, as plain text with
 * getters and setters.
 */
package com.lorvalio.bean;

import java.io.Serializable;

/**
 * The shop pages of the configuration: the album and the calendar goods.
 */
public class YouzanBean implements Serializable {

	private String album;
	private String calendar;

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}


}
