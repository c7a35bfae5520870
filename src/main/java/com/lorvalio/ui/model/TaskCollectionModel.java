/*
 * Exposes the inherited rows and state under the names getItems and getLoadState.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

/**
 * The user's collected duties, page by page.
 */
public class TaskCollectionModel extends CollectionModel<TaskCollectionEntry> {

	public ArrayList<TaskCollectionEntry> getItems() {
		return items;
	}

	public int getLoadState() {
		return state;
	}
}
