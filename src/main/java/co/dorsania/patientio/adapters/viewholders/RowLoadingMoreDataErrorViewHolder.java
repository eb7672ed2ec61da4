/*
 * Holds the row shown when loading more data fails, exposing its error icon, heading, subtext and
 * reload control. ButterKnife binds all of them in the constructor.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowLoadingMoreDataErrorViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.data_error_iv)
    public ImageView mErrorIconIv;

    @Bind(R.id.data_error_heading_tv)
    public TextView mErrorHeadingTv;

    @Bind(R.id.data_error_subtext)
    public TextView mErrorSubTextTv;

    /**
     * Typed as an ImageView, not a button, to match the binder's cast for the reload id.
     */
    @Bind(R.id.data_error_reload_btn)
    public ImageView mReloadBtn;

    public RowLoadingMoreDataErrorViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
