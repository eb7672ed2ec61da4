/*
 * Abstract base for drawer screens, inflating one shared layout with a toolbar, tabs, a view
 * pager, a content container and a loading container. Subclasses react to the drawer opening and
 * closing through two abstract hooks. The toolbar home button opens the drawer, and Back closes it
 * first. While resumed, it maps the logged-in user to an inbox count shown on the hamburger badge,
 * and it stops that subscription on pause.
 */
package co.dorsania.patientio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.LoggedInDrawerFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.SessionToken;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.widget.BadgedBitmapDrawable;
import co.dorsania.patientio.widget.SlidingTabLayout;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public abstract class BaseDrawerActivity extends BaseActivity {

  private static final String FTAG_DRAWER = "FTAG_DRAWER";

  /**
   * Stays null unless a subclass assigns it; badge updates skip it while it is null.
   */
  BadgedBitmapDrawable mBadgedHamburgerDrawable;
  private DrawerLayout mDrawerLayout;
  private ViewGroup mDrawerC;
  private Toolbar mToolBar;
  ViewGroup mNoDataLoadingContainer;
  ViewGroup mContentContainer;
  ViewPager mViewPager;
  SlidingTabLayout mSlidingTabLayout;

  private Subscription mSubBadgeCount;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base_drawer);
    mToolBar = (Toolbar) findViewById(R.id.toolbar);
    mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
    mViewPager = (ViewPager) findViewById(R.id.pager);
    mContentContainer = (ViewGroup)findViewById(R.id.content_container);
    mNoDataLoadingContainer = (ViewGroup)findViewById(R.id.no_data_loading_container);
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    mDrawerC = (ViewGroup) findViewById(R.id.drawer_container);

    // toolbar
    try {
      setSupportActionBar(mToolBar);
    } catch (Exception ex) {
      Timber.e(ex, "setSupportActionBar exception!");
    }

    final ActionBar ab = getSupportActionBar();
    // The home indicator is the hamburger icon; onOptionsItemSelected turns its tap into
    // openDrawer rather than up navigation.
    ab.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ico_hamburger));
    ab.setDisplayHomeAsUpEnabled(true);

    // drawer
    mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        BaseDrawerActivity.this.onDrawerOpened(drawerView);
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        BaseDrawerActivity.this.onDrawerClosed(drawerView);
      }

      @Override
      public void onDrawerStateChanged(int newState) {

      }
    });

    // Runs after setContentView so drawer_container exists to receive the fragment.
    attachDrawerFragment();
  }

  void setToolBarElevation(float elevation) {
    final ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setElevation(elevation);
    }
  }

  public abstract void onDrawerOpened(View drawerView);

  public abstract void onDrawerClosed(View drawerView);

  @Override
  public void onBackPressed() {
    // Back first closes an open drawer; only when it is closed does Back reach the activity.
    if (mDrawerLayout.isDrawerOpen(mDrawerC)) {
      mDrawerLayout.closeDrawer(mDrawerC);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Needs a logged-in user id; without one the badge is left as it is.
    if (showHamburgerInboxBadge() && Core.data().getLoggedInUserIdValue().isPresent()) {
      mSubBadgeCount = Core.data().getUser(Core.data().getLoggedInUserIdValue().get())
          .asObservable()
          .flatMap(user -> {
            // Each emitted user maps to a count: zero for patients, otherwise the inbox total from
            // Core.data().
            if (user.hasRole(SessionToken.Role.PATIENT)) {
              return Observable.just(0);
            } else {
              return Core.data().getInboxCountTotal();
            }
          })
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(integer -> {
            if (mBadgedHamburgerDrawable != null) {
              mBadgedHamburgerDrawable.setBadgeCount(integer);
            }
          }, throwable -> {
            Timber.e(throwable, "Badge Count error!");
          });
    }
  }

  /**
   * Constant true, so the badge subscription starts whenever a user is logged in.
   */
  private boolean showHamburgerInboxBadge() {
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    // onResume makes a new subscription each time, so it is ended here to avoid stacking them.
    if (mSubBadgeCount != null && !mSubBadgeCount.isUnsubscribed()) {
      mSubBadgeCount.unsubscribe();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      openDrawer();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Returns the same container id that mContentContainer was found with.
   */
  int getContentContainerResId() {
    return R.id.content_container;
  }

  public SlidingTabLayout getSlidingTabLayout() {
    return mSlidingTabLayout;
  }

  private boolean isDrawerOpen() {
    return mDrawerLayout.isDrawerOpen(mDrawerC);
  }

  public void openDrawer() {
    if (!isDrawerOpen()) {
      mDrawerLayout.openDrawer(mDrawerC);
    }
  }

  public void closeDrawer() {
    if (isDrawerOpen()) {
      mDrawerLayout.closeDrawer(mDrawerC);
    }
  }

  /**
   * showLoading and showData flip both containers so that exactly one of them is visible.
   */
  public void showLoading() {
    mNoDataLoadingContainer.setVisibility(View.VISIBLE);
    mContentContainer.setVisibility(View.GONE);
  }

  void showData() {
    mNoDataLoadingContainer.setVisibility(View.GONE);
    mContentContainer.setVisibility(View.VISIBLE);
  }

  private void attachDrawerFragment() {
    final FragmentManager fragment_manager = getSupportFragmentManager();
    LoggedInDrawerFragment drawer_fragment =
        (LoggedInDrawerFragment) fragment_manager.findFragmentByTag(FTAG_DRAWER);
    // A drawer fragment restored by tag is reused; a new one is created only when none exists, and
    // the replace is committed only if it is not already attached.
    if (drawer_fragment==null) {
      drawer_fragment = new LoggedInDrawerFragment();
    }
    if (!drawer_fragment.isAdded()) {
      final FragmentTransaction ft = fragment_manager.beginTransaction();
      ft.replace(R.id.drawer_container, drawer_fragment, FTAG_DRAWER);
      ft.commit();
    }
  }
}
