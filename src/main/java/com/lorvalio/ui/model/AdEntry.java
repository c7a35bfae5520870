/*
 * Holds a banner as three plain strings with no parsing or checks, and is Serializable so it can
 * be passed or stored whole.
 */
package com.lorvalio.ui.model;

import java.io.Serializable;

/**
 * A banner of the configuration: its image key on the image server and the page it opens.
 */
public class AdEntry implements Serializable {

	private String title;
	private String image;
	private String href;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
