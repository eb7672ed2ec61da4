/*
 * Holds a notification row. ButterKnife binds its container, icon and button bar with back and
 * next buttons, and a nested two-line, two-column text holder over the same item view handles the
 * text.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingButton;

public class RowNotificationViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.row_view)
    public ViewGroup mOuterContainer;

    @Bind(R.id.notification_icon)
    public ImageView mIcon;

    @Bind(R.id.button_bar)
    public ViewGroup mButtonBar;

    @Bind(R.id.btn2)
    public BrandingButton mBackButton;

    @Bind(R.id.btn1)
    public BrandingButton mNextButton;

    public RowTextTwoLineTwoColumnViewHolder mTextVh;

    public RowNotificationViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Built after binding, over the whole itemView rather than a bound child.
        mTextVh = new RowTextTwoLineTwoColumnViewHolder(itemView);
        // Forces the button bar and the next button visible whatever the layout declares. The back
        // button keeps whatever visibility the layout gives it.
        mButtonBar.setVisibility(View.VISIBLE);
        mNextButton.setVisibility(View.VISIBLE);
    }
}
