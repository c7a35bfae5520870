/*
 * Defines the attribute id arrays that the custom views use when reading their styled attributes.
 * There is one int[] per view, grouped in DutyItemStyleables. The position of an id in its array
 * is the index the view uses to fetch that attribute's value.
 */
package com.lorvalio;

/**
 * Attribute arrays for the app's custom views (declared in res/values/attrs_core.xml). Each array
 * lists its attributes in ascending id order, and a view reads attribute i at index i.
 */
public class StyleableResources {

	/**
	 * To add an attribute, put its id at its place in ascending id order. Every attribute after it
	 * moves up one index, so view code that reads by the old numbers must change too.
	 */
	public static class DutyItemStyleables {
		/** 0 background, 1 title */
		public static final int[] BeautifulDutyItem = {R.attr.bdi_a_background, R.attr.bdi_b_title};
		/** 0 icon visibility, 1 icon, 2 title */
		public static final int[] BeautifulIconCheckView = {R.attr.bicv_a_icon_state, R.attr.bicv_b_icon,
				R.attr.bicv_c_title};
		/** 0 arrow visibility, 1 icon visibility, 2 icon, 3 title, 4 content */
		public static final int[] BeautifulIconItemView = {R.attr.biiv_a_arrow_state, R.attr.biiv_b_icon_state,
				R.attr.biiv_c_icon, R.attr.biiv_d_title, R.attr.biiv_e_content};
		/** 0 start year, 1 end year, 2 spinners shown, 3 calendar shown, 4 min date, 5 max date, 6 layout */
		public static final int[] DatePicker = {R.attr.dp_a_start_year, R.attr.dp_b_end_year,
				R.attr.dp_c_spinners_shown, R.attr.dp_d_calendar_shown, R.attr.dp_e_min_date,
				R.attr.dp_f_max_date, R.attr.dp_g_layout};
		/** 0 item spacing, 1 item background */
		public static final int[] LineWrapLayout = {R.attr.lwl_a_spacing, R.attr.lwl_b_item_background};
		/** 0 24-hour, 1 layout, 2 spinners shown */
		public static final int[] TimePicker = {R.attr.tp_a_is_24_hour, R.attr.tp_b_layout,
				R.attr.tp_c_spinners_shown};
	}
}
