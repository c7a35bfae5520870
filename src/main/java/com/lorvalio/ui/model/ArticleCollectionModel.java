/*
 * Exposes the rows and paging state it inherits, under the names getList and getStatus.
 */
package com.lorvalio.ui.model;

import java.util.ArrayList;

/**
 * The user's collected articles, page by page.
 */
public class ArticleCollectionModel extends CollectionModel<MyCollectionEntry> {

	public ArrayList<MyCollectionEntry> getList() {
		return items;
	}

	public int getStatus() {
		return state;
	}
}
