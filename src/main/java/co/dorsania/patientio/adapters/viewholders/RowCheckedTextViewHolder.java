/*
 * Row holder whose whole content is one branded checkable text view.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingCheckedTextView;

public class RowCheckedTextViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.text1)
    public BrandingCheckedTextView mCheckedTextView;

    public RowCheckedTextViewHolder(View itemView) {

        super(itemView);

        ButterKnife.bind(this, itemView);

    }

}
