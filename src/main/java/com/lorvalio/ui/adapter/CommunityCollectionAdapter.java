/*
 * Fills collection rows from the BlogBean inside each entry: the post's content as title, its
 * courtyard name below it, and its first file as the picture.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.bean.BlogBean;
import com.lorvalio.ui.model.CommunityCollectionEntry;

import java.util.List;

/**
 * Collected community post rows: the post's picture, text and courtyard.
 */
public class CommunityCollectionAdapter extends CollectionRowAdapter<CommunityCollectionEntry> {

	public CommunityCollectionAdapter(Context context, List<CommunityCollectionEntry> list) {
		super(context, list);
	}

	@Override
	protected void bindRow(CommunityCollectionEntry entry, ImageView image, TextView title, TextView sub) {
		// A null blog leaves both texts empty and hides the picture, since firstImage then returns
		// "".
		title.setText(entry.getBlogBean() == null ? "" : entry.getBlogBean().getContent());
		sub.setText(entry.getBlogBean() == null ? "" : entry.getBlogBean().getCourtyard_name());
		showImage(image, firstImage(entry.getBlogBean()));
	}

	/** The post's first picture, or "" when it has none. */
	static String firstImage(BlogBean blog) {
		if (blog == null || blog.getFile() == null || blog.getFile().isEmpty()) {
			return "";
		}
		String url = blog.getFile().get(0).getUrl();
		// A null address also becomes "", so showImage hides the view rather than loading nothing.
		return url == null ? "" : url;
	}
}
