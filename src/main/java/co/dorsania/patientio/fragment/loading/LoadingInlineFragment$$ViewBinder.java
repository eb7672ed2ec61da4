/*
 * Binds LoadingInlineFragment's annotated fields to the views of its inflated layout and connects
 * the three buttons to the fragment's click handlers. unbind nulls those fields again. bind runs
 * when the fragment calls ButterKnife.bind in onCreateView, and unbind runs when it calls
 * ButterKnife.unbind in onDestroyView.
 */
package co.dorsania.patientio.fragment.loading;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.dorsania.patientio.R;

public class LoadingInlineFragment$$ViewBinder<T extends LoadingInlineFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated root view, and finder looks up ids inside it. Each id is fetched with
   * findRequiredView, which fails with the quoted description when the layout lacks the view, and
   * is then cast to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_container, "field 'mRootC'");
    target.mRootC = finder.castView(view, R.id.root_container, "field 'mRootC'");
    view = finder.findRequiredView(source, R.id.loading_container, "field 'mLoadingC'");
    target.mLoadingC = finder.castView(view, R.id.loading_container, "field 'mLoadingC'");
    view = finder.findRequiredView(source, R.id.loading_primary_text, "field 'mLoadingPrimaryTv'");
    target.mLoadingPrimaryTv = finder.castView(view, R.id.loading_primary_text, "field 'mLoadingPrimaryTv'");
    view = finder.findRequiredView(source, R.id.loading_secondary_text, "field 'mLoadingSecondaryTv'");
    target.mLoadingSecondaryTv = finder.castView(view, R.id.loading_secondary_text, "field 'mLoadingSecondaryTv'");
    view = finder.findRequiredView(source, R.id.loading_progress_bar, "field 'mLoadingPb'");
    target.mLoadingPb = finder.castView(view, R.id.loading_progress_bar, "field 'mLoadingPb'");
    // The same looked-up view both fills the field and receives the click listener.
    view = finder.findRequiredView(source, R.id.loading_abort_button, "field 'mLoadingAbortBtn' and method 'onLoadingAbortClicked'");
    target.mLoadingAbortBtn = finder.castView(view, R.id.loading_abort_button, "field 'mLoadingAbortBtn'");
    // The debouncing listener drops a click that follows another too quickly, so a double tap does
    // not call the handler twice. target is captured, so clicks always go to the fragment bound
    // here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View view
      ) {
        target.onLoadingAbortClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.error_container, "field 'mErrorC'");
    target.mErrorC = finder.castView(view, R.id.error_container, "field 'mErrorC'");
    view = finder.findRequiredView(source, R.id.error_primary_text, "field 'mErrorPrimaryTv'");
    target.mErrorPrimaryTv = finder.castView(view, R.id.error_primary_text, "field 'mErrorPrimaryTv'");
    view = finder.findRequiredView(source, R.id.error_secondary_text, "field 'mErrorSecondaryTv'");
    target.mErrorSecondaryTv = finder.castView(view, R.id.error_secondary_text, "field 'mErrorSecondaryTv'");
    view = finder.findRequiredView(source, R.id.error_image_view, "field 'mErrorIv'");
    target.mErrorIv = finder.castView(view, R.id.error_image_view, "field 'mErrorIv'");
    // As with abort, the cancel button is bound to a field and forwarded to onErrorCancelClicked.
    view = finder.findRequiredView(source, R.id.error_cancel_button, "field 'mErrorCancelBtn' and method 'onErrorCancelClicked'");
    target.mErrorCancelBtn = finder.castView(view, R.id.error_cancel_button, "field 'mErrorCancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View view
      ) {
        target.onErrorCancelClicked();
      }
    });
    // The retry button is wired the same way, forwarding clicks to onErrorRetryClicked.
    view = finder.findRequiredView(source, R.id.error_retry_button, "field 'mErrorRetryBtn' and method 'onErrorRetryClicked'");
    target.mErrorRetryBtn = finder.castView(view, R.id.error_retry_button, "field 'mErrorRetryBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View view
      ) {
        target.onErrorRetryClicked();
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay on the views. Once mRootC is
   * null, the fragment's updateViewsForConfig does nothing until the next bind.
   */
  @Override public void unbind(T target) {
    target.mRootC = null;
    target.mLoadingC = null;
    target.mLoadingPrimaryTv = null;
    target.mLoadingSecondaryTv = null;
    target.mLoadingPb = null;
    target.mLoadingAbortBtn = null;
    target.mErrorC = null;
    target.mErrorPrimaryTv = null;
    target.mErrorSecondaryTv = null;
    target.mErrorIv = null;
    target.mErrorCancelBtn = null;
    target.mErrorRetryBtn = null;
  }
}
