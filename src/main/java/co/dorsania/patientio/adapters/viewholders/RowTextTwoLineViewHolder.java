/*
 * Two-line text row holder with an optional stamp. It shares the app's text1 and text2 ids with
 * the three-line, two-column and icon holders.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowTextTwoLineViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.text1)
    public TextView mTextOne;

    @Bind(R.id.text2)
    public TextView mTextTwo;

    @Nullable
    @Bind(R.id.stamp)
    public TextView mStamp;

    public RowTextTwoLineViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
