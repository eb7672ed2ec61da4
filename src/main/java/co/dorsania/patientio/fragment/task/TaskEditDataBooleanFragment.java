/*
 * Task editor for a yes/no task. A tap on the subtitle or on the image toggles a selected flag,
 * redraws the image in blue or grey, and reports the change through notifyDataChanged. The flag
 * starts from saved state, or otherwise from whether the task already has data, and
 * onSaveInstanceState stores it again. getData gives "1" when the flag is set and null when it is
 * not, and hasValidData is true only when it is set.
 */
package co.dorsania.patientio.fragment.task;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.widget.CircleImageViewLoader;
import co.dorsania.patientio.widget.PressableColorableDrawable;

public class TaskEditDataBooleanFragment extends TaskEditDataFragment {

    private static final String STATE_SELECTED = "STATE_SELECTED";

    private TextView mTapToCompleteTextView;
    private CircleImageViewLoader mTapToCompleteImageView;

    private Drawable mUnselectedDrawable;
    private Drawable mSelectedDrawable;

    private boolean mSelected;

    private int mDefaultColor;
    private int mSelectedColor;

    @Override
    public void onCreateTaskSpecificView(Task task, LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole container.
        View view = inflater.inflate(R.layout.fragment_task_details_boolean, container, true);
        mTapToCompleteTextView = ButterKnife.findById(view, R.id.task_subtitle_tv);
        mTapToCompleteImageView = ButterKnife.findById(view, R.id.tap_to_complete_image_view);

        mDefaultColor = getResources().getColor(R.color.medium_grey);
        mSelectedColor = getResources().getColor(R.color.blue);

        if (savedInstance != null) {
            // If the key is missing, the current field value is kept; on a fresh instance that is
            // false.
            mSelected = savedInstance.getBoolean(STATE_SELECTED, mSelected);
        } else {
            // Any non-empty stored data counts as selected, not only "1".
            mSelected = !TextUtils.isEmpty(task.getData());
        }

        setUpTaskTitleSubtitle(view, task);

        mTapToCompleteTextView.setOnClickListener((v) -> toggleCheckmark());

        mTapToCompleteImageView.setOnClickListener((v) -> toggleCheckmark());

        updateViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SELECTED, mSelected);
    }

    private void toggleCheckmark() {
        mSelected = !mSelected;
        updateViews();
        notifyDataChanged();
    }

    private void updateViews() {
        if (mSelected) {
            // Each state's drawable is built only the first time that state is shown, and reused
            // after that. The pressed color keeps the RGB values and scales alpha to 60%: an alpha
            // of 255 becomes (int) 153.0 = 153.
            if (mSelectedDrawable == null) {
                int pressedColor = Color.argb((int)(Color.alpha(mSelectedColor) * 0.6f), Color.red(mSelectedColor), Color.green(mSelectedColor), Color.blue(mSelectedColor));
                Drawable baseDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.data_boolean);
                mSelectedDrawable = new PressableColorableDrawable(baseDrawable, mSelectedColor, pressedColor);
            }
            mTapToCompleteImageView.setImageDrawable(mSelectedDrawable);
        } else {
            if (mUnselectedDrawable == null) {
                int pressedColor = Color.argb((int)(Color.alpha(mDefaultColor) * 0.6f), Color.red(mDefaultColor), Color.green(mDefaultColor), Color.blue(mDefaultColor));
                Drawable baseDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.data_boolean);
                mUnselectedDrawable = new PressableColorableDrawable(baseDrawable, mDefaultColor, pressedColor);
            }
            mTapToCompleteImageView.setImageDrawable(mUnselectedDrawable);
        }
    }

    @Override
    public boolean hasValidData() {
        return mSelected;
    }

    @Override
    public String getData() {
        return mSelected ? "1" : null;
    }
}
