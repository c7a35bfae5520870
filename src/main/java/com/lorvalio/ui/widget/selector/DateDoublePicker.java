/*
 * Date picker with day, month and year spinners plus an optional CalendarView, all driven by one
 * selected Calendar. The constructor allows dates from the start of January 1 of the current year
 * to the start of December 31 of the next year, and selects today. Every change, whether from a
 * spinner, the calendar view or setDate, follows the same order. setSelectedDate clamps the date
 * into range, updateSpinners rebuilds the spinner ranges and values from it, and notifyDateChanged
 * moves the calendar view and tells the OnDateChangedExtendListener. A locale change rebuilds the
 * four calendars, and each one keeps its instant.
 */
package com.lorvalio.ui.widget.selector;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorvalio.R;
import com.lorvalio.StyleableResources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class DateDoublePicker extends FrameLayout {
    private static final String DATE_PATTERN = "MM/dd/yyyy";
    private static final String TAG = DatePicker.class.getSimpleName();
    private static final int MIN_YEAR = 2000;
    private static final int MAX_YEAR = 2100;

    private static final boolean DEFAULT_CALENDAR_SHOWN = false;
    private static final boolean DEFAULT_SPINNERS_SHOWN = true;
    private static final boolean DEFAULT_ENABLED = true;

    private final LinearLayout spinnersGroup;
    private final CalendarView calendarView;

    final NumberPicker dayPicker;
    private final EditText dayInput;
    final NumberPicker monthPicker;
    private final EditText monthInput;
    final NumberPicker yearPicker;
    private final EditText yearInput;

    private final DateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
    private OnDateChangedExtendListener dateChangedListener;
    private OnDateSetListener onDateSetListener;
    private String[] displayedMonths;
    private Calendar minCalendar;
    private Calendar maxCalendar;
    Calendar selectedCalendar;
    Calendar tempCalendar;

    private Locale locale;

    /**
     * locale is still null when this initializer runs, so this calendar uses the default locale.
     */
    Calendar defaultCalendar = Calendar.getInstance(locale == null ? Locale.getDefault() : locale);
    int startYear = defaultCalendar.get(Calendar.YEAR);
    private int monthCount;
    private boolean enabled = DEFAULT_ENABLED;


    public interface OnDateSetListener {
        void onDateSet(DateDoublePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public void setOnDateChangedExtendListener(OnDateChangedExtendListener listener) {
        this.dateChangedListener = listener;
    }

    public interface OnDateChangedExtendListener {
        void onDateChanged(int year, int monthOfYear, int day);
    }

    public DateDoublePicker(Context context) {
        this(context, null);
    }

    public DateDoublePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.datePickerStyle);
    }

    public DateDoublePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This must run before anything touches a calendar, because the four calendar fields stay
        // null until this first call creates them.
        setCurrentLocale(Locale.getDefault());
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, StyleableResources.DutyItemStyleables.DatePicker, defStyle, 0);
        // Index 2 of the styled attributes decides spinner visibility, index 3 calendar
        // visibility, and index 6 the layout to inflate.
        boolean spinnersShown = attributesArray.getBoolean(2, DEFAULT_SPINNERS_SHOWN);
        boolean calendarViewShown = attributesArray.getBoolean(3, DEFAULT_CALENDAR_SHOWN);
        attributesArray.getInt(0, MIN_YEAR);
        attributesArray.getInt(1, MAX_YEAR);
        attributesArray.getString(4);
        attributesArray.getString(5);
        int layoutResId = attributesArray.getResourceId(6, R.layout.date_double_picker);

        // The selectable years are the current year and the next, so a current year Y gives the
        // range Y to Y+1.
        int startYear=defaultCalendar.get(Calendar.YEAR);
        int endYear=defaultCalendar.get(Calendar.YEAR)+1;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view lets the findViewById calls below find the spinners and the
        // calendar view.
        inflater.inflate(layoutResId, this, true);

        attributesArray.recycle();

        // One listener serves all three spinners and tells them apart by identity.
        NumberPicker.OnValueChangeListener onChangeListener = new DayValueChangedListener(this);
        spinnersGroup = (LinearLayout) findViewById(R.id.pickers);

        calendarView = (CalendarView) findViewById(R.id.calendar_view);
        calendarView.setOnDateChangeListener(new CalendarDateChangeListener(this));
        dayPicker = (NumberPicker) findViewById(R.id.day);
        dayPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
        dayPicker.setOnLongPressUpdateInterval(100);
        dayPicker.setOnValueChangedListener(onChangeListener);
        // This is the spinner's internal text field, which is used only to check and close the
        // soft keyboard.
        dayInput = (EditText) dayPicker.findViewById(R.id.np__numberpicker_input);

        monthPicker = (NumberPicker) findViewById(R.id.month);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // displayedMonths holds the labels "1" to "12", built by setCurrentLocale.
        monthPicker.setDisplayedValues(displayedMonths);
        monthPicker.setOnLongPressUpdateInterval(200);
        monthPicker.setOnValueChangedListener(onChangeListener);
        monthInput = (EditText) monthPicker.findViewById(R.id.np__numberpicker_input);

        yearPicker = (NumberPicker) findViewById(R.id.year);
        yearPicker.setOnLongPressUpdateInterval(100);
        yearPicker.setOnValueChangedListener(onChangeListener);
        // This range is provisional; updateSpinners later resets it from the min and max
        // calendars.
        yearPicker.setMinValue(startYear);
        yearPicker.setMaxValue(endYear);
        yearInput = (EditText) yearPicker.findViewById(R.id.np__numberpicker_input);

        // With both parts switched off the spinners are shown anyway, so after this block at least
        // one of the two is visible.
        if (!spinnersShown && !calendarViewShown) {
            setSpinnersShown(true);
        } else {
            setSpinnersShown(spinnersShown);
            setCalendarViewShown(calendarViewShown);
        }

        // clear() zeroes the time fields first. The min date is midnight at the start of
        // January 1 of startYear.
        tempCalendar.clear();
        tempCalendar.set(startYear, Calendar.JANUARY, 1);
        setMinDate(tempCalendar.getTimeInMillis());

        tempCalendar.clear();
        // The max date is the start of December 31, so a selected instant later that day counts as
        // after it and is clamped back to that midnight.
        tempCalendar.set(endYear, Calendar.DECEMBER, 31);
        setMaxDate(tempCalendar.getTimeInMillis());

        // A fresh instance carries today's date and the current time of day. setDate keeps that
        // time, and no date-set callback is stored.
        selectedCalendar = Calendar.getInstance();
        setDate(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH), null);

        initAccessibility();
        // The accessibility-importance calls exist from API 16 on, which is why the version is
        // checked first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getImportantForAccessibility() == IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }


    public long getMinDate() {
        return calendarView.getMinDate();
    }

    /**
     * Order matters: the bound is stored first, then a selection earlier than it is moved onto it
     * and reported, and the spinners are refreshed last so they see the new bound.
     */
    public void setMinDate(long minDate) {
        minCalendar.setTimeInMillis(minDate);
        calendarView.setMinDate(minDate);
        if (selectedCalendar.before(minCalendar)) {
            selectedCalendar.setTimeInMillis(minCalendar.getTimeInMillis());
            notifyDateChanged();
        }
        updateSpinners();
    }

    public long getMaxDate() {
        return calendarView.getMaxDate();
    }

    /**
     * Mirror of setMinDate for the upper bound.
     */
    public void setMaxDate(long maxDate) {
        maxCalendar.setTimeInMillis(maxDate);
        calendarView.setMaxDate(maxDate);
        if (selectedCalendar.after(maxCalendar)) {
            selectedCalendar.setTimeInMillis(maxCalendar.getTimeInMillis());
            notifyDateChanged();
        }
        updateSpinners();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Acts only on a real change and keeps its own flag, which isEnabled returns instead of
        // the view's own state.
        if (this.enabled != enabled) {
            super.setEnabled(enabled);
            dayPicker.setEnabled(enabled);
            monthPicker.setEnabled(enabled);
            yearPicker.setEnabled(enabled);
            calendarView.setEnabled(enabled);
            this.enabled = enabled;
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returning true after filling only this view's text stops the children from adding
        // theirs, so the event speaks just the selected date.
        onPopulateAccessibilityEvent(event);
        return true;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // The spoken text is the selected date with its year, formatted for the context's locale.
        final String selectedDateUtterance = DateUtils.formatDateTime(getContext(), selectedCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        event.getText().add(selectedDateUtterance);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(DatePicker.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(DatePicker.class.getName());
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new locale rebuilds the calendars, while the same locale returns early in
        // setCurrentLocale.
        setCurrentLocale(newConfig.locale);
    }

    public boolean getCalendarViewShown() {
        // isShown is false while this view or any ancestor is hidden, so this can be false even
        // after setCalendarViewShown(true).
        return calendarView.isShown();
    }

    public CalendarView getCalendarView() {
        return calendarView;
    }

    public void setCalendarViewShown(boolean shown) {
        calendarView.setVisibility(shown ? VISIBLE : GONE);
    }

    public boolean getSpinnersShown() {
        return spinnersGroup.isShown();
    }

    public void setSpinnersShown(boolean shown) {
        spinnersGroup.setVisibility(shown ? VISIBLE : GONE);
    }

    private void setCurrentLocale(Locale locale) {
        // On the first call this.locale is null, so equals fails and the calendars get created.
        // Later calls with an equal locale do nothing.
        if (locale.equals(this.locale)) {
            return;
        }

        this.locale = locale;
        tempCalendar = localizedCalendar(tempCalendar, locale);
        minCalendar = localizedCalendar(minCalendar, locale);
        maxCalendar = localizedCalendar(maxCalendar, locale);
        selectedCalendar = localizedCalendar(selectedCalendar, locale);

        // getActualMaximum(MONTH) is zero-based, so a Gregorian calendar gives 11 + 1 = 12 month
        // labels, "1" to "12".
        monthCount = tempCalendar.getActualMaximum(Calendar.MONTH) + 1;
        displayedMonths = new String[monthCount];
        for (int i = 0; i < monthCount; i++) {
            displayedMonths[i] = "" + (i + 1);
        }
    }

    /**
     * Builds a calendar for the new locale that holds the old calendar's instant, or the current
     * time when there is no old calendar.
     */
    private Calendar localizedCalendar(Calendar oldCalendar, Locale locale) {
        Calendar calendar;
        if (oldCalendar == null) {
            calendar = Calendar.getInstance(locale);
        } else {
            final long currentTimeMillis = oldCalendar.getTimeInMillis();
            calendar = Calendar.getInstance(locale);
            calendar.setTimeInMillis(currentTimeMillis);
        }
        return calendar;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    /**
     * The listener is told before the callback is stored, and the callback is only invoked by
     * notifyDateSet.
     */
    public void setDate(int year, int monthOfYear, int dayOfMonth, OnDateSetListener callBack) {
        setSelectedDate(year, monthOfYear, dayOfMonth);
        updateSpinners();
        notifyDateChanged();
        onDateSetListener = callBack;
    }

    private void setSelectedDate(int year, int month, int day) {
        // set keeps the time of day, and a lenient Calendar rolls an overlarge day forward: day 31
        // with month index 3 becomes day 1 of month index 4. The result is then clamped to the min
        // or max instant.
        selectedCalendar.set(year, month, day);
        if (selectedCalendar.before(minCalendar)) {
            selectedCalendar.setTimeInMillis(minCalendar.getTimeInMillis());
        } else if (selectedCalendar.after(maxCalendar)) {
            selectedCalendar.setTimeInMillis(maxCalendar.getTimeInMillis());
        }
    }

    final void updateSpinners() {
        // Calendar.equals compares the exact instant and settings, so the two bound branches match
        // only after a clamp copied the bound's instant. Any other time of day falls through to
        // the wrapping branch.
        if (selectedCalendar.equals(minCalendar)) {
            dayPicker.setMinValue(1);
            dayPicker.setMaxValue(selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapSelectorWheel(false);
            // Displayed values are cleared before the range changes and are reapplied below,
            // sliced to the new range.
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(11);
            monthPicker.setWrapSelectorWheel(false);
        } else if (selectedCalendar.equals(maxCalendar)) {
            dayPicker.setMinValue(1);
            // At the max bound the day spinner's top value is the selected day itself.
            dayPicker.setMaxValue(selectedCalendar.get(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapSelectorWheel(false);
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(11);
            monthPicker.setWrapSelectorWheel(false);
        } else {
            // Between the bounds both wheels wrap, and the value listener turns a wrap into a step
            // into the next or previous month or year.
            dayPicker.setMinValue(1);
            dayPicker.setMaxValue(selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setWrapSelectorWheel(true);
            monthPicker.setDisplayedValues(null);
            monthPicker.setMinValue(0);
            monthPicker.setMaxValue(11);
            monthPicker.setWrapSelectorWheel(true);
        }
        // copyOfRange's end is exclusive, hence the +1; the range 0 to 11 copies all 12 labels.
        String[] displayedValues = Arrays.copyOfRange(displayedMonths, monthPicker.getMinValue(), monthPicker.getMaxValue() + 1);
        monthPicker.setDisplayedValues(displayedValues);
        yearPicker.setMinValue(minCalendar.get(Calendar.YEAR));
        yearPicker.setMaxValue(maxCalendar.get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);
        // Values are set after the ranges so that each one lands inside its new bounds.
        yearPicker.setValue(selectedCalendar.get(Calendar.YEAR));
        monthPicker.setValue(selectedCalendar.get(Calendar.MONTH));
        dayPicker.setValue(selectedCalendar.get(Calendar.DAY_OF_MONTH));
    }

    final void notifyDateChanged() {
        // Moves the calendar view without animation or centering.
        calendarView.setDate(selectedCalendar.getTimeInMillis(), false, false);
        if (dateChangedListener != null) {
            // The month passed on is zero-based.
            dateChangedListener.onDateChanged(getYear(), getMonth(), getDayOfMonth());
        }
    }

    public int getYear() {
        return selectedCalendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return selectedCalendar.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return selectedCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Announces a selection to accessibility and then calls the callback stored by setDate.
     */
    final void notifyDateSet() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(this, getYear(), getMonth(), getDayOfMonth());
        }
    }

    private void initAccessibility() {
    }

    private void setChildDescription(View view, int resId, int resStrId) {
        View child = view.findViewById(resId);
        if (child != null) {
            child.setContentDescription(getContext().getString(resStrId));
        }
    }

    /**
     * Checks the three spinner inputs in turn. For the first one the input method is serving, it
     * drops that input's focus and hides the keyboard.
     */
    final void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (inputMethodManager.isActive(yearInput)) {
                yearInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            } else if (inputMethodManager.isActive(monthInput)) {
                monthInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            } else if (inputMethodManager.isActive(dayInput)) {
                dayInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    /**
     * One listener for the three spinners: moves the selected date to the spinner's new value
     * (wrapping the day across month ends and the month across year ends).
     */
    static class DayValueChangedListener implements NumberPicker.OnValueChangeListener {
        private final DateDoublePicker picker;

        DayValueChangedListener(DateDoublePicker picker) {
            this.picker = picker;
        }

        @Override
        public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
            picker.hideKeyboard();
            // Works on a copy of the selected instant, so the selection itself changes only
            // through setSelectedDate below.
            picker.tempCalendar.setTimeInMillis(picker.selectedCalendar.getTimeInMillis());
            if (spinner == picker.dayPicker) {
                // The month length comes from the selected date, for example 30 for a 30-day
                // month.
                int maxDayOfMonth = picker.tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // A jump from the last day to 1 means the wheel wrapped forward: in a 30-day
                // month, 30 to 1 adds one day and lands on day 1 of the next month. A plain move
                // such as 5 to 8 adds 3 days.
                if (oldVal == maxDayOfMonth && newVal == 1) {
                    picker.tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
                } else if (oldVal == 1 && newVal == maxDayOfMonth) {
                    picker.tempCalendar.add(Calendar.DAY_OF_MONTH, -1);
                } else {
                    picker.tempCalendar.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
                }
            } else if (spinner == picker.monthPicker) {
                // A month wrap works the same way: 11 to 0 adds a month and so moves into the next
                // year. Calendar.add keeps the day inside the new month's length.
                if (oldVal == 11 && newVal == 0) {
                    picker.tempCalendar.add(Calendar.MONTH, 1);
                } else if (oldVal == 0 && newVal == 11) {
                    picker.tempCalendar.add(Calendar.MONTH, -1);
                } else {
                    picker.tempCalendar.add(Calendar.MONTH, newVal - oldVal);
                }
            } else if (spinner == picker.yearPicker) {
                // The year is set directly, since updateSpinners always turns wrapping off for the
                // year wheel.
                picker.tempCalendar.set(Calendar.YEAR, newVal);
            } else {
                throw new IllegalArgumentException();
            }
            // The stepped date goes through the same clamp, refresh and notify sequence as every
            // other change.
            picker.setSelectedDate(picker.tempCalendar.get(Calendar.YEAR), picker.tempCalendar.get(Calendar.MONTH),
                    picker.tempCalendar.get(Calendar.DAY_OF_MONTH));
            picker.updateSpinners();
            picker.notifyDateChanged();
        }
    }

    /**
     * A day picked in the calendar view becomes the selected date.
     */
    static class CalendarDateChangeListener implements CalendarView.OnDateChangeListener {
        private final DateDoublePicker picker;

        CalendarDateChangeListener(DateDoublePicker picker) {
            this.picker = picker;
        }

        @Override
        public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
            // The calendar view's month is zero-based, like the spinners' month.
            picker.setSelectedDate(year, month, dayOfMonth);
            picker.updateSpinners();
            picker.notifyDateChanged();
        }
    }
}
