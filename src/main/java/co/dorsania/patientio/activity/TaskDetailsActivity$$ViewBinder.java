/*
 * Binds the four views of the task details screen into the activity's fields and clears them
 * again. bind looks up each view by id as a required view and casts it to the field's type, and
 * unbind sets the same four fields back to null.
 */
package co.dorsania.patientio.activity;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class TaskDetailsActivity$$ViewBinder<T extends co.dorsania.patientio.activity.TaskDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout without any one of these ids fails here, and the quoted
   * field name appears in the message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = finder.castView(view, R.id.tabs, "field 'mSlidingTabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.app_bar_layout, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, R.id.app_bar_layout, "field 'mAppBarLayout'");
  }

  @Override public void unbind(T target) {
    target.mToolBar = null;
    target.mSlidingTabLayout = null;
    target.mViewPager = null;
    target.mAppBarLayout = null;
  }
}
