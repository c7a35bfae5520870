/*
 * Keeps the chosen date in one Calendar, mirrored in three NumberPickers: year, zero-based month
 * shown as 1 to 12, and day. Every picker change goes through one shared listener, which caps the
 * day to the new month's length, rebuilds the date with setDate (which clamps it and writes all
 * three pickers back) and then tells both listeners. init sets the date without notifying anyone;
 * updateDate also notifies.
 */
package com.lorvalio.ui.widget.selector;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lorvalio.R;
import com.lorvalio.StyleableResources;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Date picker of year, month and day spinners (months zero-based, like java.util.Calendar).
 * The years run from twenty years back to next year, unless the attributes give a start and end.
 */
public class DatePicker extends FrameLayout {

	private static final int YEARS_BACK = 20;

	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;
	/**
	 * Starts at the current date, which the constructor shows once the pickers exist.
	 */
	private final Calendar selectedCalendar = Calendar.getInstance();
	private OnDateChangedListener onDateChangedListener;
	private OnDateChangedExtendListener onDateChangedExtendListener;

	/** Told the picker and the new date (month zero-based). */
	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	/** Told the new date (month zero-based). */
	public interface OnDateChangedExtendListener {
		void onDateChanged(int year, int monthOfYear, int dayOfMonth);
	}

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.datePickerStyle);
	}

	public DatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// The style attributes are read by index: 0 gives the first year (by default twenty years
		// back), 1 the last (by default next year) and 6 the layout, which must contain pickers
		// with the ids year, month and day.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.DutyItemStyleables.DatePicker, defStyle, 0);
		int startYear = a.getInt(0, thisYear - YEARS_BACK);
		int endYear = a.getInt(1, thisYear + 1);
		int layoutResId = a.getResourceId(6, R.layout.core_date_picker);
		a.recycle();
		LayoutInflater.from(context).inflate(layoutResId, this, true);

		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// All three pickers are read when a change happens, so the picker that changed
				// already reports its new value.
				int year = yearPicker.getValue();
				int month = monthPicker.getValue();
				Calendar probe = Calendar.getInstance();
				probe.clear();
				probe.set(year, month, 1);
				// The day is capped before setDate, so 31 January moved to February of a non-leap
				// year gives 28 February instead of rolling into March.
				int day = Math.min(dayPicker.getValue(), probe.getActualMaximum(Calendar.DAY_OF_MONTH));
				setDate(year, month, day);
				notifyDateChanged();
			}
		};

		yearPicker = (NumberPicker) findViewById(R.id.year);
		yearPicker.setMinValue(startYear);
		yearPicker.setMaxValue(endYear);
		yearPicker.setWrapSelectorWheel(false);
		yearPicker.setOnValueChangedListener(listener);

		monthPicker = (NumberPicker) findViewById(R.id.month);
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = String.valueOf(i + 1);
		}
		// The values stay 0..11 to match Calendar months; setDisplayedValues changes only the
		// labels.
		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(11);
		monthPicker.setDisplayedValues(months);
		monthPicker.setOnValueChangedListener(listener);

		dayPicker = (NumberPicker) findViewById(R.id.day);
		dayPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
		dayPicker.setOnValueChangedListener(listener);

		// Runs last because setDate reads and writes all three pickers; a year outside the range
		// is pulled into it.
		setDate(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH),
				selectedCalendar.get(Calendar.DAY_OF_MONTH));
	}

	/** Sets the date shown (month zero-based) and the listener told of later changes. */
	public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
		// The listener is stored after setDate and nothing is notified, so init never fires a
		// callback.
		setDate(year, monthOfYear, dayOfMonth);
		onDateChangedListener = listener;
	}

	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		setDate(year, monthOfYear, dayOfMonth);
		notifyDateChanged();
	}

	public void setOnDateChangedExtendListener(OnDateChangedExtendListener listener) {
		onDateChangedExtendListener = listener;
	}

	private void setDate(int year, int month, int day) {
		year = Math.max(yearPicker.getMinValue(), Math.min(year, yearPicker.getMaxValue()));
		// clear() drops the time fields, and the day is set to 1 first so that getActualMaximum is
		// computed for the right month.
		selectedCalendar.clear();
		selectedCalendar.set(year, month, 1);
		int maxDay = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(day, maxDay)));
		// The day range is updated before setValue so that the new day falls within it.
		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(maxDay);
		yearPicker.setValue(getYear());
		monthPicker.setValue(getMonth());
		dayPicker.setValue(getDayOfMonth());
	}

	/**
	 * Both listeners get the same date; either may be null.
	 */
	private void notifyDateChanged() {
		if (onDateChangedListener != null) {
			onDateChangedListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
		}
		if (onDateChangedExtendListener != null) {
			onDateChangedExtendListener.onDateChanged(getYear(), getMonth(), getDayOfMonth());
		}
	}

	public int getYear() {
		return selectedCalendar.get(Calendar.YEAR);
	}

	/** Zero-based month. */
	public int getMonth() {
		return selectedCalendar.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return selectedCalendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		yearPicker.setEnabled(enabled);
		monthPicker.setEnabled(enabled);
		dayPicker.setEnabled(enabled);
	}
}
