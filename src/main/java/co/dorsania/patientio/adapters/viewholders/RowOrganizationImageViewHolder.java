/*
 * RecyclerView holder for an organization row: an image view and a contact container, filled by
 * ButterKnife when the holder is built.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowOrganizationImageViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.organization_image_view)
    public ImageView mOrganizationImageView;

    @Bind(R.id.contact_organization_container)
    public LinearLayout mContactOrganizationContainer;

    public RowOrganizationImageViewHolder(View itemView) {
        super(itemView);
        // Both ids are required, so itemView must come from a layout that has them or construction
        // fails.
        ButterKnife.bind(this, itemView);
    }
}
