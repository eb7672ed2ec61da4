/*
 * Holds a day row in the inbox. A nested RowTextOneLineViewHolder built over the same item view
 * handles all of its text.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class RowInboxMessageDayViewHolder extends RecyclerView.ViewHolder {

    public RowTextOneLineViewHolder mTextVh;

    public RowInboxMessageDayViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mTextVh = new RowTextOneLineViewHolder(itemView);
    }
}
