/*
 * Shows the badges list as given, in a grid with sticky headers. getHeaderId returns each badge's
 * type, and the sticky-headers library opens a new header wherever that id changes between
 * neighbouring items. The list therefore has to be grouped by type before it is passed in. Each
 * cell shows the badge's image resource and description.
 */
package com.lorvalio.ui.badget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalio.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * Grid of all badges under a sticky header per badge type (task, diary, community); earned
 * badges show their active picture.
 */
public class BadgeListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list is kept and shown as it is. Changes to it show up only after the adapter
     * is told that its data changed.
     */
    private List<BadgeEntry> badges;

    public BadgeListAdapter(Context context, List<BadgeEntry> badges) {
        this.inflater = LayoutInflater.from(context);
        this.badges = badges;
    }

    @Override
    public int getCount() {
        return badges.size();
    }

    @Override
    public Object getItem(int position) {
        return badges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; no stable ids are offered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and only a missing one is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_badge, parent, false);
        }
        BadgeEntry badge = badges.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_badge_icon)).setImageResource(badge.getImgResId());
        ((TextView) convertView.findViewById(R.id.tv_badge_desc)).setText(badge.getDescription());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Neighbouring badges with the same type share one header.
        return badges.get(position).getBadge_type();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_badge_header, parent, false);
        }
        // Any type other than diary or community gets the task heading.
        int title;
        switch (badges.get(position).getBadge_type()) {
            case BadgeEntry.BADGE_TYPE_DIARY:
                title = R.string.badge_type_diary;
                break;
            case BadgeEntry.BADGE_TYPE_COMMUNITY:
                title = R.string.badge_type_community;
                break;
            case BadgeEntry.BADGE_TYPE_TASK:
            default:
                title = R.string.badge_type_task;
                break;
        }
        ((TextView) convertView.findViewById(R.id.tv_badge_header)).setText(title);
        return convertView;
    }
}
