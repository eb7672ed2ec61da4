/*
 * RecyclerView row holder with one text view for a time-in value and one for a time-out value,
 * bound by ButterKnife.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowTimeInTimeOutViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.timeInTimeTv)
    public TextView mTimeInTv;

    @Bind(R.id.timeOutTimeTv)
    public TextView mTimeOutTv;

    public RowTimeInTimeOutViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
