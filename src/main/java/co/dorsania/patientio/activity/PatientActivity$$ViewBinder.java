/*
 * Looks up each view that the activity's bound fields need in the given source by resource id,
 * casts it to that field's type and assigns it, and unbind sets the same nine fields back to null.
 * Each lookup and cast receives a short description of its field, so a missing or wrongly typed
 * view can be reported by field name. Bind has to run after the layout holding these ids is in
 * place, and the fields stay assigned until unbind is called.
 */
package co.dorsania.patientio.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

import com.getbase.floatingactionbutton.FloatingActionButton;

import devlight.io.library.ntb.NavigationTabBar;

public class PatientActivity$$ViewBinder<T extends co.dorsania.patientio.activity.PatientActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for every lookup, and fields are assigned one after another, so if a
   * later lookup throws, the fields before it are already set on the target.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tab_bar, "field 'mNavigationTabBar'");
    target.mNavigationTabBar = (NavigationTabBar) finder.castView(view, R.id.tab_bar, "field 'mNavigationTabBar'");
    view = finder.findRequiredView(source, R.id.patient_loader_container, "field 'mLoaderContainer'");
    target.mLoaderContainer = (ViewGroup) finder.castView(view, R.id.patient_loader_container, "field 'mLoaderContainer'");
    view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = (CoordinatorLayout) finder.castView(view, R.id.coordinator_layout, "field 'mCoordinatorLayout'");
    view = finder.findRequiredView(source, R.id.app_bar_layout, "field 'mAppBarLayout'");
    target.mAppBarLayout = (AppBarLayout) finder.castView(view, R.id.app_bar_layout, "field 'mAppBarLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (DrawerLayout) finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    // mDrawerC is the container that PatientActivity opens and closes in its drawer and into which
    // it places the drawer fragment.
    view = finder.findRequiredView(source, R.id.drawer_container, "field 'mDrawerC'");
    target.mDrawerC = (ViewGroup) finder.castView(view, R.id.drawer_container, "field 'mDrawerC'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab'");
    target.mFab = (FloatingActionButton) finder.castView(view, R.id.fab, "field 'mFab'");
  }

  /**
   * Clears every field that bind assigned, dropping the references to the views, so the target
   * must not touch these fields after this call.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mNavigationTabBar = null;
    target.mLoaderContainer = null;
    target.mCoordinatorLayout = null;
    target.mAppBarLayout = null;
    target.mToolBar = null;
    target.mDrawerLayout = null;
    target.mDrawerC = null;
    target.mFab = null;
  }
}
