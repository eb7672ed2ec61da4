/*
 * Shows a 0–10 score picker as a row of eleven round number buttons in a FlowLayout, with a legend
 * label and icon at each end. The chosen score lives in mCurrentProgress, which is both the score
 * and the index into mButtons, with -1 meaning nothing is chosen. It is seeded from saved state,
 * else from the task's stored data, and is written back in onSaveInstanceState. Each click updates
 * the selection and calls notifyDataChanged, and hasValidData and getData read the same field.
 */
package co.dorsania.patientio.fragment.task;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.util.ColorStateListUtils;
import co.dorsania.patientio.util.DrawableUtils;
import co.dorsania.patientio.widget.FlowLayout;

import java.util.ArrayList;

/**
 * Picker fragment for a single 0–10 score, backed by the mCurrentProgress field.
 */
public class TaskEditDataNetPromoterScoreFragment extends TaskEditDataFragment {
	private static final String STATE_PROGRESS = "STATE_PROGRESS";

	private FlowLayout mButtonContainer;
	private RelativeLayout mLegendContainer;

	/**
	 * Buttons are added in score order, so a button's index here equals the number it shows.
	 */
	private ArrayList<Button> mButtons = new ArrayList<>();

	/**
	 * Holds -1 for no selection, otherwise 0 to 10.
	 */
	private int mCurrentProgress;

	@Override
	public void onCreateTaskSpecificView(Task task, LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

		if (savedInstance != null) {
			// Saved state wins over the task data, so a rotation keeps an unsaved choice.
			mCurrentProgress = savedInstance.getInt(STATE_PROGRESS, mCurrentProgress);
		} else if (!TextUtils.isEmpty(task.getData())){
			// Throws NumberFormatException on non-integer data. The value must also be 0 to 10,
			// because it is later used as an index into mButtons.
			mCurrentProgress = Integer.parseInt(task.getData());
		} else {
			//Lets make it default to unselected
			mCurrentProgress = -1;
		}

		View view = inflater.inflate(R.layout.fragment_task_details_net_promoter_score, container, true);
		mButtonContainer = (FlowLayout) view.findViewById(R.id.button_container);
		mLegendContainer = (RelativeLayout) view.findViewById(R.id.legend_container);

		int circleDiameter = getResources().getDimensionPixelSize(R.dimen.circleDiameter);
		int unselectedColor = ContextCompat.getColor(getContext(), R.color.background);
		// Both colours feed a selectable drawable, so a button's look follows its selected state.
		int selectedColor = ((Branding) Core.settings().getLastSeenBranding().get()).getColor("PRIMARY");
		int unselectedTextColor = ContextCompat.getColor(getContext(), R.color.primary_text_light);
		int selectedTextColor = ContextCompat.getColor(getContext(), R.color.primary_text_dark);

		// Emptied first so that a rebuilt view does not leave stale buttons ahead of the new ones
		// and shift the index-to-score mapping.
		mButtons.clear();
		for (int i = 0; i <= 10; i++) {
			Button btn = new Button(getContext());

			Drawable pressed = DrawableUtils.buildOvalColorDrawable(circleDiameter, circleDiameter, 0, unselectedColor);
			Drawable normal = DrawableUtils.buildOvalColorDrawable(circleDiameter, circleDiameter, 0, selectedColor);
			Drawable background = DrawableUtils.buildSelectableDrawable(pressed, normal);
			btn.setBackground(background);
			btn.setText(Integer.toString(i));
			btn.setTextSize(12);
			//Use this to make all numbers take the same minimum size
			Paint p = btn.getPaint();
			int length =(int)p.measureText(btn.getText().toString());

			FlowLayout.LayoutParams flowLayoutParams = new FlowLayout.LayoutParams(circleDiameter, circleDiameter, 20, 20);
			btn.setLayoutParams(flowLayoutParams);

			btn.setMinWidth(circleDiameter);
			btn.setMinHeight(circleDiameter);
			// Left padding plus left gravity centre the text by hand. For example, a 40 px circle
			// with 14 px of text gives 20 − 7 = 13 px.
			btn.setPadding(circleDiameter/2 - length/2, 0, 0, 0);
			btn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			btn.getLayoutParams().width = circleDiameter;
			btn.getLayoutParams().height = circleDiameter;
			ColorStateList colorStateList = ColorStateListUtils.buildSelectableColorStateList(unselectedTextColor, selectedTextColor);
			btn.setTextColor(colorStateList);

			mButtonContainer.addView(btn);
			mButtons.add(btn);
			btn.setOnClickListener(view1 -> {
				// Re-clicking the chosen button first marks it selected here, then clears it just
				// below, because it is also the previous selection.
				view1.setSelected(true);

                if (mCurrentProgress != -1) {
                    // Clears the earlier choice; for example, with 3 chosen and 5 clicked, button
                    // 3 is cleared and the score becomes 5.
                    mButtons.get(mCurrentProgress).setSelected(false);
                }

                if(mButtons.indexOf(view1) == mCurrentProgress){
                    //Deselect if reclicking
                    mCurrentProgress = -1;
                } else {
                    mCurrentProgress = mButtons.indexOf(view1);
                }

                notifyDataChanged();
            });
		}

		if (mCurrentProgress != -1){
			// Restores the highlight for a score loaded from saved state or task data, since new
			// buttons start unselected.
			mButtons.get(mCurrentProgress).setSelected(true);
		}

		RelativeLayout.LayoutParams leftSideLegendLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		leftSideLegendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		mLegendContainer.addView(generateTextViewButton(R.string.S_Least_Likely, R.drawable.ico_sad_face), leftSideLegendLayoutParams);

		RelativeLayout.LayoutParams rightSideLegendLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rightSideLegendLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mLegendContainer.addView(generateTextViewButton(R.string.S_Most_Likely, R.drawable.ico_happy_face), rightSideLegendLayoutParams);

		setUpTaskTitleSubtitle(view, task);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(STATE_PROGRESS, mCurrentProgress);
	}

	/**
	 * Builds a legend label with its icon drawn above the text, tinted with the branding primary
	 * colour for both states.
	 */
	private View generateTextViewButton(@StringRes int text, @DrawableRes int icon){
        @ColorInt
        int unselectedColor = ((Branding) Core.settings().getLastSeenBranding().get()).getColor("PRIMARY");

		TextView tvButton = new TextView(getActivity());
		Drawable drawable = DrawableUtils.buildPressableColorMaskDrawable(getActivity(), icon, unselectedColor, unselectedColor);
		tvButton.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_light));
        tvButton.setText(getString(text));
		tvButton.setGravity(Gravity.CENTER);
		setTopDrawable(tvButton, drawable);

		return tvButton;
	}

	/**
	 * Simple method to position the icon at the top of the textview
	 */
	private void setTopDrawable(TextView textView, Drawable drawable){
		textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable,null, null);
	}



	@Override
	public boolean hasValidData() {
		// Any choice from 0 to 10 counts as valid; only -1 does not.
		return mCurrentProgress >= 0;
	}

	/**
	 * Returns data from task as a string
	 *
	 * @return the selected score, or null if nothing is selected
	 */
	@Override
	public String getData() {
		String returnData = null;

		if (mCurrentProgress >= 0) {
			returnData = mCurrentProgress + "";
		}

		return returnData;
	}

}
