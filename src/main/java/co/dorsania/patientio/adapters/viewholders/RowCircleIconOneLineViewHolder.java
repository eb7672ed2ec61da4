/*
 * Holds the views of a one-line row with a circular icon. ButterKnife binds the icon, and a nested
 * RowTextOneLineViewHolder over the same item view handles the text.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.widget.CircleImageViewLoader;

public class RowCircleIconOneLineViewHolder extends RecyclerView.ViewHolder {

    @Bind(android.R.id.icon)
    public CircleImageViewLoader mIcon;
    public RowTextOneLineViewHolder mTextVh;

    public RowCircleIconOneLineViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // Built on itemView itself rather than a child view, so both holders wrap the whole row.
        mTextVh = new RowTextOneLineViewHolder(itemView);
    }
}
