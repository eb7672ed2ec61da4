/*
 * Fills the view fields of a RecyclerViewStatesFragment from an inflated view hierarchy for
 * ButterKnife, and clears them again. bind handles twenty fields in turn. For each one it looks up
 * the view by resource id in source, casts it to the field's declared type and assigns it to the
 * target. unbind sets the same twenty fields back to null, so the fragment stops holding views
 * from a hierarchy it no longer uses. The two methods have to stay in step: a field added to one
 * needs the matching line in the other.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

/**
 * T is bounded by RecyclerViewStatesFragment so this class can write the fragment's
 * package-private fields directly. Because of that, it must live in the same package as the
 * fragment.
 */
public class RecyclerViewStatesFragment$$ViewBinder<T extends RecyclerViewStatesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception if source has no view with this id. The quoted
    // field description goes into the error message, so a missing id in the layout surfaces at
    // bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.no_data_container, "field 'mNoDataContainer'");
    // castView infers the target type from the field being assigned. A layout view of the wrong
    // class, such as a plain View where a ViewGroup is expected, fails here with the field
    // description in the message.
    target.mNoDataContainer = finder.castView(view, R.id.no_data_container, "field 'mNoDataContainer'");
    view = finder.findRequiredView(source, R.id.data_container, "field 'mDataContainer'");
    target.mDataContainer = finder.castView(view, R.id.data_container, "field 'mDataContainer'");
    view = finder.findRequiredView(source, R.id.no_data_loading_container, "field 'mNoDataLoadingContainer'");
    target.mNoDataLoadingContainer = finder.castView(view, R.id.no_data_loading_container, "field 'mNoDataLoadingContainer'");
    view = finder.findRequiredView(source, R.id.no_data_error_container, "field 'mNoDataErrorContainer'");
    target.mNoDataErrorContainer = finder.castView(view, R.id.no_data_error_container, "field 'mNoDataErrorContainer'");
    view = finder.findRequiredView(source, R.id.no_data_empty_container, "field 'mNoDataEmptyContainer'");
    target.mNoDataEmptyContainer = finder.castView(view, R.id.no_data_empty_container, "field 'mNoDataEmptyContainer'");
    view = finder.findRequiredView(source, R.id.data_error_container, "field 'mDataErrorContainer'");
    target.mDataErrorContainer = finder.castView(view, R.id.data_error_container, "field 'mDataErrorContainer'");
    view = finder.findRequiredView(source, R.id.data_swipe_to_refresh_container, "field 'mDataSwipeToRefreshContainer'");
    target.mDataSwipeToRefreshContainer = finder.castView(view, R.id.data_swipe_to_refresh_container, "field 'mDataSwipeToRefreshContainer'");
    view = finder.findRequiredView(source, R.id.empty_swipe_to_refresh_container, "field 'mEmptySwipeToRefreshContainer'");
    target.mEmptySwipeToRefreshContainer = finder.castView(view, R.id.empty_swipe_to_refresh_container, "field 'mEmptySwipeToRefreshContainer'");
    // mRecyclerView must be bound here before onCreateView sets its layout manager, scroll
    // listener and adapter.
    view = finder.findRequiredView(source, R.id.data_recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.data_recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.no_data_loading_heading, "field 'mNoDataLoadingHeading'");
    target.mNoDataLoadingHeading = finder.castView(view, R.id.no_data_loading_heading, "field 'mNoDataLoadingHeading'");
    view = finder.findRequiredView(source, R.id.no_data_error_image, "field 'mNoDataErrorImage'");
    target.mNoDataErrorImage = finder.castView(view, R.id.no_data_error_image, "field 'mNoDataErrorImage'");
    view = finder.findRequiredView(source, R.id.no_data_error_heading, "field 'mNoDataErrorHeading'");
    target.mNoDataErrorHeading = finder.castView(view, R.id.no_data_error_heading, "field 'mNoDataErrorHeading'");
    view = finder.findRequiredView(source, R.id.no_data_error_subtitle, "field 'mNoDataErrorSubtitle'");
    target.mNoDataErrorSubtitle = finder.castView(view, R.id.no_data_error_subtitle, "field 'mNoDataErrorSubtitle'");
    view = finder.findRequiredView(source, R.id.data_error_tv, "field 'mDataErrorMessage'");
    target.mDataErrorMessage = finder.castView(view, R.id.data_error_tv, "field 'mDataErrorMessage'");
    view = finder.findRequiredView(source, R.id.data_error_reload_btn, "field 'mDataErrorRetryBtn'");
    target.mDataErrorRetryBtn = finder.castView(view, R.id.data_error_reload_btn, "field 'mDataErrorRetryBtn'");
    view = finder.findRequiredView(source, R.id.top_shadow, "field 'mTopShadow'");
    target.mTopShadow = finder.castView(view, R.id.top_shadow, "field 'mTopShadow'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab'");
    target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
    // The ids run opposite to the field names: btn2 fills mSecondaryButton and btn1 fills
    // mPrimaryButton. Match on ids, not names, when editing the layout.
    view = finder.findRequiredView(source, R.id.btn2, "field 'mSecondaryButton'");
    target.mSecondaryButton = finder.castView(view, R.id.btn2, "field 'mSecondaryButton'");
    view = finder.findRequiredView(source, R.id.btn1, "field 'mPrimaryButton'");
    target.mPrimaryButton = finder.castView(view, R.id.btn1, "field 'mPrimaryButton'");
    view = finder.findRequiredView(source, R.id.button_bar, "field 'mButtonBar'");
    target.mButtonBar = finder.castView(view, R.id.button_bar, "field 'mButtonBar'");
  }

  @Override
  public void unbind(T target) {
    // Every field assigned in bind is nulled here. After unbind, any fragment code that reads
    // these fields without a null check will fail.
    target.mNoDataContainer = null;
    target.mDataContainer = null;
    target.mNoDataLoadingContainer = null;
    target.mNoDataErrorContainer = null;
    target.mNoDataEmptyContainer = null;
    target.mDataErrorContainer = null;
    target.mDataSwipeToRefreshContainer = null;
    target.mEmptySwipeToRefreshContainer = null;
    target.mRecyclerView = null;
    target.mNoDataLoadingHeading = null;
    target.mNoDataErrorImage = null;
    target.mNoDataErrorHeading = null;
    target.mNoDataErrorSubtitle = null;
    target.mDataErrorMessage = null;
    target.mDataErrorRetryBtn = null;
    target.mTopShadow = null;
    target.mFab = null;
    target.mSecondaryButton = null;
    target.mPrimaryButton = null;
    target.mButtonBar = null;
  }
}
