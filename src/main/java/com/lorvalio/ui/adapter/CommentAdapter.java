/*
 * Fills item_article_comment rows through ListRowAdapter. createHolder finds the four views once
 * for each new row, and bindRow writes the bean's name, creation time and comment text and loads
 * the commenter's portrait.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.CommentBean;

import java.util.List;

/**
 * Rows of an article's comment list: the commenter's avatar and name, the time and the comment.
 */
public class CommentAdapter extends ListRowAdapter<CommentBean, CommentAdapter.ViewHolder> {

	public CommentAdapter(Context context, List<CommentBean> list) {
		super(context, list, R.layout.item_article_comment);
	}

	@Override
	protected ViewHolder createHolder(View row) {
		ViewHolder holder = new ViewHolder();
		holder.iv_head = (ImageView) row.findViewById(R.id.iv_comment_head);
		holder.tv_name = (TextView) row.findViewById(R.id.tv_comment_name);
		holder.tv_time = (TextView) row.findViewById(R.id.tv_comment_time);
		holder.tv_content = (TextView) row.findViewById(R.id.tv_comment_content);
		return holder;
	}

	@Override
	protected void bindRow(View row, ViewHolder holder, CommentBean bean, int position) {
		holder.tv_name.setText(bean.getName());
		holder.tv_time.setText(bean.getCreate_time());
		holder.tv_content.setText(bean.getComment());
		// When the portrait is empty, icon_head_male is set directly, so a recycled row never
		// keeps another commenter's avatar. Otherwise the stored name is loaded through
		// getQnImageUrl as a round picture.
		showPortrait(holder.iv_head, bean.getPortrait(), R.drawable.icon_head_male);
	}

	static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}
}
