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

import net.simonvt.numberpicker.NumberPicker;

/**
 * Two-spinner picker for an age range, with the low-age spinner first and the high-age spinner
 * second; the bounds come from attributes and default to 18 to 99.
 */
public class AgePicker extends FrameLayout {
    private static final boolean DEFAULT_SPINNERS_SHOWN = true;

    private static final boolean DEFAULT_ENABLED_STATE = true;

    private static final int DEFAULT_START_AGE = 18;

    private static final int DEFAULT_END_AGE = 99;

    private final LinearLayout mSpinners;

    private final NumberPicker mLowAgeSpinner;

    private final EditText mLowAgeSpinnerInput;

    private final NumberPicker mMaxAgeSpinner;

    private final EditText mMaxAgeSpinnerInput;

    private OnDateChangedListener mOnAgeChangedListener;

    private OnAgeChangedExtendListener mOnAgeChangedExtendListener;

    private boolean mIsEnabled = DEFAULT_ENABLED_STATE;


    /**
     * The callback used to indicate the user changes the age range.
     */
    public interface OnDateChangedListener {

        /**
         * Called upon an age change.
         *
         * @param view The view associated with this listener.
         * @param year The selected maximum age.
         * @param monthOfYear The selected minimum age.
         */
        void onDateChanged(AgePicker view, int year, int monthOfYear);
    }

    /**
     * Note the argument order: the maximum age comes first and the minimum age second.
     */
    public interface OnAgeChangedExtendListener{
        void onAgeChanged(int maxAge, int minAge);
    }

    public AgePicker(Context context) {
        this(context, null);
    }

    public void setCurrentLowAgeValue(int curLowAge){
        mLowAgeSpinner.setValue(curLowAge);//设置最小年龄

    }
    public void setCurrentHighAgeValue(int curHighAge){
        mMaxAgeSpinner.setValue(curHighAge);//设置最大年龄

    }

