/*
 * Collects a numeric reading in one entry field, or two for millimetres of mercury, where the two
 * parts are stored as "first/second". The entered strings are kept in mValueOne and mValueTwo,
 * seeded from saved state or the task's data. Text watchers attached in onResume and removed in
 * onPause normalise each edit and call notifyDataChanged. hasValidData, getData and getTaskState
 * read those fields. getTaskState also compares the reading with an optional goal number,
 * reporting IN_PROGRESS while the reading is above zero and below the goal.
 */
package co.dorsania.patientio.fragment.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.util.StringUtils;
import co.dorsania.patientio.util.TextWatcherShort;
import co.dorsania.patientio.widget.NumericEntryView;

import timber.log.Timber;

/**
 * Fragment for entering a reading, with the entry style chosen by the task's measurement unit.
 */
public class TaskEditDataNumericFragment extends TaskEditDataFragment {
    private static final String STATE_VALUE_ONE = "STATE_VALUE_ONE";
    private static final String STATE_VALUE_TWO = "STATE_VALUE_TWO";
    private static final String STATE_GOAL_NUMBER = "STATE_GOAL_NUMBER";

    private ViewGroup mEntryContainer;
    private NumericEntryView mEntryOne;
    private NumericEntryView mEntryTwo;
    private String mValueOne;
    private String mValueTwo;
    /**
     * -1 means no goal. Only a positive goal is kept or saved, and getTaskState ignores anything
     * at or below zero.
     */
    private double mGoalNumber = -1.0;

    private Task.MeasurementUnit mMeasurementUnit;

