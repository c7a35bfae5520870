package com.lorvalio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.base.VillageEntry;

import java.util.List;

/**
 * The courtyards the user joined: cover, name, member count and the unread badge. Shows the
 * caller's list itself.
 */
public class VillageAdapter extends BaseAdapter {

	private List<VillageEntry> villages;
	private LayoutInflater inflater;

	public VillageAdapter(Context context, List<VillageEntry> villages) {
		this.villages = villages;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return villages.size();
	}

	@Override
	public Object getItem(int position) {
		return villages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_village, parent, false);
		}
		VillageEntry entry = villages.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.iv_village_cover);
		TextView name = (TextView) convertView.findViewById(R.id.tv_village_name);
		TextView people = (TextView) convertView.findViewById(R.id.tv_village_people);
		TextView unread = (TextView) convertView.findViewById(R.id.tv_village_unread);
		name.setText(entry.getName());
		people.setText(entry.getPeople() + " members");
		unread.setVisibility(entry.getUnread() > 0 ? View.VISIBLE : View.GONE);
		unread.setText(String.valueOf(entry.getUnread()));
		cover.setImageResource(R.drawable.img_community_default);
		if (!TextUtils.isEmpty(entry.getCover())) {
			LorvalioApplication app = LorvalioApplication.getApplication();
			app.getImageLoder().displayImage(BloggerPostAdapter.imageUrl(entry.getCover()), cover,
					app.normalOptions(R.drawable.img_community_default));
		}
		return convertView;
	}
}
