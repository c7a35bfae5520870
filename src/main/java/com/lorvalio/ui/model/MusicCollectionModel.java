/*
 * Exposes the inherited rows and state as getItems and getLoadState, adding no behaviour.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

/**
 * The user's collected music and story cards, page by page.
 */
public class MusicCollectionModel extends CollectionModel<MusicCollectionEntry> {

	public ArrayList<MusicCollectionEntry> getItems() {
		return items;
	}

	public int getLoadState() {
		return state;
	}
}
