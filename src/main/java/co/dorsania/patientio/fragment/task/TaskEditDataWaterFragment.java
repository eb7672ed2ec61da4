/*
 * Records water drunk toward a goal in ounces or milliliters, using four fixed-increment buttons
 * and a seek bar that snaps to a step size. mCurrentProgress is the single value behind the
 * display: buttons add fixed amounts capped at the goal, and drags are rounded down to a multiple
 * of mStepValue. Both routes refresh the seek bar and readout and then notify the parent. Goal,
 * progress, step and unit come from the task on first creation and from the bundle after
 * recreation. With no positive goal the seek bar is hidden and progress has no cap.
 */
package co.dorsania.patientio.fragment.task;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.util.ColorStateListUtils;
import co.dorsania.patientio.util.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TaskEditDataWaterFragment extends TaskEditDataFragment {

    private static final String STATE_GOAL_NUMBER = "STATE_GOAL_NUMBER";
    private static final String STATE_PROGRESS    = "STATE_PROGRESS";
    private static final String STATE_STEP_VALUE = "STATE_STEP_VALUE";
    private static final String STATE_USE_ML = "STATE_USE_ML";

    private TextView mWaterButton1;
    private TextView mWaterButton2;
    private TextView mWaterButton3;
    private TextView mWaterButton4;
    private SeekBar  mSeekBar;
    private TextView mMinValueTextView;
    private TextView mMaxValueTextView;
    private TextView mDataTextView;
    private TextView mDataUnitTextView;
    /**
     * Goal amount from the task; zero or less means no upper limit.
     */
    private double   mGoalNumber;
    /**
     * Snapping size for seek bar drags; it stays 0 when no candidate fits, and drags are then used
     * as is.
     */
    private int      mStepValue;
    private int      mCurrentProgress;
    private boolean  mUseMl = false;

    @Override
    public void onCreateTaskSpecificView(Task task, LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        if(savedInstance == null) {
            mGoalNumber = task.getGoalNumber();
            mUseMl = task.getMeasurementUnit() == Task.MeasurementUnit.WATER_MILLILITERS;
            if(!TextUtils.isEmpty(task.getData())) {
                // Stored data is a plain integer string; any other non-empty text makes parseInt
                // throw NumberFormatException.
                mCurrentProgress = Integer.parseInt(task.getData());
            } else {
                mCurrentProgress = 0;
            }

            // try to find a decent step value with what we know
            int[] possibleStepValues = {250, 100, 50, 8, 6, 5, 4, 3, 2, 1};
            // Takes the first candidate, largest first, that is strictly below the goal and
            // divides it evenly. Goal 64 skips 250, 100 and 50 and picks 8; goal 2000 picks 250; a
            // goal of 1 or less matches none.
            for(int stepValue : possibleStepValues) {
                if(mGoalNumber > stepValue && (mGoalNumber % stepValue) == 0) {
                    mStepValue = stepValue;
                    break;
                }
            }
        } else {
            // restore state
            mGoalNumber = savedInstance.getDouble(STATE_GOAL_NUMBER, mGoalNumber);
            mCurrentProgress = savedInstance.getInt(STATE_PROGRESS, mCurrentProgress);
            mStepValue = savedInstance.getInt(STATE_STEP_VALUE, mStepValue);
            mUseMl = savedInstance.getBoolean(STATE_USE_ML, mUseMl);
        }

        View v = inflater.inflate(R.layout.fragment_task_details_water_logger, container, true);
        mDataTextView              = (TextView) v.findViewById(R.id.task_details_water_drunk_text_view);
        mDataUnitTextView          = (TextView) v.findViewById(R.id.task_details_units_text);
        mMinValueTextView          = (TextView) v.findViewById(R.id.task_details_water_min_value);
        mMaxValueTextView          = (TextView) v.findViewById(R.id.task_details_water_max_value);
        mSeekBar                   = (SeekBar) v.findViewById(R.id.task_details_water_seek_bar);
        mWaterButton1              = (TextView) v.findViewById(R.id.task_details_water_button_1);
        mWaterButton2              = (TextView) v.findViewById(R.id.task_details_water_button_2);
        mWaterButton3              = (TextView) v.findViewById(R.id.task_details_water_button_3);
        mWaterButton4              = (TextView) v.findViewById(R.id.task_details_water_button_4);

        // set up buttons
        int buttonBaseColor = getResources().getColor(R.color.medium_grey);
        int buttonAltColor = getResources().getColor(R.color.blue);
        List<TextView> waterButtons = new ArrayList<>();
        waterButtons.add(mWaterButton1);
        waterButtons.add(mWaterButton2);
        waterButtons.add(mWaterButton3);
        waterButtons.add(mWaterButton4);

        // Buttons, drawables and increments are matched by index; in milliliters the same cup
        // images are reused with 250, 350, 500 and 1000.
        int[] buttonDrawableResIds = { R.drawable.water_8oz, R.drawable.water_12oz, R.drawable.water_16oz, R.drawable.water_32oz };

        int[] incrValues = mUseMl ? new int[]{250, 350, 500, 1000} : new int[]{8, 12, 16, 32};

        if(mUseMl) {
            mDataUnitTextView.setText(R.string.S_units_label_milliliters);
        } else {
            mDataUnitTextView.setText(R.string.S_units_label_ounces);
        }

        for(int i = 0; i < waterButtons.size(); i++) {
            TextView waterBtn = waterButtons.get(i);
            // Text and top icon share the base color and the pressed color.
            waterBtn.setTextColor(ColorStateListUtils.buildPressableColorStateList(buttonBaseColor, buttonAltColor));
            waterBtn.setOnClickListener(new WaterButtonIncrementClickListener(incrValues[i]));

            if(mUseMl) {
                waterBtn.setText(getResources().getQuantityString(R.plurals.water_ml, incrValues[i], incrValues[i]));
            } else {
                waterBtn.setText(getResources().getQuantityString(R.plurals.water_oz, incrValues[i], incrValues[i]));
            }

            setTopDrawable(waterBtn, DrawableUtils.buildPressableColorMaskDrawable(getActivity(), buttonDrawableResIds[i], buttonBaseColor, buttonAltColor));
        }

        // set up our seekbar
        if(mGoalNumber > 0) {
            // The goal, rounded to an int, becomes the max, so progress maps one-to-one to units;
            // for example 64.4 gives 64.
            mSeekBar.setMax((int)Math.round(mGoalNumber));
        } else {
            // no upper limit
            mMinValueTextView.setVisibility(View.GONE);
            mMaxValueTextView.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.INVISIBLE);
            // we don't really have an upper limit
            mSeekBar.setMax(Integer.MAX_VALUE);
        }

        // set our labels
        int labelId = (mUseMl) ? R.plurals.water_ml : R.plurals.water_oz;
        mMinValueTextView.setText(getResources().getQuantityString(labelId, 0, 0));
        mMaxValueTextView.setText(getResources().getQuantityString(labelId, mSeekBar.getMax(), mSeekBar.getMax()));

        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

        // Pushes the initial or restored progress into the seek bar and the readout.
        updateViewsForProgress();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // set up some state
        outState.putDouble(STATE_GOAL_NUMBER, mGoalNumber);
        outState.putInt(STATE_PROGRESS, mCurrentProgress);
        outState.putInt(STATE_STEP_VALUE, mStepValue);
        outState.putBoolean(STATE_USE_ML, mUseMl);
    }

    // region helpers

    private void setTopDrawable(TextView tv, Drawable d) {
        tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    }

    private void incrementSeekBarBy(int newValue) {
        // With a goal, totals are capped at the rounded goal: goal 64, progress 60, plus 8 gives
        // 64. Without a goal there is no cap. An unchanged total, such as when already at the
        // goal, does nothing.
        int newProgress = (mGoalNumber > 0) ? Math.min((int) Math.round(mGoalNumber), mCurrentProgress + newValue) : mCurrentProgress + newValue;
        if(newProgress != mCurrentProgress) {
            mCurrentProgress = newProgress;
            updateViewsForProgress();
            notifyDataChanged();
        }
    }

    private void updateViewsForProgress() {
        // When the listener is called for this change the progress equals mCurrentProgress, so it
        // does nothing and no second notify happens.
        mSeekBar.setProgress(mCurrentProgress);
        mDataTextView.setText(getData());
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            if(mCurrentProgress != progress) {
                // round the value down to a multiple of the step value
                if(mStepValue < 1) {
                    // With no usable step, the dragged value is used as is.
                    mCurrentProgress = progress;
                }
                else {
                    // Integer division rounds down: step 8 and a dragged value of 61 give 56.
                    mCurrentProgress = (progress / mStepValue) * mStepValue;
                }
                updateViewsForProgress();
                notifyDataChanged();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public Task.State getTaskState() {
        // Only a value above zero and below the goal is IN_PROGRESS here; zero, a reached goal, no
        // goal or a parse failure leave the decision to the parent class.
        if(mGoalNumber > 0 && !TextUtils.isEmpty(getData())) {
            try {
                double mValueOne = Double.valueOf(getData());
                if(mValueOne < mGoalNumber && mValueOne > 0) {
                    return Task.State.IN_PROGRESS;
                }
            } catch (Exception ex) {
                Timber.e(ex, "Couldn't determine task state with goal");
            }
        }

        return super.getTaskState();
    }

    @Override
    public boolean hasValidData() {
        // Zero counts as no data, even though getData then returns "0".
        return mCurrentProgress > 0;
    }

    @Override
    public String getData() {
        // The value as a decimal string, for example "24"; null only for negative progress.
        return mCurrentProgress >= 0 ? ""+mCurrentProgress : null;
    }

    /**
     * Each listener holds one fixed increment, set when the buttons are built.
     */
    private class WaterButtonIncrementClickListener implements View.OnClickListener {

        private int mIncrement;

        public WaterButtonIncrementClickListener(int increment) {
            mIncrement = increment;
        }

        @Override
        public void onClick(View v) {
            incrementSeekBarBy(mIncrement);
        }
    }

    // endregion

}
