/*
 * Row holder showing a circular profile image above a user name and an email, bound by ButterKnife
 * from the @Bind ids in the constructor.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingTextView;
import co.dorsania.patientio.widget.CircleImageViewLoader;

public class RowTextTwoLineWithProfileImageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Framework id, matching the lookup in the binder.
     */
    @Bind(android.R.id.icon)
    public CircleImageViewLoader mProfileImageView;

    @Bind(R.id.text1)
    public BrandingTextView mUserNameTv;

    @Bind(R.id.text2)
    public BrandingTextView mEmailAddressTv;

    public RowTextTwoLineWithProfileImageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
