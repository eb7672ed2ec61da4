/*
 * Row holder for three text lines, bound by ButterKnife from the app's text1, text2 and text3 ids.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowTextThreeLineViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.text1)
    public TextView mTextOne;

    @Bind(R.id.text2)
    public TextView mTextTwo;

    @Bind(R.id.text3)
    public TextView mTextThree;

    public RowTextThreeLineViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
