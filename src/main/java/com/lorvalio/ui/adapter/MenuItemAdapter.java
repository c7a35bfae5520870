/*
 * Supplies the rows of a menu list, where each row is an icon item, a subheader or a separator.
 * MenuItem's constructor chooses the kind from whether an icon and a title are given.
 * getItemViewType hands that kind to the list, so a recycled row is only ever reused for the same
 * kind, and getView inflates or fills the layout that matches it. addDefaultItems and clearItems
 * change the list without notifying it, so the caller has to do that.
 */
package com.lorvalio.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvalio.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemAdapter extends BaseAdapter {
    private List<MenuItem> items = new ArrayList();
    private Context context;
    private LayoutInflater inflater;
    /**
     * The status bar height in pixels, used as both the width and the height of every item icon.
     */
    private final int iconSize;

    public MenuItemAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.default_height_top_status_bar);
    }

    /**
     * None of these passes an icon, so each one becomes a subheader if it has a title, or a
     * separator if it has none; the list must be notified after the call.
     */
    public void addDefaultItems() {
        items.add(new MenuItem("孩子管理"));
        items.add(new MenuItem());
        items.add(new MenuItem("我的收藏"));
        items.add(new MenuItem("我的大院"));
        items.add(new MenuItem("我的勋章"));
        items.add(new MenuItem());
        items.add(new MenuItem("棒棒糖"));
        items.add(new MenuItem("礼品屋"));
        items.add(new MenuItem("邀请送礼"));
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of kinds, because getItemViewType returns 0 to 2 and the list
        // requires each view type to be in the range 0 to count - 1.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        MenuItem item = items.get(position);
        // convertView can be cast to TextView here because the list only reuses a recycled row for
        // a position of the same view type.
        switch (items.get(position).type) {
            case MenuItem.TYPE_ITEM:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.design_drawer_item, parent, false);
                }
                TextView textView = (TextView) convertView;
                textView.setText(item.title);
                Drawable drawable = context.getResources().getDrawable(item.iconRes);
                tintIcon(drawable);
                if (drawable != null) {
                    int iconSize = this.iconSize;
                    // setCompoundDrawablesRelative does not size the drawable itself, so bounds
                    // are set first; being relative, the icon goes at the start side, which is on
                    // the right in right-to-left layouts.
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    TextViewCompat.setCompoundDrawablesRelative(textView, drawable, null,
                            null, null);
                }
                view = convertView;
                break;
            case MenuItem.TYPE_SUBHEADER:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.design_drawer_item_subheader, parent, false);

                }
                ((TextView) convertView).setText(item.title);
                view = convertView;
                break;
            case MenuItem.TYPE_SEPARATOR:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.design_drawer_item_separator, parent, false);
                }
                view = convertView;
                break;
            default:
                view = convertView;
                break;
        }
        return view;
    }

    public void tintIcon(Drawable drawable) {
        TypedValue typedValue1 = new TypedValue();

        // resolveAttribute resolves references, so resourceId names the color resource; the icon
        // is then multiplied by the theme's secondary text color. If the attribute does not
        // resolve, the icon keeps its own colors.
        if (context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, typedValue1, true)) {
            drawable.setColorFilter(context.getResources().getColor(typedValue1.resourceId), PorterDuff.Mode.MULTIPLY);
        }

    }


    public class MenuItem {
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_SUBHEADER = 1;
        public static final int TYPE_SEPARATOR = 2;
        private static final int TYPE_DEFAULT = TYPE_ITEM;
        int iconRes;//Icon 资源ID
        String title;//Title string
        int type;// menu item type

        public MenuItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
            // Example: new MenuItem("我的收藏") has iconRes 0 and a title, so it becomes a subheader;
            // new MenuItem() has neither, so it becomes a separator; any icon id other than 0
            // makes an item.
            if (iconRes == 0 && TextUtils.isEmpty(title)) {
                type = TYPE_SEPARATOR;
            } else if (iconRes == 0) {
                type = TYPE_SUBHEADER;
            } else {
                type = TYPE_ITEM;
            }

            // An item with an icon but an empty title, such as MenuItem(someIcon, ""), throws
            // here.
            if (type != TYPE_SEPARATOR && TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("you need set a name for a non-SEPARATOR item");
            }
        }

        public MenuItem(String title) {
            this(0, title);
        }

        public MenuItem() {
            // The cast-free null picks the one-argument String constructor, giving iconRes 0 and
            // no title, so the row is a separator.
            this(null);
        }
    }


}
