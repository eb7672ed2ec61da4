/*
 * Text holder with two required lines and optional stamp and outcome views. The task base holder
 * also builds one over its own item view to reach the task row's text.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowTextTwoLineTwoColumnViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.text1)
    public TextView mTextOne;

    @Bind(R.id.text2)
    public TextView mTextTwo;

    /**
     * Null when the inflated layout has no stamp view, so check it before use; the same holds for
     * mOutcome.
     */
    @Nullable
    @Bind(R.id.stamp)
    public TextView mStamp;

    @Nullable
    @Bind(R.id.outcome)
    public TextView mOutcome;

    public RowTextTwoLineTwoColumnViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
