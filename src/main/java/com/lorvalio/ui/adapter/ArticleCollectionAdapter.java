/*
 * Adds nothing to MyCollectionAdapter: its bindRow fills each row from a MyCollectionEntry, and
 * the picture is hidden when the entry has none.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;

import com.lorvalio.ui.model.MyCollectionEntry;

import java.util.List;

/**
 * Collected article rows of the collection tabs: the same rows as {@link MyCollectionAdapter}.
 */
public class ArticleCollectionAdapter extends MyCollectionAdapter {

	public ArticleCollectionAdapter(Context context, List<MyCollectionEntry> list) {
		super(context, list);
	}
}
