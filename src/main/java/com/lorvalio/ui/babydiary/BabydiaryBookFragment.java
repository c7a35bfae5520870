/*
 * Shows the diary book screen; tapping the albums row opens BabydiaryBookListActivity with its
 * "type" extra set to TYPE_ALBUMS.
 */
package com.lorvalio.ui.babydiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvalio.R;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.model.BabydiaryBookEntry;

/**
 * 育儿手册
 */
public class BabydiaryBookFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout ll_albums;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_babydiary_book, container, false);
		ll_albums = (LinearLayout) view.findViewById(R.id.ll_albums);
		ll_albums.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_albums:
			jumpToList(BabydiaryBookEntry.TYPE_ALBUMS);
			break;

		default:
			break;
		}
	}

	/**
	 * The list activity uses the "type" extra to pick its title and which list to load, so the
	 * string passed here drives both choices.
	 */
	private void jumpToList(String type) {
		Intent intent = new Intent(getActivity(), BabydiaryBookListActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

}
