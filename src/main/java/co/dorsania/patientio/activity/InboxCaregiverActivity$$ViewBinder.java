/*
 * ButterKnife view binding for InboxCaregiverActivity. It looks up five views by their layout ids
 * in the source and casts each one into the matching annotated field. InboxCaregiverActivity
 * triggers it through ButterKnife.bind(this) after setContentView. unbind clears the same fields
 * again.
 */
package co.dorsania.patientio.activity;

import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.widget.SlidingTabLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

public class InboxCaregiverActivity$$ViewBinder<T extends InboxCaregiverActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field if an id is absent from the inflated
   * layout, so the layout must contain all five ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_bar_layout, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, R.id.app_bar_layout, "field 'mAppBarLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mSlidingTabLayout'");
    target.mSlidingTabLayout = finder.castView(view, R.id.tabs, "field 'mSlidingTabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab'");
    target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
  }

  /**
   * Nulls every field set in bind so the activity no longer holds its views once unbound.
   */
  @Override public void unbind(T target) {
    target.mAppBarLayout = null;
    target.mToolbar = null;
    target.mSlidingTabLayout = null;
    target.mViewPager = null;
    target.mFab = null;
  }
}
