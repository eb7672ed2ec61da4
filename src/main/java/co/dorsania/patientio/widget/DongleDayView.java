/*
 * Draws one day cell: a short label above a star whose fill shows a completion fraction. Every
 * setter stores its value and calls bindView, which rebuilds the label text, the colours and the
 * star fill from the current fields. The label reads as the "today" string, a one-letter day name,
 * or a month and day, depending on the date and the mUseDayNames flag.
 */
package co.dorsania.patientio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorsania.patientio.R;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class DongleDayView extends LinearLayout {

    private TextView mDayTextView;
    private DongleStarView mIconView;
    private LocalDate mLocalDate;
    private float mPercentageComplete;
    private boolean mUseDayNames = false;
    private boolean mSelected = false;
    private int mAccentColor = Color.WHITE;

    public DongleDayView(Context context) {
        super(context);
        init(context, null);
    }

    public DongleDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DongleDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_dongle_day, this, true);

        mDayTextView = (TextView) view.findViewById(R.id.day_title);
        mIconView = (DongleStarView) view.findViewById(R.id.day_icon);
    }

    private void bindView() {
        if (mLocalDate != null) {
            // Today wins over both label styles, whatever mUseDayNames says.
            if (mLocalDate.equals(LocalDate.now())) {
                mDayTextView.setText(R.string.S_Today);
            } else if (mUseDayNames) {
                // "EE" gives the short day name in the default locale, and only its first letter
                // is kept, so a name such as "Mon" shows as "M".
                mDayTextView.setText(mLocalDate.toString("EE").substring(0, 1));
            } else {
                mDayTextView.setText(DateTimeFormat.forPattern("MMM dd").print(mLocalDate));
            }
            // Colour precedence: a selected day uses the accent colour for text and star;
            // otherwise future days are greyed, and today and past days use the normal text and
            // star colours.
            if (mSelected) {
                mDayTextView.setTextColor(mAccentColor);
                mIconView.setBgColor(mAccentColor);
                mIconView.setFgColor(mAccentColor);
            } else if (mLocalDate.isAfter(LocalDate.now())) {
                mDayTextView.setTextColor(this.getResources().getColor(R.color.secondary_text_light));
                mIconView.setBgColor(0xFFCCCCCC);
                mIconView.setFgColor(0xFFCCCCCC);
            } else {
                mDayTextView.setTextColor(this.getResources().getColor(R.color.primary_text_light));
                mIconView.setBgColor(this.getResources().getColor(R.color.star));
                mIconView.setFgColor(this.getResources().getColor(R.color.star));
            }
            mDayTextView.setTypeface(null, Typeface.NORMAL);
            mIconView.setPercentage(mPercentageComplete);
        } else {
            // With no date only the text is cleared; the star keeps its last colours and fill.
            mDayTextView.setText(null);
        }
    }

    public void setDate(LocalDate date) {
        this.mLocalDate = date;
        bindView();
    }

    public void setDateSelected(boolean selected) {
        this.mSelected = selected;
        bindView();
    }

    public void setUseDayNames(boolean useDayNames) {
        mUseDayNames = useDayNames;
        bindView();
    }

    public void setPercentageComplete(float percentageComplete) {
        mPercentageComplete = percentageComplete;
        bindView();
    }

    public void setAccentColor(int color) {
        // Skips the rebind when the colour is unchanged, since refreshes may pass the same colour
        // again.
        if (mAccentColor != color) {
            this.mAccentColor = color;
            bindView();
        }
    }
}
