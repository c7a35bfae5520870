/*
 * Exposes the inherited rows and state as getList and getStatus, and adds no behaviour of its own.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

/**
 * The user's collected community posts, page by page.
 */
public class CommunityCollectionModel extends CollectionModel<CommunityCollectionEntry> {

	public ArrayList<CommunityCollectionEntry> getList() {
		return items;
	}

	public int getStatus() {
		return state;
	}
}
