/*
 * Single-line row holder whose text view uses the platform text1 id, so it fits layouts built on
 * framework list item ids.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

public class RowTextOneLineViewHolder extends RecyclerView.ViewHolder {
    @Bind(android.R.id.text1)
    public TextView mTextOne;

    public RowTextOneLineViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
