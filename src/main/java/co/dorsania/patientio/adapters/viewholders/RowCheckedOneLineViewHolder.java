/*
 * Row holder for one checkable line of text inside a clickable container.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingCheckedTextView;

public class RowCheckedOneLineViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.checked_text)
    public BrandingCheckedTextView mCheckedTextOne;

    /**
     * Click target for the row; its first child is expected to be mCheckedTextOne.
     */
    @Bind(R.id.checked_text_container)
    public ViewGroup mCheckedTextC;


    public RowCheckedOneLineViewHolder(View itemView) {

        super(itemView);

        ButterKnife.bind(this, itemView);

    }

}
