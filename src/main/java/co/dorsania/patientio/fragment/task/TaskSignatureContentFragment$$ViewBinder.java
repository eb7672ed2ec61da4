/*
 * Binds the accept button, web view and loading view of a TaskSignatureContentFragment target to
 * views found by id in source, and nulls the same three fields in unbind so the fragment releases
 * its views.
 */
package co.dorsania.patientio.fragment.task;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class TaskSignatureContentFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.task.TaskSignatureContentFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.accept_btn, "field 'mAcceptButton'");
    target.mAcceptButton = finder.castView(view, R.id.accept_btn, "field 'mAcceptButton'");
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    // The loading view is declared as a plain View, so it is assigned without a castView
    // conversion.
    target.mLoadingView = view;
  }

  @Override
  public void unbind(T target) {
    target.mAcceptButton = null;
    target.mWebView = null;
    target.mLoadingView = null;
  }
}
