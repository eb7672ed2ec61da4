/*
 * Extends the task base binder. bind first fills the shared task fields through super, then the
 * required video WebView. unbind clears the shared fields, then the WebView.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife.Finder;

import co.dorsania.patientio.R;

public class RowTaskWithGoalViewHolder$$ViewBinder<T extends co.dorsania.patientio.adapters.viewholders.RowTaskWithGoalViewHolder> extends co.dorsania.patientio.adapters.viewholders.RowTaskBaseViewHolder$$ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Required, so a goal row layout without video_web_view fails at bind.
    view = finder.findRequiredView(source, R.id.video_web_view, "field 'mVideoWebView'");
    target.mVideoWebView = finder.castView(view, R.id.video_web_view, "field 'mVideoWebView'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mVideoWebView = null;
  }
}
