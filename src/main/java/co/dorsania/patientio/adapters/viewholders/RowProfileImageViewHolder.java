/*
 * Row holder for a user profile entry: a circular loading image, branded name and gender/age
 * texts, and a contact container, all bound from the item view in the constructor.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingTextView;
import co.dorsania.patientio.widget.CircleImageViewLoader;

public class RowProfileImageViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.profile_image_view)
    public CircleImageViewLoader mProfileImageView;

    @Bind(R.id.name_tv)
    public BrandingTextView mNameTextView;

    @Bind(R.id.gender_age_tv)
    public BrandingTextView mGenderAgeTextView;

    @Bind(R.id.contact_user_container)
    public LinearLayout mContactUserContainer;

    public RowProfileImageViewHolder(View itemView) {
        super(itemView);
        // Runs once per holder, so a recycled holder keeps these same view references and only
        // their contents change per position.
        ButterKnife.bind(this, itemView);
    }
}
