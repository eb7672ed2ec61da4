/*
 * Edits a task's pain score, an integer kept in mCurrentProgress and shown through a seek bar, a
 * numeric label, a colored description and a row of six face buttons for the even values 0 to 10.
 * The seek bar listener and every button go through setProgress, which refreshes all views and
 * calls notifyDataChanged only when the value changes. The starting value comes from saved state
 * first, then from the task's stored data, and is otherwise 0. getData turns the value back into a
 * decimal string.
 */
package co.dorsania.patientio.fragment.task;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.util.ColorStateListUtils;
import co.dorsania.patientio.util.DrawableUtils;

public class TaskEditDataPainFragment extends TaskEditDataFragment {

    /**
     * Bundle key under which onSaveInstanceState stores the current value, so an unsaved edit
     * survives recreation.
     */
    private static final String STATE_PROGRESS = "STATE_PROGRESS";

    private SeekBar mSeekBar;

    /**
     * Single source for the selected value; updateViewsForProgress redraws every view from it.
     */
    private int mCurrentProgress;

    private TextView mDataTextView;
    private TextView mMinValueTextView;
    private TextView mMaxValueTextView;
    private TextView mPainDescTv;

    private LinearLayout mButtonContainer;

    @Override
    public void onCreateTaskSpecificView(final Task task, final LayoutInflater inflater, final ViewGroup container,
                                         Bundle savedInstance) {

        // Saved state takes priority over task data so an edit in progress is not lost; parseInt
        // throws NumberFormatException if the task data is not a plain integer.
        if (savedInstance != null) {
            mCurrentProgress = savedInstance.getInt(STATE_PROGRESS, mCurrentProgress);
        } else if (!TextUtils.isEmpty(task.getData())) {
            mCurrentProgress = Integer.parseInt(task.getData());
        } else {
            mCurrentProgress = 0;
        }

        // With attachToRoot true, inflate returns the container, so the lookups below search
        // within it.
        View view = inflater.inflate(R.layout.fragment_task_details_pain_scale, container, true);
        mDataTextView = (TextView) view.findViewById(R.id.task_details_value_textview);
        mMinValueTextView = (TextView) view.findViewById(R.id.task_details_min_value);
        mMaxValueTextView = (TextView) view.findViewById(R.id.task_details_max_value);
        mSeekBar = (SeekBar) view.findViewById(R.id.task_details_seek_bar);
        mPainDescTv = (TextView) view.findViewById(R.id.pain_description_tv);
        mButtonContainer = (LinearLayout) view.findViewById(R.id.button_container);

        // Wrap content with an equal weight of 1 spreads the six buttons evenly across the
        // container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.weight = 1.0f;

        mButtonContainer.addView(generatePainScaleButton(0, R.drawable.pain_face_0), params);
        mButtonContainer.addView(generatePainScaleButton(2, R.drawable.pain_face_2), params);
        mButtonContainer.addView(generatePainScaleButton(4, R.drawable.pain_face_4), params);
        mButtonContainer.addView(generatePainScaleButton(6, R.drawable.pain_face_6), params);
        mButtonContainer.addView(generatePainScaleButton(8, R.drawable.pain_face_8), params);
        mButtonContainer.addView(generatePainScaleButton(10, R.drawable.pain_face_10), params);

        mMinValueTextView.setText("0");
        // The max label is read from the seek bar's configured maximum rather than from a
        // constant.
        mMaxValueTextView.setText("" + mSeekBar.getMax());
        // The listener is attached before updateViewsForProgress, so the seek bar update there
        // calls back into setProgress, where the equality guard stops it.
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        updateViewsForProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PROGRESS, mCurrentProgress);
    }

    private View generatePainScaleButton(int painValue, int drawableResId) {
        int defaultColor = ContextCompat.getColor(getActivity(), R.color.medium_grey);
        // Each button is drawn grey by default and switches to its pain band color when pressed.
        int altColor = getColorForPainValue(painValue);

        TextView tv = new TextView(getActivity());
        Drawable drawable = DrawableUtils.buildPressableColorMaskDrawable(getActivity(), drawableResId, defaultColor,
                altColor);
        ColorStateList colors = ColorStateListUtils.buildPressableColorStateList(defaultColor, altColor);

        tv.setTextColor(colors);
        tv.setText("" + painValue);
        tv.setGravity(Gravity.CENTER);
        // A tap jumps straight to this button's value through the same path as the seek bar.
        tv.setOnClickListener((view) -> {
            setProgress(painValue);
        });
        setTopDrawable(tv, drawable);

        return tv;
    }

    /**
     * The bands are below 3 low, 3 to 7 medium, and 8 or above high; for example, 5 gives medium
     * and 8 gives high.
     */
    private int getColorForPainValue(int painValue) {
        return painValue < 3 ? getResources().getColor(R.color.pain_scale_low) :
                painValue < 8 ? getResources().getColor(R.color.pain_scale_medium) :
                        getResources().getColor(R.color.pain_scale_high);
    }

    /**
     * The thresholds differ from the resource suffixes: 5 to 7 uses Text_6, 3 to 4 uses Text_4 and
     * 1 to 2 uses Text_2; for example, 7 gives Text_6.
     */
    private CharSequence getPainDescriptionForPainValue(int painValue) {
        return painValue >= 10 ? getString(R.string.S_Pain_Scale_Text_10) :
                painValue >= 8 ? getString(R.string.S_Pain_Scale_Text_8) :
                        painValue >= 5 ? getString(R.string.S_Pain_Scale_Text_6) :
                                painValue >= 3 ? getString(R.string.S_Pain_Scale_Text_4) :
                                        painValue >= 1 ? getString(R.string.S_Pain_Scale_Text_2) :
                                                getString(R.string.S_Pain_Scale_Text_0);
    }

    private void setTopDrawable(TextView tv, Drawable drawable) {
        tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    private void setProgress(int progress) {
        // This guard skips redundant notifications and ends the round trip when
        // updateViewsForProgress sets the seek bar and its listener fires with the same value.
        if (mCurrentProgress != progress) {
            mCurrentProgress = progress;
            updateViewsForProgress();
            notifyDataChanged();
        }
    }

    private void updateViewsForProgress() {
        mSeekBar.setProgress(mCurrentProgress);
        mDataTextView.setText(getData());
        mPainDescTv.setTextColor(getColorForPainValue(mCurrentProgress));
        mPainDescTv.setText(getPainDescriptionForPainValue(mCurrentProgress));
    }

    @Override
    public boolean hasValidData() {
        return true;
    }

    @Override
    public String getData() {
        // A negative value yields null; zero yields "0".
        return mCurrentProgress >= 0 ? "" + mCurrentProgress : null;
    }

    /**
     * fromUser is ignored, so changes made in code also go through setProgress; its guard keeps
     * them from looping.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setProgress(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
