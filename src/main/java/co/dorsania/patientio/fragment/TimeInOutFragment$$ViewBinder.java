/*
 * Connects TimeInOutFragment's view fields to the inflated layout. ButterKnife.bind(this, root) in
 * the fragment runs bind, which looks up each view by resource ID in the source view and casts it
 * to the field's declared type. unbind nulls the same fourteen fields, so the fragment holds no
 * references to a view hierarchy that has been torn down. Both methods write the fragment's
 * package-private fields directly, so the binder has to sit in the same package.
 */
package co.dorsania.patientio.fragment;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class TimeInOutFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.TimeInOutFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. findRequiredView throws when an ID is missing, and castView throws
   * when the view has the wrong type; both quote the field description in the message. Fields are
   * filled in order, so a failure leaves the fields after it unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_map_imageview, "field 'mMapImageView'");
    target.mMapImageView = finder.castView(view, R.id.header_map_imageview, "field 'mMapImageView'");
    view = finder.findRequiredView(source, R.id.btn1, "field 'mDoneBtn'");
    target.mDoneBtn = finder.castView(view, R.id.btn1, "field 'mDoneBtn'");
    view = finder.findRequiredView(source, R.id.btn2, "field 'mNoteBtn'");
    target.mNoteBtn = finder.castView(view, R.id.btn2, "field 'mNoteBtn'");
    view = finder.findRequiredView(source, R.id.button_bar, "field 'mButtonBar'");
    target.mButtonBar = finder.castView(view, R.id.button_bar, "field 'mButtonBar'");
    view = finder.findRequiredView(source, R.id.swipe_to_refresh, "field 'mSwipeToRefresh'");
    target.mSwipeToRefresh = finder.castView(view, R.id.swipe_to_refresh, "field 'mSwipeToRefresh'");
    view = finder.findRequiredView(source, R.id.timein_info_container, "field 'mTimeInContainerVg'");
    target.mTimeInContainerVg = finder.castView(view, R.id.timein_info_container, "field 'mTimeInContainerVg'");
    view = finder.findRequiredView(source, R.id.timein_header_tv, "field 'mTimeInHeaderTv'");
    target.mTimeInHeaderTv = finder.castView(view, R.id.timein_header_tv, "field 'mTimeInHeaderTv'");
    view = finder.findRequiredView(source, R.id.timein_time_tv, "field 'mTimeInTimeTv'");
    target.mTimeInTimeTv = finder.castView(view, R.id.timein_time_tv, "field 'mTimeInTimeTv'");
    view = finder.findRequiredView(source, R.id.timein_location_tv, "field 'mTimeInLocationTv'");
    target.mTimeInLocationTv = finder.castView(view, R.id.timein_location_tv, "field 'mTimeInLocationTv'");
    // The divider field is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.timecard_info_divider, "field 'mTimeInDivider'");
    target.mTimeInDivider = view;
    view = finder.findRequiredView(source, R.id.current_location_container, "field 'mCurrentLocationContainerVg'");
    target.mCurrentLocationContainerVg = finder.castView(view, R.id.current_location_container, "field 'mCurrentLocationContainerVg'");
    view = finder.findRequiredView(source, R.id.current_location_header_tv, "field 'mCurrentLocationHeaderTv'");
    target.mCurrentLocationHeaderTv = finder.castView(view, R.id.current_location_header_tv, "field 'mCurrentLocationHeaderTv'");
    view = finder.findRequiredView(source, R.id.current_location_tv, "field 'mCurrentLocationTv'");
    target.mCurrentLocationTv = finder.castView(view, R.id.current_location_tv, "field 'mCurrentLocationTv'");
    view = finder.findRequiredView(source, R.id.current_location_loading_tv, "field 'mCurrentLocationLoadingTv'");
    target.mCurrentLocationLoadingTv = finder.castView(view, R.id.current_location_loading_tv, "field 'mCurrentLocationLoadingTv'");
  }

  /**
   * Clears exactly the fields that bind set. After this, every view field reads null until the
   * next bind.
   */
  @Override public void unbind(T target) {
    target.mMapImageView = null;
    target.mDoneBtn = null;
    target.mNoteBtn = null;
    target.mButtonBar = null;
    target.mSwipeToRefresh = null;
    target.mTimeInContainerVg = null;
    target.mTimeInHeaderTv = null;
    target.mTimeInTimeTv = null;
    target.mTimeInLocationTv = null;
    target.mTimeInDivider = null;
    target.mCurrentLocationContainerVg = null;
    target.mCurrentLocationHeaderTv = null;
    target.mCurrentLocationTv = null;
    target.mCurrentLocationLoadingTv = null;
  }
}