    @Override
    public void onCreateTaskSpecificView(Task task, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMeasurementUnit = task.getMeasurementUnit();

        if (savedInstanceState != null) {
            mValueOne = savedInstanceState.getString(STATE_VALUE_ONE, mValueOne);
            mValueTwo = savedInstanceState.getString(STATE_VALUE_TWO, mValueTwo);

            // The goal is only written when positive, so a missing key leaves the -1 default in
            // place.
            if(savedInstanceState.containsKey(STATE_GOAL_NUMBER)){
                mGoalNumber = savedInstanceState.getDouble(STATE_GOAL_NUMBER);
            }
        } else {
            String data = task.getData();
            mValueOne = data;

            if(task.getGoalNumber() > 0){
                mGoalNumber = task.getGoalNumber();
            }

            // A two-part reading needs at least three characters, as in "1/2". For data such as
            // "120/80" the parts become "120" and "80".
            if (data != null && data.length() >= 3 && mMeasurementUnit != null && mMeasurementUnit == Task.MeasurementUnit.MILLIMETER_MERCURY) {
                String[] components = data.split("/");
                // If the data does not split into exactly two parts, the whole string stays in
                // mValueOne.
                if (components.length == 2) {
                    mValueOne = components[0];
                    mValueTwo = components[1];
                }
            }
        }

        View view = inflater.inflate(R.layout.fragment_task_details_numeric, container, true);
        mEntryContainer = (ViewGroup) view.findViewById(R.id.entry_container);

        int numericEntryOne = R.style.NumericEntryView;
        // Zero means no second field. Only MILLIMETER_MERCURY sets it, and the INTEGER case and
        // any unit without a case keep the plain NumericEntryView style.
        int numericEntryTwo = 0;
        if (mMeasurementUnit != null) {
            switch (mMeasurementUnit) {
                case POUNDS:
                    numericEntryOne = R.style.NumericEntryView_Weight_Pounds;
                    break;
                case KILOGRAMS:
                    numericEntryOne = R.style.NumericEntryView_Weight_Kilograms;
                    break;
                case CENTIMETERS:
                    numericEntryOne = R.style.NumericEntryView_Distance_Centimeters;
                    break;
                case INCHES:
                    numericEntryOne = R.style.NumericEntryView_Distance_Inches;
                    break;
                case FEET:
                    numericEntryOne = R.style.NumericEntryView_Distance_Feet;
                    break;
                case MILES:
                    numericEntryOne = R.style.NumericEntryView_Distance_Miles;
                    break;
                case KILOMETERS:
                    numericEntryOne = R.style.NumericEntryView_Distance_Kilometers;
                    break;
                case STEPS:
                    numericEntryOne = R.style.NumericEntryView_Distance_Steps;
                    break;
                case HOURS:
                    numericEntryOne = R.style.NumericEntryView_Time_Hours;
                    break;
                case BEATS_PER_MINUTE:
                    numericEntryOne = R.style.NumericEntryView_BeatsPerMinute;
                    break;
                case MILLIGRAMS_PER_DECILITRE:
                    numericEntryOne = R.style.NumericEntryView_MilligramsPerDecilitre;
                    break;
                case DEGREES_CELSIUS:
                    numericEntryOne = R.style.NumericEntryView_Temp_Celsius;
                    break;
                case DEGREES_FAHRENHEIT:
                    numericEntryOne = R.style.NumericEntryView_Temp_Fahrenheit;
                    break;
                case OXYGEN_SATURATION:
                    numericEntryOne = R.style.NumericEntryView_OxygenSaturation;
                    break;
                case MILLIMETER_MERCURY:
                    numericEntryOne = R.style.NumericEntryView_MillimeterMercury_SystemicPressure;
                    numericEntryTwo = R.style.NumericEntryView_MillimeterMercury_DiastolicPressure;
                    break;
                case DECIMAL:
                    numericEntryOne = R.style.NumericEntryView_Decimal;
                    break;
                case INTEGER:
                    numericEntryOne = R.style.NumericEntryView;
                    break;
            }
        }

        mEntryOne = new NumericEntryView(getActivity(), null, numericEntryOne);
        mEntryOne.setId(R.id.number_entry_one);
        mEntryContainer.addView(mEntryOne);

        if (numericEntryTwo != 0) {
            mEntryTwo = new NumericEntryView(getActivity(), null, numericEntryTwo);
            mEntryTwo.setId(R.id.number_entry_two);
            mEntryContainer.addView(mEntryTwo);
        }

        if (mEntryTwo != null) {
            // With two fields, the keyboard action on the first moves focus to the second, and
            // only the last field gets the done action.
            mEntryOne.getBrandingEditText().setImeOptions(mEntryOne.getBrandingEditText().getImeOptions()|EditorInfo.IME_ACTION_NEXT);
            mEntryOne.getBrandingEditText().setNextFocusForwardId(R.id.number_entry_two);

            setUpBrandingEditTextForDone(mEntryTwo.getBrandingEditText());
        } else {
            setUpBrandingEditTextForDone(mEntryOne.getBrandingEditText());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The text is filled in before the watchers are attached, so restoring a value does not
        // fire notifyDataChanged or re-normalise it.
        mEntryOne.setText(mValueOne);
        mEntryOne.getBrandingEditText().addTextChangedListener(mEntryOneWatcher);

        if (mEntryTwo != null) {
            mEntryTwo.setText(mValueTwo);
            mEntryTwo.getBrandingEditText().addTextChangedListener(mEntryTwoWatcher);
        }

        if (getActivity() != null && mEntryOne.getBrandingEditText() != null) {
            // The keyboard is opened after a configured delay. Activity and view are checked again
            // inside the callback, since the fragment may have been detached while it waited.
            mEntryOne.getBrandingEditText().postDelayed(() -> {
                if (getActivity() != null && getActivity().getResources() != null && mEntryOne.getBrandingEditText() != null) {
                    mEntryOne.getBrandingEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(mEntryOne.getBrandingEditText(), 0);
                    }
                }
            }, getActivity().getResources().getInteger(R.integer.openKeyboardDelay));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the watchers here pairs with adding them in onResume, so a pause and resume
        // cycle never attaches the same watcher twice.
        mEntryOne.getBrandingEditText().removeTextChangedListener(mEntryOneWatcher);

        if (mEntryTwo != null) {
            mEntryTwo.getBrandingEditText().removeTextChangedListener(mEntryTwoWatcher);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_VALUE_ONE, mValueOne);
        outState.putString(STATE_VALUE_TWO, mValueTwo);

        if(mGoalNumber > 0){
            outState.putDouble(STATE_GOAL_NUMBER, mGoalNumber);
        }
    }

    private TextWatcherShort mEntryOneWatcher = new TextWatcherShort() {
        @Override
        public void onTextUpdate(String text) {
            // Each edit is normalised before being stored. For example, "12." becomes "12", ".5"
            // becomes "0.5", and "." becomes null.
            mValueOne = getValueFromString(text);
            notifyDataChanged();
        }
    };

    private TextWatcherShort mEntryTwoWatcher = new TextWatcherShort() {
        @Override
        public void onTextUpdate(String text) {
            mValueTwo = getValueFromString(text);
            notifyDataChanged();
        }
    };

    /**
     * Returns the entered value with trailing dots removed and a leading zero
     * added before a leading dot, or null if nothing is left
     */
    private String getValueFromString(String value) {
        String retStr = null;
        if (!TextUtils.isEmpty(value)) {
            retStr = StringUtils.stripEnd(value, ".");
            if (retStr.startsWith(".")) {
                retStr = "0" + value;
            }
            if (TextUtils.isEmpty(retStr)) {
                retStr = null;
            }
        }

        return retStr;
    }

    @Override
    public boolean hasValidData() {
        boolean hasValid = true;

        // A missing first value always fails. For millimetres of mercury the second value is
        // required as well.
        if (TextUtils.isEmpty(mValueOne)) {
            hasValid = false;
        } else if (mMeasurementUnit == Task.MeasurementUnit.MILLIMETER_MERCURY) {
            hasValid = !TextUtils.isEmpty(mValueTwo);
        }

        return hasValid;
    }

    /**
     * Returns data from task as a string
     *
     * @return the entered value, or null if nothing was entered
     */
    @Override
    public String getData() {
        // When only one part is set, the first value is returned as it is, which may be null.
        String retStr = mValueOne;

        if (!TextUtils.isEmpty(mValueOne) && !TextUtils.isEmpty(mValueTwo)) {
            retStr = mValueOne + "/" + mValueTwo;
        }

        return retStr;
    }

    @Override
    public Task.State getTaskState() {
        // Only a positive goal and non-empty data are checked against the goal; every other case
        // falls through to the parent state.
        if(mGoalNumber > 0 && !TextUtils.isEmpty(getData())){
            try{
                // A two-part reading such as "120/80" cannot be parsed here. The exception is
                // logged and the parent state is returned.
                double dataNumber = Double.valueOf(getData());
                // For example, with a goal of 10000 a reading of 4000 is IN_PROGRESS, while 0 or
                // 12000 falls through to the parent state.
                if(dataNumber < mGoalNumber && dataNumber > 0){
                    return Task.State.IN_PROGRESS;
                }
            } catch (Exception ex){
                Timber.e(ex, "Couldn't determine task state with goal");
            }
        }

        return super.getTaskState();
    }
}
