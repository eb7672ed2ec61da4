/*
 * Connects the fragment's fields and click handlers to the inflated layout, and `unbind` clears
 * those fields again. `bind` first looks up each view by id and casts it to the field's type.
 * Three of the views (abort, error-cancel and error-retry) also get a click listener that forwards
 * to the fragment's matching method. The quoted strings only describe the field or method in the
 * message that is raised when a required view is missing or has the wrong type.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.dorsania.patientio.R;

public class AuthorizationCodeAutoFragment$$ViewBinder<T extends AuthorizationCodeAutoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups are strict: a missing id or an incompatible view type fails the whole bind, so a
   * layout used with this fragment must contain all twelve ids. `view` is reused for each lookup,
   * so every listener is attached to the view fetched just above it.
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
    // This view feeds both the `mLoadingAbortBtn` field and the abort click handler, so its
    // description names both.
    view = finder.findRequiredView(source, R.id.loading_abort_button, "field 'mLoadingAbortBtn' and method 'onLoadingAbortClicked'");
    target.mLoadingAbortBtn = finder.castView(view, R.id.loading_abort_button, "field 'mLoadingAbortBtn'");
    // The debouncing listener filters out rapid repeat clicks, so one burst of taps runs
    // `onLoadingAbortClicked` once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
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
    view = finder.findRequiredView(source, R.id.error_cancel_button, "field 'mErrorCancelBtn' and method 'onErrorCancelClicked'");
    target.mErrorCancelBtn = finder.castView(view, R.id.error_cancel_button, "field 'mErrorCancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onErrorCancelClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.error_retry_button, "field 'mErrorRetryBtn' and method 'onErrorRetryClicked'");
    target.mErrorRetryBtn = finder.castView(view, R.id.error_retry_button, "field 'mErrorRetryBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onErrorRetryClicked();
      }
    });
  }

  /**
   * Nulls every bound field so the fragment keeps no references to a destroyed view hierarchy;
   * listeners stay on the views themselves.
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
