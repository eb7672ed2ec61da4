/*
 * Abstract holder for task rows. It binds the shared row, overlay, icon and progress views, plus
 * two icons that some layouts omit. It also wraps the same item view in a two-line two-column text
 * holder for the row's text.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingProgressBar;

public abstract class RowTaskBaseViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.row)
    public ViewGroup mOuterContainer;

    @Bind(R.id.overlay)
    public ViewGroup mOverlayContainer;

    @Bind(R.id.task_icon)
    public ImageView mIcon;

    @Bind(R.id.progress)
    public BrandingProgressBar mProgressBar;

    @Nullable
    @Bind(R.id.attachment_icon)
    public ImageView mAttachmentIcon;

    @Nullable
    @Bind(R.id.alerted_icon)
    public ImageView mAlertedIcon;

    /**
     * Second holder over the same itemView, whose text1 and text2 are required, so every task row
     * layout needs them or construction fails.
     */
    public RowTextTwoLineTwoColumnViewHolder mTextVh;

    /**
     * Package-private, so only holders in this package can extend it.
     */
    RowTaskBaseViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // ViewHolder for the common layout
        mTextVh = new RowTextTwoLineTwoColumnViewHolder(itemView);
    }

}
