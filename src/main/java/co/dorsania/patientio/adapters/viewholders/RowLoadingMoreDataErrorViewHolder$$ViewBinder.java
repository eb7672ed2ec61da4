/*
 * Binds the four views of the row shown when loading more data fails: the error icon, heading,
 * subtext and reload control. Unbind nulls all of them.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class RowLoadingMoreDataErrorViewHolder$$ViewBinder<T extends RowLoadingMoreDataErrorViewHolder>
        implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // All four lookups are required. If any id is missing, bind throws at that field, and the
    // fields after it stay unset.
    view = finder.findRequiredView(source, R.id.data_error_iv, "field 'mErrorIconIv'");
    target.mErrorIconIv = finder.castView(view, R.id.data_error_iv, "field 'mErrorIconIv'");
    view = finder.findRequiredView(source, R.id.data_error_heading_tv, "field 'mErrorHeadingTv'");
    target.mErrorHeadingTv = finder.castView(view, R.id.data_error_heading_tv, "field 'mErrorHeadingTv'");
    view = finder.findRequiredView(source, R.id.data_error_subtext, "field 'mErrorSubTextTv'");
    target.mErrorSubTextTv = finder.castView(view, R.id.data_error_subtext, "field 'mErrorSubTextTv'");
    // The reload control is cast to ImageView. The view at data_error_reload_btn must be an
    // ImageView or a subclass, or castView throws naming mReloadBtn.
    view = finder.findRequiredView(source, R.id.data_error_reload_btn, "field 'mReloadBtn'");
    target.mReloadBtn = finder.castView(view, R.id.data_error_reload_btn, "field 'mReloadBtn'");
  }

  @Override public void unbind(T target) {
    target.mErrorIconIv = null;
    target.mErrorHeadingTv = null;
    target.mErrorSubTextTv = null;
    target.mReloadBtn = null;
  }
}