    public AgePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.datePickerStyle);
    }

    public AgePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Keeps the low age from exceeding the high age by moving the high spinner up when the low
        // value passes it, and then notifies listeners.
        NumberPicker.OnValueChangeListener onChangeListenerMinAge = new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateInputState();
                updateSpinnersMinAge();
                notifyDateChanged();
            }
        };

        // Mirror of the low-age listener: when the high value drops below the low value, the low
        // spinner is moved down to match.
        NumberPicker.OnValueChangeListener onChangeListenerMaxAge = new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateInputState();
                updateSpinnersMaxAge();
                notifyDateChanged();
            }
        };

        TypedArray attributesArray = context.obtainStyledAttributes(
                attrs, R.styleable.AgePicker, defStyle, 0);

        // The spinners-shown attribute is read but the spinners are always shown.
        attributesArray.getBoolean(2, DEFAULT_SPINNERS_SHOWN);

        // Attribute indices 0 to 3 are start age, end age, spinners shown and layout, in styleable
        // order; the update methods below reset the range to fixed 18 to 99 regardless of these
        // values.
        int startAge = attributesArray.getInt(0,
                DEFAULT_START_AGE);
        int endAge = attributesArray.getInt(1,
                DEFAULT_END_AGE);

        int layoutResId = attributesArray.getResourceId(3,
                R.layout.age_picker);

        attributesArray.recycle();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout must contain the pickers container and the month and year NumberPickers, or
        // the lookups below return null and the setup calls throw.
        inflater.inflate(layoutResId, this, true);


        // pickers
        mSpinners = (LinearLayout) findViewById(R.id.pickers);

        // low age

        mLowAgeSpinner = (NumberPicker) findViewById(R.id.month);
        mLowAgeSpinner.setMinValue(startAge);
        mLowAgeSpinner.setMaxValue(endAge);
        mLowAgeSpinner.setWrapSelectorWheel(false);
        mLowAgeSpinner.setOnLongPressUpdateInterval(200);
        mLowAgeSpinner.setOnValueChangedListener(onChangeListenerMinAge);
        // The text field inside the NumberPicker is what getMinAge reads, so this lookup must
        // succeed for the getters to work.
        mLowAgeSpinnerInput = (EditText) mLowAgeSpinner.findViewById(R.id.np__numberpicker_input);

        // max age
        mMaxAgeSpinner = (NumberPicker) findViewById(R.id.year);
        mMaxAgeSpinner.setMinValue(startAge);
        mMaxAgeSpinner.setMaxValue(endAge);
        mMaxAgeSpinner.setOnLongPressUpdateInterval(100);
        mMaxAgeSpinner.setWrapSelectorWheel(false);
        mMaxAgeSpinner.setOnValueChangedListener(onChangeListenerMaxAge);
        mMaxAgeSpinnerInput = (EditText) mMaxAgeSpinner.findViewById(R.id.np__numberpicker_input);

        // Show the spinners.
        setSpinnersShown(DEFAULT_SPINNERS_SHOWN);

        // Set up content descriptions.
        setContentDescriptions();


        // Lay out the spinners in order.
        reorderSpinners();
    }

    public void setOnAgeChangedExtendListener(OnAgeChangedExtendListener listener){
        mOnAgeChangedExtendListener = listener;
    }

    /**
     * Notifies the listeners, if such, for a change in the selected ages.
     */
    private void notifyDateChanged() {
        // Accessibility is notified before the listeners so that the event fires even if a
        // listener throws.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (mOnAgeChangedListener != null) {
            mOnAgeChangedListener.onDateChanged(this, getMaxAge(),
                    getMinAge());
        }
        if (mOnAgeChangedExtendListener != null) {
            mOnAgeChangedExtendListener.onAgeChanged(getMaxAge(), getMinAge());
        }
    }

    /**
     * @return The selected maximum age.
     */
    public int getMaxAge() {
        // Reads the displayed text rather than the spinner value; a non-numeric or empty field
        // throws NumberFormatException.
        return Integer.parseInt(mMaxAgeSpinnerInput.getText().toString());
    }

    public int getMinAge() {
        return Integer.parseInt(mLowAgeSpinnerInput.getText().toString());
    }

    /**
     * Ensure we are not showing the virtual keyboard for the age
     * spinner edit texts.
     */
    private void updateInputState() {
        // Make sure that if the user changes the value and the IME is active
        // for one of the inputs if this widget, the IME is closed. If the user
        // changed the value via the IME and there is a next input the IME will
        // be shown, otherwise the user chose another means of changing the
        // value and having the IME up makes no sense.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only one input can hold the IME at a time, so at most one branch clears focus and hides
        // the keyboard.
        if (inputMethodManager != null) {
            if (inputMethodManager.isActive(mMaxAgeSpinnerInput)) {
                mMaxAgeSpinnerInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            } else if (inputMethodManager.isActive(mLowAgeSpinnerInput)) {
                mLowAgeSpinnerInput.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // An unchanged state returns early, so the spinners are only updated on a real transition;
        // isEnabled reports this field, not the superclass flag.
        if (mIsEnabled == enabled) {
            return;
        }
        super.setEnabled(enabled);

        mLowAgeSpinner.setEnabled(enabled);

        mMaxAgeSpinner.setEnabled(enabled);

        mIsEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores only this view's own state, so the child spinners do not restore their own
        // values independently of the saved pair.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Stores the maximum age in mYear and the minimum age in mMonth, in the same order that
        // SavedState writes and reads them.
        return new SavedState(superState, mMaxAgeSpinner.getValue(), mLowAgeSpinner.getValue());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mMaxAgeSpinner.setValue(ss.mYear);
        mLowAgeSpinner.setValue(ss.mMonth);
        // Re-runs the clamp that matches the side most recently changed; isMaxAgeChange is not
        // saved, so after a restore it has its default of false.
        if (isMaxAgeChange) {
            updateSpinnersMaxAge();
        } else {
            updateSpinnersMinAge();
        }
    }

    boolean isMaxAgeChange = false;

    /**
     * After the high spinner changes, pulls the low value down to match it; for example, if high
     * changes to 30 while low is 40, low becomes 30.
     */
    private void updateSpinnersMaxAge() {
        if (getMaxAge() < getMinAge()) {
            mLowAgeSpinner.setValue(getMaxAge());
        }
        mMaxAgeSpinner.setMinValue(18);
        mMaxAgeSpinner.setMaxValue(99);
        mMaxAgeSpinner.setWrapSelectorWheel(false);
        mLowAgeSpinner.setMinValue(18);
        mLowAgeSpinner.setMaxValue(99);
        mLowAgeSpinner.setWrapSelectorWheel(false);
        isMaxAgeChange = true;
    }

    /**
     * After the low spinner changes, pushes the high value up to match it; for example, if low
     * changes to 50 while high is 40, high becomes 50.
     */
    private void updateSpinnersMinAge() {
        if (getMinAge() > getMaxAge()) {
            mMaxAgeSpinner.setValue(getMinAge());
        }
        mMaxAgeSpinner.setMinValue(18);
        mMaxAgeSpinner.setMaxValue(99);
        mMaxAgeSpinner.setWrapSelectorWheel(false);
        mLowAgeSpinner.setMinValue(18);
        mLowAgeSpinner.setMaxValue(99);
        mLowAgeSpinner.setWrapSelectorWheel(false);
        isMaxAgeChange = false;
    }

    /**
     * Sets whether the spinners are shown.
     *
     * @param shown Whether the spinners are shown.
     */
    public void setSpinnersShown(boolean shown) {
        mSpinners.setVisibility(shown ? VISIBLE : GONE);
    }

    /**
     * Sets the IME options for a spinner based on its ordering.
     *
     * @param spinner The spinner.
     * @param spinnerCount The total spinner count.
     * @param spinnerIndex The index of the given spinner.
     */
    private void setImeOptions(NumberPicker spinner, int spinnerCount, int spinnerIndex) {
        final int imeOptions;
        // Every spinner except the last gets Next, so the keyboard moves to the following field,
        // and the last one gets Done.
        if (spinnerIndex < spinnerCount - 1) {
            imeOptions = EditorInfo.IME_ACTION_NEXT;
        } else {
            imeOptions = EditorInfo.IME_ACTION_DONE;
        }
        TextView input = (TextView) spinner.findViewById(R.id.np__numberpicker_input);
        input.setImeOptions(imeOptions);
    }

    @SuppressWarnings("ResourceType")
    private void reorderSpinners() {
        // The char literals stand for the low age (L) and high age (H) spinners.
        final String spinnerCharsSeq = "LH";
        // The order of this sequence sets both the layout order and which spinner gets IME Done;
        // any character other than L or H throws.
        final char spinnerSeq[] = spinnerCharsSeq.toCharArray();
        final int spinnerCount = spinnerCharsSeq.length();

        // Removing the inflated children first prevents adding a view that already has a parent.
        mSpinners.removeAllViews();
        for (int i = 0; i < spinnerCount; i++) {
            switch (spinnerSeq[i]) {

            case 'L':
                mSpinners.addView(mLowAgeSpinner);
                setImeOptions(mLowAgeSpinner, spinnerCount, i);
                break;

            case 'H':
                mSpinners.addView(mMaxAgeSpinner);
                setImeOptions(mMaxAgeSpinner, spinnerCount, i);
                break;

                default:
                throw new IllegalArgumentException();
            }
        }
    }

    private void setContentDescriptions() {
    }

    private void trySetContentDescription(View root, int viewId, int contDescResId) {
        View target = root.findViewById(viewId);
        if (target != null) {
            target.setContentDescription(getContext().getString(contDescResId));
        }
    }

    /**
     * Class for managing state storing/restoring.
     */
    private static class SavedState extends BaseSavedState {

        /**
         * The field names are reused from a date picker: mYear holds the maximum age and mMonth
         * holds the minimum age.
         */
        private final int mYear;

        private final int mMonth;

        /**
         * Constructor called from {@link AgePicker#onSaveInstanceState()}
         */
        private SavedState(Parcelable superState, int year, int month) {
            super(superState);
            mYear = year;
            mMonth = month;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            mYear = in.readInt();
            mMonth = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The write order must match the read order in the Parcel constructor.
            dest.writeInt(mYear);
            dest.writeInt(mMonth);
        }

        @SuppressWarnings("all")
        // suppress unused and hiding
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
