/*
 * RecyclerView holder for a row whose only bound view is a Spinner, looked up from the item view
 * at construction.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowSpinnerViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.spinner) public Spinner mSpinner;

    public RowSpinnerViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
