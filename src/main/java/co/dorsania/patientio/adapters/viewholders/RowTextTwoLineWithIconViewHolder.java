/*
 * RecyclerView row holder with two text views and two image views, filled by ButterKnife.bind from
 * the @Bind ids when the holder is built.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowTextTwoLineWithIconViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.text1)
    public TextView mTextOne;

    @Bind(R.id.text2)
    public TextView mTextTwo;

    @Bind(R.id.icon)
    public ImageView mImageOne;

    @Bind(R.id.icon2)
    public ImageView mImageTwo;

    public RowTextTwoLineWithIconViewHolder(View itemView) {
        super(itemView);
        // The public fields are null until this call returns, and adapters write to them directly
        // when binding rows.
        ButterKnife.bind(this, itemView);
    }
}
