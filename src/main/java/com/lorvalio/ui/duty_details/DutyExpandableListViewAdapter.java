/*
 * Draws three expandable year headers, each with a single child: a four-column grid of twelve
 * month cells. A tap in a grid is reported through onGridviewItemSelectedListener as the group and
 * the zero-based month. The caller sets the age limit through the two limited setters and the
 * highlighted cell through setSelectedItem. MonthAdapter reads those fields on every bind: the
 * selected cell is green, cells within the limit dark grey, cells past it light grey.
 * currentGroupPosition is shared state, written both by setSelectedItem and by taps.
 */
package com.lorvalio.ui.duty_details;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvalio.R;

/**
 * Age chooser of the week duty list: one group per year of age (0 to 2), each with a grid of its
 * twelve months. A tap on a month is reported with the year and the zero-based month.
 */
public class DutyExpandableListViewAdapter extends BaseExpandableListAdapter {
	/**
	 * getGroupCount returns YEARS, so the groups are 0 to 2; MONTHS gives each grid twelve cells.
	 */
	private static final int YEARS = 3;
	private static final int MONTHS = 12;

	public interface onGridviewItemSelectedListener {
		void onSelectedPos(int curGroupPos, int curChildPos);
	}

	Context context;
	onGridviewItemSelectedListener onGridviewItemSelectedListener;
	/** Group (year) of the month last tapped. */
	public int currentGroupPosition;
	/** Latest year and month that may be chosen (the baby's age). */
	int limitedSelectedParentPostion;
	int limitedSelectedChildPosition;
	/** Year and month shown as selected. */
	int selectedGroup = -1;
	int selectedChild = -1;

	public DutyExpandableListViewAdapter(Context context) {
		this.context = context;
	}

	public void setOnGridviewItemSelectedListener(onGridviewItemSelectedListener listener) {
		this.onGridviewItemSelectedListener = listener;
	}

	public int getLimitedSelectedParentPostion() {
		return limitedSelectedParentPostion;
	}

	public void setLimitedSelectedParentPostion(int limitedSelectedParentPostion) {
		this.limitedSelectedParentPostion = limitedSelectedParentPostion;
	}

	public int getLimitedSelectedChildPosition() {
		return limitedSelectedChildPosition;
	}

	public void setLimitedSelectedChildPosition(int limitedSelectedChildPosition) {
		this.limitedSelectedChildPosition = limitedSelectedChildPosition;
	}

	/**
	 * Only stores the values; cells pick them up the next time child views are built, because
	 * MonthAdapter reads them in getView.
	 */
	public void setSelectedItem(int groupPosition, int childPosition) {
		this.selectedGroup = groupPosition;
		this.selectedChild = childPosition;
		this.currentGroupPosition = groupPosition;
	}

	@Override
	public int getGroupCount() {
		return YEARS;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Exactly one child per year: the whole month grid is that child, so childPosition is
		// always 0.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The header text is the group number followed by the year string; for example group 1
		// gives "1" plus R.string.year.
		return groupPosition + context.getResources().getString(R.string.year);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled header is reused only if it is a TextView; padding, size and text are applied
		// again either way.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setPadding(60, 24, 24, 24);
		textView.setTextSize(16);
		textView.setText((String) getGroup(groupPosition));
		return textView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A new grid is built on every call and convertView is ignored, so each bind gets a fresh
		// MonthAdapter that reads the current limits and selection.
		GridView gridView = new GridView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// shows every month: no scrolling inside the list
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			}
		};
		// Twelve months in four columns give three rows.
		gridView.setNumColumns(4);
		gridView.setAdapter(new MonthAdapter(groupPosition));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before the listener runs, so the listener can read it. The tap is reported
				// for any month, including those past the limit, so the listener decides what to
				// accept.
				currentGroupPosition = groupPosition;
				if (onGridviewItemSelectedListener != null) {
					onGridviewItemSelectedListener.onSelectedPos(groupPosition, position);
				}
			}
		});
		return gridView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class MonthAdapter extends BaseAdapter {
		int groupPosition;

		MonthAdapter(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		@Override
		public int getCount() {
			return MONTHS;
		}

		@Override
		public Object getItem(int position) {
			// Cells are labelled one-based while positions stay zero-based: position 0 reads "1"
			// plus R.string.month.
			return (position + 1) + context.getResources().getString(R.string.month);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(8, 24, 8, 24);
			textView.setText((String) getItem(position));
			// A cell is allowed when its year is below the limit year, or it is the limit year and
			// its month does not pass the limit month. Example: limits (1, 4) allow all of year 0
			// and months 0 to 4 of year 1, so position 5 in group 1 is light grey.
			boolean allowed = groupPosition < limitedSelectedParentPostion
					|| (groupPosition == limitedSelectedParentPostion && position <= limitedSelectedChildPosition);
			// The selected cell is green whether or not it lies within the limit.
			if (groupPosition == selectedGroup && position == selectedChild) {
				textView.setTextColor(context.getResources().getColor(R.color.default_green));
			} else {
				textView.setTextColor(allowed ? Color.DKGRAY : Color.LTGRAY);
			}
			return textView;
		}
	}
}
