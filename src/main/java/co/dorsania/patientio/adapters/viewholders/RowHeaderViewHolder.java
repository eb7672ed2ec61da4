/*
 * Holds a header row with one BrandingTextView, bound by ButterKnife from the app's text1 id so
 * adapters can set its text directly.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingTextView;

public class RowHeaderViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.text1)
    public BrandingTextView mTextView;

    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
