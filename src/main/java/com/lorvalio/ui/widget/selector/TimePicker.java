/*
 * Time picker with an hour spinner from 0 to 23 and a minute spinner from 0 to 59, inflated from a
 * layout. When either spinner moves, it closes the soft keyboard and reports the time, minute
 * first, to the OnTimeSetListener and the OnTimeChangedExtendListener if they are set. The
 * reported values are parsed from the spinners' text fields. The spinner values survive a state
 * save through SavedState, and a restore sets them back after reapplying the ranges.
 */
package com.lorvalio.ui.widget.selector;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.StyleableResources;

import net.simonvt.numberpicker.NumberPicker;

public class TimePicker extends FrameLayout {
    private static final int MIN_HOUR = 0;
    private static final int MAX_HOUR = 23;
    private static final int MIN_MINUTE = 0;
    private static final int MAX_MINUTE = 59;
    private static final boolean DEFAULT_SPINNERS_SHOWN = true;
    private static final boolean DEFAULT_ENABLED = true;
    private final NumberPicker hourPicker;
    private final EditText hourInput;
    private final NumberPicker minutePicker;
    private final EditText minuteInput;
    private boolean enabled = DEFAULT_ENABLED;
    private final LinearLayout pickersLayout;
    private OnTimeSetListener listener;
    private OnTimeChangedExtendListener onTimeChangedListener;
    boolean wrapEnabled = false;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        // Shares the date picker's default style attribute.
        this(context, attrs, R.attr.datePickerStyle);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributesArray = context.obtainStyledAttributes(attrs, StyleableResources.DutyItemStyleables.TimePicker, defStyle, 0);
        attributesArray.getBoolean(2, DEFAULT_SPINNERS_SHOWN);
        // Index 1 of the styled attributes names the layout to inflate.
        int layoutResId = attributesArray.getResourceId(1, R.layout.time_picker);
        attributesArray.recycle();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResId, this, true);
        NumberPicker.OnValueChangeListener onChangeListener = new HourChangedListener(this);
        NumberPicker.OnValueChangeListener onChangeListener2 = new MinuteChangedListener(this);
        pickersLayout = (LinearLayout) findViewById(R.id.pickers);
        // In the inflated layout the hour spinner has the id year and the minute spinner has the
        // id month.
        hourPicker = (NumberPicker) findViewById(R.id.year);
        hourPicker.setMinValue(MIN_HOUR);
        hourPicker.setMaxValue(MAX_HOUR);
        // The wheel starts without wrapping, so it stops at 0 and at 23.
        hourPicker.setWrapSelectorWheel(false);
        hourPicker.setOnLongPressUpdateInterval(200);
        hourPicker.setOnValueChangedListener(onChangeListener);
        hourInput = (EditText) hourPicker.findViewById(R.id.np__numberpicker_input);
        // Clears any key listener on the spinner's internal text field.
        hourInput.setOnKeyListener(null);
        minutePicker = (NumberPicker) findViewById(R.id.month);
        minutePicker.setMinValue(MIN_MINUTE);
        minutePicker.setMaxValue(MAX_MINUTE);
        minutePicker.setOnLongPressUpdateInterval(100);
        minutePicker.setWrapSelectorWheel(false);
        minutePicker.setOnValueChangedListener(onChangeListener2);
        minuteInput = (EditText) minutePicker.findViewById(R.id.np__numberpicker_input);
        minuteInput.setOnKeyListener(null);
        setSpinnersShown(true);
        initPickers();
    }

    public void setOnTimeChangedExtendListener(OnTimeChangedExtendListener listener) {
        this.onTimeChangedListener = listener;
    }

    /**
     * ComplexDateTimeDialog uses these setters to seed the spinners with the current clock.
     */
    public void setCurrentHourValue(int hourOfDay) {
        hourPicker.setValue(hourOfDay);
    }

    public void setCurrentMuniteValue(int minuteOfHour) {
        minutePicker.setValue(minuteOfHour);
    }

    final void notifyTimeChanged() {
        // Sends an accessibility selection event before either listener runs, and both listeners
        // get the minute first and the hour second.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (listener != null) {
            listener.onTimeSet(this, getMunite(), getHour());
        }
        if (onTimeChangedListener != null) {
            onTimeChangedListener.onTimeChanged(getMunite(), getHour());
        }
    }

    public int getMunite() {
        // Reads the text field rather than getValue, so a text that is not an integer makes
        // parseInt throw NumberFormatException; "07" and "7" both give 7.
        return Integer.parseInt(minuteInput.getText().toString());
    }

    public int getHour() {
        return Integer.parseInt(hourInput.getText().toString());
    }

    final void hideSoftInput() {
        // Closes the keyboard for whichever of the two inputs the input method is serving,
        // checking the minute input first.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            if (inputMethodManager.isActive(minuteInput)) {
                minuteInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            } else if (inputMethodManager.isActive(hourInput)) {
                hourInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Acts only on a real change and keeps its own flag, which isEnabled returns.
        if (this.enabled != enabled) {
            super.setEnabled(enabled);
            hourPicker.setEnabled(enabled);
            minutePicker.setEnabled(enabled);
            this.enabled = enabled;
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is restored; the spinner values come back through SavedState
        // instead.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // The saved values come from getValue, not from the text fields that the getters read.
        return new SavedState(parcelable, hourPicker.getValue(), minutePicker.getValue());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState built by onSaveInstanceState, or the cast throws
        // ClassCastException.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Ranges and wrapping are reapplied before the values so that each value lands inside its
        // range.
        if (wrapEnabled) {
            enableWrapping();
        } else {
            disableWrapping();
        }
        setCurrentHourValue(savedState.hour);
        setCurrentMuniteValue(savedState.minute);
    }

    /**
     * Resets both ranges, turns wrapping on and records that in wrapEnabled, which
     * onRestoreInstanceState reads.
     */
    final void enableWrapping() {
        minutePicker.setMinValue(MIN_MINUTE);
        minutePicker.setMaxValue(MAX_MINUTE);
        minutePicker.setWrapSelectorWheel(true);
        hourPicker.setMinValue(MIN_HOUR);
        hourPicker.setMaxValue(MAX_HOUR);
        hourPicker.setWrapSelectorWheel(true);
        wrapEnabled = true;
    }

    final void disableWrapping() {
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setWrapSelectorWheel(true);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setWrapSelectorWheel(true);
        wrapEnabled = false;
    }

    public void setSpinnersShown(boolean shown) {
        pickersLayout.setVisibility(shown ? VISIBLE : GONE);
    }

    private void setImeOption(NumberPicker picker, int pickerCount, int index) {
        // The last picker gets Done and earlier ones get Next; with two pickers, index 0 gets Next
        // and index 1 gets Done.
        int imeOption = index < pickerCount - 1 ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE;
        TextView input = (TextView) picker.findViewById(R.id.np__numberpicker_input);
        input.setImeOptions(imeOption);
    }

    private void reorderPickers() {
        // Empties the layout and adds the pickers back in the order given by the array, 'L' for
        // the hour spinner and then 'H' for the minute spinner, each with its keyboard action.
        pickersLayout.removeAllViews();
        char[] order = new char[]{'L', 'H'};
        int pickerCount = order.length;
        for (int i = 0; i < pickerCount; i++) {
            switch (order[i]) {
                case 'L':
                    pickersLayout.addView(hourPicker);
                    setImeOption(hourPicker, pickerCount, i);
                    break;
                case 'H':
                    pickersLayout.addView(minutePicker);
                    setImeOption(minutePicker, pickerCount, i);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    private void initPickers() {

    }

    private void setChildDescription(View view, int resId, int resStrId) {
        View child = view.findViewById(resId);
        if (child != null) {
            child.setContentDescription(getContext().getString(resStrId));
        }
    }

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int minuteOfHour, int hourOfDay);
    }

    public interface OnTimeChangedExtendListener {
        void onTimeChanged(int munite, int hour);
    }

    /**
     * Carries the hour and minute spinner values through a state save, alongside the parent's
     * state.
     */
    static class SavedState extends BaseSavedState {
        private final int hour;
        private final int minute;

        private SavedState(Parcelable superState, int hour, int minute) {
            super(superState);

            this.hour = hour;
            this.minute = minute;
        }

        SavedState(Parcel in) {
            super(in);
            // Fields are read in the order writeToParcel writes them, hour then minute; changing
            // one order without the other swaps the two values.
            hour = in.readInt();
            minute = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(hour);
            dest.writeInt(minute);
        }

        /**
         * Parcelable requires this public static CREATOR field to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
    }

    /** The hour spinner moved: closes the keyboard and tells the listeners. */
    static class HourChangedListener implements NumberPicker.OnValueChangeListener {
        private final TimePicker picker;

        HourChangedListener(TimePicker picker) {
            this.picker = picker;
        }

        @Override
        public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
            picker.hideSoftInput();
            // oldVal and newVal go unused, because notifyTimeChanged reads the time back from the
            // text fields.
            picker.notifyTimeChanged();
        }
    }

    /** The minute spinner moved: closes the keyboard and tells the listeners. */
    static class MinuteChangedListener implements NumberPicker.OnValueChangeListener {
        private final TimePicker picker;

        MinuteChangedListener(TimePicker picker) {
            this.picker = picker;
        }

        @Override
        public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
            picker.hideSoftInput();
            picker.notifyTimeChanged();
        }
    }

    /**
     * Rebuilds SavedState from a Parcel and makes arrays of it for the Parcelable machinery.
     */
    static class SavedStateCreator implements Parcelable.Creator<SavedState> {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    }
}
