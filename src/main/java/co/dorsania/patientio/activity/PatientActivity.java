/*
 * Shows one patient's screens as pages of a ViewPager, with a navigation tab bar, a side drawer, a
 * floating action button and a full-screen loader shown while data loads. onCreate binds views,
 * installs the toolbar and drawer fragment, restores the saved patient id and hands the launch
 * intent to processIntent, which picks the patient and, when it changes, starts a
 * PatientDataLoader and shows an IconLoaderView. Once the loader reports success,
 * subscribeToPatientData builds the pager adapter and tab bar from the first data emission and
 * reveals the content. The selected tab lives in Core.settings, written on intents and page
 * changes and read on resume, after loading and when deciding whether the FAB may show.
 */
package co.dorsania.patientio.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.InboxConversationsFragment;
import co.dorsania.patientio.fragment.LoggedInDrawerFragment;
import co.dorsania.patientio.fragment.UserProfileFragment;
import co.dorsania.patientio.fragment.carecenter.CareCenterHomeFragment;
import co.dorsania.patientio.fragment.task.TaskListFragment;
import co.dorsania.patientio.interfaces.IFabProvider;
import co.dorsania.patientio.interfaces.IFabReceiver;
import co.dorsania.patientio.interfaces.IFragmentAttachListener;
import co.dorsania.patientio.interfaces.IPullToRefreshEnabler;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.provider.data.PatientDataLoader;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.MessagingPartyUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.BadgedBitmapDrawable;
import co.dorsania.patientio.widget.CircleImageViewLoader;
import co.dorsania.patientio.widget.IconLoaderView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Optional;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.Arrays;

import org.javatuples.Sextet;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

/**
 * Acts as FAB provider and pull-to-refresh source for its fragments, and hears fragment attaches
 * so it can find the fragment that controls the FAB.
 */
public class PatientActivity extends BaseActivity implements IPullToRefreshEnabler, IFabProvider, IFragmentAttachListener {
    /**
     * Bundle key under which onSaveInstanceState stores mPatientId for onCreate to read back.
     */
    private static final String STATE_PATIENT_ID = "STATE_PATIENT_ID";

    @Bind(R.id.pager)
    ViewPager mViewPager;

    @Bind(R.id.tab_bar)
    NavigationTabBar mNavigationTabBar;

    @Bind(R.id.patient_loader_container)
    ViewGroup mLoaderContainer;

    @Bind(R.id.coordinator_layout)
    CoordinatorLayout mCoordinatorLayout;

    @Bind(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;

    @Bind(R.id.toolbar)
    Toolbar mToolBar;

    @Bind(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @Bind(R.id.drawer_container)
    ViewGroup mDrawerC;

    @Bind(R.id.fab)
    FloatingActionButton mFab;

    /**
     * Latest attached fragment that implements IFabReceiver; a later such attach replaces it, and
     * nothing here clears it.
     */
    private IFabReceiver mFabReceiver;
    /**
     * Current show or hide animation of the FAB, cancelled before a new one starts and in onPause.
     */
    private ValueAnimator mFabShowingAnimator;
    /**
     * Starts at true so subscribers may refresh before any app bar offset arrives; a
     * BehaviorSubject hands its latest value to each new subscriber.
     */
    private BehaviorSubject<Boolean> mAllowPullToRefreshSubject = BehaviorSubject.create(true);
    /**
     * Emits true only at offset 0, when the app bar is fully expanded; any other offset emits
     * false, which blocks pull-to-refresh while the bar is partly collapsed.
     */
    private AppBarLayout.OnOffsetChangedListener mAppBarOffsetListener = (appBarLayout, i) -> mAllowPullToRefreshSubject.onNext(i == 0);

    /**
     * Null until patient data has loaded once, which is why onResume, fabIsAllowed and
     * onPageSelected check it first.
     */
    private PatientFragmentAdapter mPatientFragmentsAdapter;
    private IconLoaderView mIconLoaderView;

    /**
     * Patient currently shown; setPatientId compares against it to avoid reloading the same
     * patient.
     */
    private String mPatientId;
    private Subscription mSubBadgeCount;
    /**
     * Last inbox total received, kept so setupNavigationTabBar can badge the inbox tab when the
     * bar is built after the count arrived.
     */
    private Integer mBadgeCount;

    private static final String FTAG_DRAWER = "FTAG_DRAWER";

    private BadgedBitmapDrawable mBadgedHamburgerDrawable;
    private Subscription mSubPatientData;

    /**
     * Used whenever the stored tab name is null or does not name a Tabs value.
     */
    private static final Tabs DEFAULT_TAB = Tabs.CARE_PLAN;

    /**
     * Tab identities only; page positions follow the order the adapter adds them (care plan,
     * inbox, care center, profile), not the order here.
     */
    public enum Tabs {
        CARE_CENTER,
        CARE_PLAN,
        PROFILE,
        INBOX
    }

    /**
     * Targets the care plan tab and adds the schedule day and task only when they are non-null;
     * processIntent later stores the task as the updating task and clears both extras.
     */
    public static Intent generateTaskCompleteIntent(Context fromContext, String patientId, ScheduleDay scheduleDay, Task updatedTask) {
        Intent intent = generateIntent(fromContext, patientId, Tabs.CARE_PLAN);
        if (scheduleDay != null) {
            ArgUtils.addScheduleDay(intent, scheduleDay);
        }
        if (updatedTask != null) {
            ArgUtils.addTask(intent, updatedTask);
        }

        return intent;
    }

    /**
     * A null or empty patientId is left out, so processIntent falls back to the stored selected
     * patient and then the logged-in user. CLEAR_TOP removes activities above an existing
     * instance, and NEW_TASK allows starting from a context that is not an activity.
     */
    public static Intent generateIntent(Context fromContext, String patientId, Tabs selectedTab) {
        Intent intent = new Intent(fromContext, PatientActivity.class);
        if (!TextUtils.isEmpty(patientId)) {
            ArgUtils.addPatientId(intent, patientId);
        }

        if (selectedTab != null) {
            ArgUtils.addSelectedPatientsTab(intent, selectedTab);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient);
        ButterKnife.bind(this);

        // A failure here is logged instead of thrown; the null check on getSupportActionBar below
        // then skips the indicator setup.
        try {
            setSupportActionBar(mToolBar);
        } catch (Exception ex) {
            Timber.e(ex, "setSupportActionBar exception!");
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // The hamburger replaces the up arrow, and onOptionsItemSelected turns the home press
            // into opening the drawer.
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ico_hamburger));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        attachDrawerFragment();

        // Restores the id from before recreation; processIntent still reloads, because
        // setPatientId also reloads when the new pager has no adapter.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey(STATE_PATIENT_ID)) {
                mPatientId = savedInstanceState.getString(STATE_PATIENT_ID);
            }
        }

        processIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the patient data subscription is released here; the badge subscription is released
        // in onPause.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubPatientData));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-resolves patient, tab and task from the new intent, then closes the drawer so the
        // chosen screen is visible.
        processIntent(intent);
        closeDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(mNavigationTabBar != null) {
            // Branding colours are applied again on each resume.
            mNavigationTabBar.setActiveColor(getBranding().getColor("PRIMARY"));
            mNavigationTabBar.setBadgeBgColor(getBranding().getColor("WARNING"));
        }

        // Paired with removal in onPause, so the listener only feeds the pull-to-refresh subject
        // while resumed.
        mAppBarLayout.addOnOffsetChangedListener(mAppBarOffsetListener);

        // Moves to the stored tab if the adapter holds it; getPositionOfTab returns -1 for a
        // missing tab, such as INBOX when the inbox page was not added, and that case is skipped.
        Tabs tab = getSelectedTabPreference();
        if(mPatientFragmentsAdapter != null && mViewPager != null) {
            int selectedPosition = mPatientFragmentsAdapter.getPositionOfTab(tab);
            if (selectedPosition >= 0 && selectedPosition < mPatientFragmentsAdapter.getCount() && selectedPosition != mViewPager.getCurrentItem()) {
                mViewPager.setCurrentItem(selectedPosition);
            }
        }

        // Only with a logged-in user: each emission of that user switches to the inbox total
        // stream, and each total updates the hamburger badge and the tab-bar model whose title
        // equals the inbox string.
        if(Core.data().getLoggedInUserIdValue().isPresent()) {
            mSubBadgeCount = Core.data().getUser(Core.data().getLoggedInUserIdValue().get()).asObservable()
                    .flatMap(user -> Core.data().getInboxCountTotal())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        // Stored so a tab bar built later can show the count right away.
                        mBadgeCount = integer;

                        if(mBadgedHamburgerDrawable != null) {
                            mBadgedHamburgerDrawable.setBadgeCount(integer);
                        }

                        if(mNavigationTabBar != null) {
                            for (NavigationTabBar.Model model : mNavigationTabBar.getModels()) {
                                if (model.getTitle().equals(getString(R.string.S_Inbox))) {
                                    model.setBadgeTitle(integer.toString());
                                }
                            }
                        }
                    }, throwable -> {
                        Timber.e(throwable, "Badge Count error!");
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Badge updates stop while paused; onResume subscribes again.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubBadgeCount));

        if(mAppBarLayout != null) {
            mAppBarLayout.removeOnOffsetChangedListener(mAppBarOffsetListener);
        }

        // A cancelled ValueAnimator still calls onAnimationEnd, so the FAB gets its target
        // visibility even though its translation stops part way.
        if(mFabShowingAnimator != null && mFabShowingAnimator.isRunning()) {
            mFabShowingAnimator.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null if no patient was resolved, and onCreate then restores null.
        outState.putString(STATE_PATIENT_ID, mPatientId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_home, menu);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only otherwise leaves the screen.
        if(mDrawerLayout.isDrawerOpen(mDrawerC)) {
            mDrawerLayout.closeDrawer(mDrawerC);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the hamburger, so it opens the drawer instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            openDrawer();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Picks the patient from the intent, else the stored selected patient, else the logged-in
     * user; with none of these the current patient and views are left as they are. The tab, task
     * and schedule day extras are each written back as null through ArgUtils and the intent is
     * stored with setIntent, so later reads of getIntent see them as used.
     */
    private void processIntent(Intent intent) {
        if(intent != null) {
            setIntent(intent);

            Optional<String> patientId = ArgUtils.getPatientId(intent);
            if(patientId.isPresent()) {
                setPatientId(patientId.get());
            } else {
                if(Core.settings().getSelectedPatientId().isPresent()) {
                    setPatientId(Core.settings().getSelectedPatientId().get());
                } else {
                    if(Core.settings().getLoggedInUserId().isPresent()) {
                        setPatientId(Core.settings().getLoggedInUserId().get());
                    }
                }
            }

            // A tab carried by the intent overrides the stored preference that onResume and
            // subscribeToPatientData read.
            if (ArgUtils.getSelectedPatientsTab(intent).isPresent()) {
                setSelectedTabPreference(ArgUtils.getSelectedPatientsTab(intent).get());

                intent = ArgUtils.addSelectedPatientsTab(intent, null);
                setIntent(intent);
            }

            // Runs even without a task in the intent, so a null clears any earlier updating task.
            setUpdatingTask(ArgUtils.getTask(intent).orNull());

            intent = ArgUtils.addTask(intent, null);
            setIntent(intent);

            intent = ArgUtils.addScheduleDay(intent, null);
            setIntent(intent);
        }
    }

    /**
     * Reloads only when the patient differs or the pager has no adapter yet, for example after
     * recreation; branding and the selected patient id are refreshed on every call.
     */
    private void setPatientId(String patientId) {
        if (mPatientId == null || !mPatientId.equals(patientId) || mViewPager == null || mViewPager.getAdapter() == null) {
            updateAdapter(patientId);
        }

        subscribeToUserBranding(patientId);

        Core.data().setSelectedPatientId(patientId);

        mPatientId = patientId;
    }

    /**
     * Swaps the whole coordinator layout for the loader container; the FAB is hidden when loading
     * starts, and hiding the loader does not bring it back, since tab selection decides that.
     */
    private void setLoadingViewShowing(boolean showing) {
        mCoordinatorLayout.setVisibility(showing ? View.GONE : View.VISIBLE);
        mLoaderContainer.setVisibility(showing ? View.VISIBLE : View.GONE);

        if(showing) {
            setFabShowing(mFab, false);
        }
    }

    /**
     * Drops the previous data subscription and adapter, starts loading, and puts a fresh
     * IconLoaderView in the loader container. When its animation reports success the data
     * subscription is made; when it reports false, a tap on the view subscribes instead. An empty
     * patient id only shows the loading view.
     */
    private void updateAdapter(String patientId) {
        if(!TextUtils.isEmpty(patientId)) {
            SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubPatientData));

            if (mViewPager != null) {
                // Clearing the adapter keeps the previous patient's fragments out of the pager
                // while the new data loads.
                mViewPager.setAdapter(null);
            }

            PatientDataLoader loader = new PatientDataLoader(patientId);
            loader.loadData(this);

            // With a delay of 0 the posted block runs on a later pass of the main message loop,
            // after the view has been added below.
            int delayMs = 0;
            // A new loader view is made for each load, so the capture below can tell a stale
            // callback from a current one.
            mIconLoaderView = new IconLoaderView(this, patientId);

            delayMs = 0;
            mLoaderContainer.removeAllViews();
            mLoaderContainer.addView(mIconLoaderView);
            mIconLoaderView.setImageResource(R.drawable.ic_social_person);

            mIconLoaderView.subscribeToUserBranding(patientId);

            // Local copy captured by the callbacks and compared with the field, so work from an
            // older load is dropped.
            IconLoaderView iconLoaderView = mIconLoaderView;
            mIconLoaderView.postDelayed(() -> {
                // Skips everything when a newer updateAdapter call has already replaced the loader
                // view.
                if (mIconLoaderView != null && mIconLoaderView == iconLoaderView) {
                    String patientDataStr = getString(R.string.S_Patient_Data);
                    String patientLoadingMessage = getString(R.string.S_Loading_Template, patientDataStr);

                    // The six flags match those given to dataObservable in subscribeToPatientData,
                    // so the progress messages track the same data that is later subscribed to.
                    mIconLoaderView
                            .loadData(R.drawable.ic_social_person, Observable.just(patientLoadingMessage), loader.getMessages(true, true, false, false, true, true), CircleImageViewLoader.SymbolType.CHECKMARK, CircleImageViewLoader.SymbolType.X, 400)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.trampoline())
                            .subscribe(
                                    (rtn) -> {
                                        if (mIconLoaderView != null && mIconLoaderView == iconLoaderView) {
                                            if (rtn) {
                                                subscribeToPatientData(loader);
                                            } else {
                                                // One-shot retry: the listener removes itself before
                                                // subscribing, so repeated taps do not start extra
                                                // subscriptions.
                                                mIconLoaderView.setOnClickListener(view -> {
                                                    mIconLoaderView.setOnClickListener(null);
                                                    subscribeToPatientData(loader);
                                                });
                                            }
                                        }
                                    },
                                    (throwable) -> {
                                        // The error is always logged, but only the current loader
                                        // view shows it.
                                        Timber.e(throwable, "Failure to load patient!");

                                        if (mIconLoaderView != null && mIconLoaderView == iconLoaderView) {
                                            mIconLoaderView.showError(throwable, CircleImageViewLoader.SymbolType.X, 400);
                                        }
                                    }
                            );
                }
            }, delayMs);

            // The loading view is shown at once, before the posted block runs.
            setLoadingViewShowing(true);
        } else {
            setLoadingViewShowing(true);
        }
    }

    /**
     * take(1) uses only the first data emission, so the adapter and tab bar are built once per
     * subscription.
     */
    private void subscribeToPatientData(PatientDataLoader loader) {
        mSubPatientData = loader
                .dataObservable(true, true, false, false, true, true)
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.trampoline())
                .subscribe(
                        (data) -> {
                            // only show inbox tab if logged in user IS this user
                            boolean isLoggedInUser = data.getValue5() && data.getValue0().getUserId().equals(Core.settings().getLoggedInUserId().or(""));
                            // Care center, care plan and profile pages are always added; only the
                            // inbox page depends on isLoggedInUser.
                            mPatientFragmentsAdapter = new PatientFragmentAdapter(getSupportFragmentManager(), data.getValue0().getUserId(), true, true, true, isLoggedInUser);
                            mViewPager.setAdapter(mPatientFragmentsAdapter);

                            // Any failure while selecting the stored tab clears the preference
                            // instead of crashing, so the next read falls back to CARE_PLAN.
                            try {
                                Tabs tab = getSelectedTabPreference();
                                int selectedPosition = mPatientFragmentsAdapter.getPositionOfTab(tab);
                                if (selectedPosition >= 0 && selectedPosition < mPatientFragmentsAdapter.getCount() && selectedPosition != mViewPager.getCurrentItem()) {
                                    mViewPager.setCurrentItem(selectedPosition);
                                } else {
                                    if (mViewPager.getCurrentItem() > 0 && mViewPager.getCurrentItem() < mPatientFragmentsAdapter.getCount()) {
                                        mPatientFragmentsAdapter.getTab(mViewPager.getCurrentItem());
                                    }
                                }
                            } catch (Exception e) {
                                setSelectedTabPreference(null);
                            }

                            // Built after setAdapter so the bar attaches to the pager at its
                            // current page.
                            setupNavigationTabBar(isLoggedInUser);
                            // The title is set for the tab shown. onPageSelected updates it on
                            // later changes.
                            updateActionBarForTab(mPatientFragmentsAdapter.getTab(mViewPager.getCurrentItem()));

                            // Hides the loader and shows the coordinator layout now that pages
                            // exist.
                            setLoadingViewShowing(false);

                            // Rebuilds the options menu now that content is shown.
                            supportInvalidateOptionsMenu();
                        },
                        (throwable) -> {
                            // On a data error the loader stays up, and no retry is set up here.
                            setLoadingViewShowing(true);
                        }
                );
    }

    //region Preferences
    private Tabs getTabFromName(String name) {
        // A null or unknown name makes valueOf throw, and both fall back to DEFAULT_TAB; for
        // example "INBOX" gives INBOX while "inbox" gives CARE_PLAN.
        Tabs tabs;

        try {
            tabs = Tabs.valueOf(name);
        } catch (Exception e) {
            tabs = DEFAULT_TAB;
        }

        return tabs;
    }

    /**
     * Never returns null, since getTabFromName replaces a missing or bad name with the default.
     */
    private Tabs getSelectedTabPreference() {
        String tabName = Core.settings().getHomeSelectedTab().orNull();
        return getTabFromName(tabName);
    }

    /**
     * Null clears the stored tab, so later reads return DEFAULT_TAB.
     */
    private void setSelectedTabPreference(Tabs tab) {
        if(tab != null) {
            Core.settings().setHomeSelectedTab(tab.name());
        } else {
            Core.settings().setHomeSelectedTab(null);
        }
    }

    /**
     * Null clears any stored updating task.
     */
    private void setUpdatingTask(Task task) {
        if(task != null) {
            Core.settings().setUpdatingTask(task);
        } else {
            Core.settings().setUpdatingTask(null);
        }
    }
    //endregion

    private void onTabSelected(Tabs tab) {
        // Records the tab and retitles the bar, then lets the FAB receiver decide; if it does not
        // take control, the FAB is hidden on every tab except the inbox, where its state is left
        // alone.
        setSelectedTabPreference(tab);
        updateActionBarForTab(tab);

        boolean fabControlled = false;
        if(mFabReceiver != null) {
            fabControlled = mFabReceiver.onFabProviderUpdate(this);
        }

        if(!fabControlled && tab != Tabs.INBOX) {
            setFabShowing(mFab, false);
        }
    }

    /**
     * The title is changed only for a non-null tab. CARE_PLAN gets zero elevation, while any other
     * tab, or null, gets the default toolbar elevation.
     */
    private void updateActionBarForTab(Tabs tab) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && tab != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);

            if (tab == Tabs.INBOX) {
                actionBar.setTitle(getString(R.string.S_Inbox));
            } else if (tab == Tabs.CARE_PLAN) {
                actionBar.setTitle(getString(R.string.S_Care_Plan));
            } else if (tab == Tabs.CARE_CENTER) {
                actionBar.setTitle(getString(R.string.S_Care_Center));
            } else if (tab == Tabs.PROFILE) {
                actionBar.setTitle(getString(R.string.S_Profile));
            }
        }

        if(mAppBarLayout != null) {
            ViewCompat.setElevation(mAppBarLayout, tab == Tabs.CARE_PLAN ? 0.f : getResources().getDimensionPixelSize(R.dimen.default_toolbar_elevation));
        }
    }

    /**
     * Model order must match the adapter's page order, because onPageSelected uses one index i for
     * both getModels().get(i) and getTab(i): care plan, inbox when shown, care center, profile.
     * Only the inbox model shows a badge.
     */
    private void setupNavigationTabBar(boolean shouldShowInbox) {
        ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

        NavigationTabBar.Model carePlanModel = new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.ico_list),
                0
        ).title(getString(R.string.S_Care_Plan)).build();
        carePlanModel.hideBadge();
        models.add(carePlanModel);

        if(shouldShowInbox) {
            NavigationTabBar.Model inboxModel = new NavigationTabBar.Model.Builder(
                    getResources().getDrawable(R.drawable.ico_email),
                    0
            ).title(getString(R.string.S_Inbox)).build();
            // the badge count may not have arrived yet
            if(mBadgeCount != null) {
                inboxModel.setBadgeTitle(mBadgeCount.toString());
            }
            // The badge is shown even without a count yet; the badge subscription sets its title
            // when a total arrives.
            inboxModel.showBadge();
            models.add(inboxModel);
        }

        NavigationTabBar.Model careCenterModel = new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.ico_care_center),
                0
        ).title(getString(R.string.S_Care_Center)).build();
        careCenterModel.hideBadge();
        models.add(careCenterModel);

        NavigationTabBar.Model profileModel = new NavigationTabBar.Model.Builder(
                getResources().getDrawable(R.drawable.ico_profile_tab),
                0
        ).title(getString(R.string.S_Profile)).build();
        profileModel.hideBadge();
        models.add(profileModel);

        mNavigationTabBar.setModels(models);
        // Attaches the bar at the pager's current page so the highlight matches the page already
        // shown.
        mNavigationTabBar.setViewPager(mViewPager, mViewPager.getCurrentItem());
        mNavigationTabBar.setBehaviorEnabled(true);
        mNavigationTabBar.setActiveColor(getBranding().getColor("PRIMARY"));
        mNavigationTabBar.setBadgeBgColor(getBranding().getColor("WARNING"));

        // Page changes are heard through the tab bar's listener, since the bar is bound to the
        // pager.
        mNavigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Hides the badge of the page just selected, for example the inbox count once the
                // inbox is opened.
                mNavigationTabBar.getModels().get(i).hideBadge();

                if(mPatientFragmentsAdapter != null) {
                    Tabs tab = mPatientFragmentsAdapter.getTab(i);
                    onTabSelected(tab);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mDrawerC);
    }

    private void openDrawer() {
        if(!isDrawerOpen()) {
            mDrawerLayout.openDrawer(mDrawerC);
        }
    }

    private void closeDrawer() {
        if(isDrawerOpen()) {
            mDrawerLayout.closeDrawer(mDrawerC);
        }
    }

    /**
     * Reuses a fragment already registered under FTAG_DRAWER, such as one kept across recreation,
     * and adds it only when not yet added, so one drawer fragment is kept.
     */
    private void attachDrawerFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LoggedInDrawerFragment drawerFragment = (LoggedInDrawerFragment)fragmentManager.findFragmentByTag(FTAG_DRAWER);
        if(drawerFragment == null) {
            drawerFragment = new LoggedInDrawerFragment();
        }

        if(!drawerFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.drawer_container, drawerFragment, FTAG_DRAWER);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void setFabShowing(FloatingActionButton fab, boolean show) {
        // Showing also requires fabIsAllowed, so a request to show on a tab other than the inbox
        // hides the FAB instead.
        boolean showing = fabIsAllowed() && show;

        if(mFabShowingAnimator != null && mFabShowingAnimator.isRunning()) {
            mFabShowingAnimator.cancel();
        }

        float fabOffScreenTranslationY = 1000.f;
        if(fab.getParent() != null && fab.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) fab.getParent();
            // Distance from the FAB's top to the parent's bottom; for a parent height of 1200 and
            // a FAB top of 1080 this is 120. Without a ViewGroup parent the fallback of 1000 is
            // used.
            fabOffScreenTranslationY = parent.getHeight() - fab.getTop();
        }

        float startY = fab.getTranslationY();
        float endY = showing ? 0.f : fabOffScreenTranslationY;

        // Animates over 200 ms only while resumed; otherwise it jumps straight to the end state,
        // as onPause would cancel any animation.
        if(getIsResumed()) {
            mFabShowingAnimator = ValueAnimator.ofFloat(startY, endY).setDuration(200);
            mFabShowingAnimator.setInterpolator(showing ? new DecelerateInterpolator() : new AccelerateInterpolator());
            mFabShowingAnimator.addUpdateListener(valueAnimator -> {
                fab.setTranslationY((float) valueAnimator.getAnimatedValue());
            });
            mFabShowingAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at the start so it is seen sliding in; hiding sets GONE only
                    // when the animation ends.
                    if (showing) {
                        fab.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (showing) {
                        fab.setVisibility(View.VISIBLE);
                    } else {
                        fab.setVisibility(View.GONE);
                    }
                }
            });
            mFabShowingAnimator.start();
        } else {
            if (showing) {
                fab.setVisibility(View.VISIBLE);
                fab.setTranslationY(0.f);
            } else {
                fab.setVisibility(View.GONE);
                fab.setTranslationY(fabOffScreenTranslationY);
            }
        }

        // Colour and enabled state are applied on each call, whether or not it animates.
        fab.setColorNormal(getBranding().getColor("SECONDARY"));
        fab.setEnabled(showing);
    }

    @Override
    public Observable<Boolean> onRequestPullToRefreshEnabled() {
        // Emits true while the app bar is fully expanded and false otherwise, replaying the latest
        // value to each new subscriber.
        return mAllowPullToRefreshSubject.asObservable();
    }

    @Override
    public FloatingActionButton provideFab() {
        return mFab;
    }

    @Override
    public boolean fabIsAllowed() {
        Tabs tab = getSelectedTabPreference();
        // True only on the inbox tab and only once the loaded adapter contains that page, so a
        // patient without an inbox page never shows the FAB.
        return tab != null && tab == Tabs.INBOX && mPatientFragmentsAdapter != null && mPatientFragmentsAdapter.getPositionOfTab(tab) >= 0;
    }

    @Override
    public void onFragmentAttach(Fragment fragment) {
        // An attach by a fragment that is not a receiver keeps the earlier receiver, which is
        // still notified below.
        if(fragment instanceof IFabReceiver) {
            mFabReceiver = (IFabReceiver) fragment;
        }

        if(mFabReceiver != null) {
            mFabReceiver.onFabProviderUpdate(this);
        }
    }

    /**
     * Maps page positions to tabs in a fixed order and creates the fragment for each tab when the
     * pager asks for it through getItem.
     */
    private class PatientFragmentAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Tabs> mTabs = new ArrayList<>();
        private String mPatientId;

        public PatientFragmentAdapter(FragmentManager fm, String patientId, boolean careCenter, boolean taskList, boolean profile, boolean messaging) {
            super(fm);

            mPatientId = patientId;

            // Add order sets page positions: care plan, inbox, care center, profile, each only if
            // its flag is set.
            if(taskList) {
                mTabs.add(Tabs.CARE_PLAN);
            }

            if(messaging) {
                mTabs.add(Tabs.INBOX);
            }

            if(careCenter) {
                mTabs.add(Tabs.CARE_CENTER);
            }

            if(profile) {
                mTabs.add(Tabs.PROFILE);
            }
        }

        public String getPatientId() {
            return mPatientId;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            Tabs tab = mTabs.get(i);

            if(tab == Tabs.CARE_CENTER) {
                fragment = CareCenterHomeFragment.newInstance(mPatientId);
            } else if(tab == Tabs.CARE_PLAN) {
                fragment = TaskListFragment.newInstance(mPatientId);
            } else if(tab == Tabs.PROFILE) {
                fragment = UserProfileFragment.newInstance(mPatientId);
            } else if(tab == Tabs.INBOX) {
                fragment = InboxConversationsFragment.newInstance(MessagingPartyUtils.getMessagingParty(mPatientId, MessagingParty.PartyType.PATIENT));
            }

            // Adds ARG_PATIENT_ID only to fragments whose factory left the arguments unset.
            if(fragment != null && fragment.getArguments() == null) {
                fragment.setArguments(genArgs(mPatientId));
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        private Bundle genArgs(String patientId) {
            Bundle args = new Bundle();
            args.putString("ARG_PATIENT_ID", patientId);

            return args;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every Tabs value has a case, so the empty default is only a starting value.
            String title = "";
            Tabs tab = getTab(position);

            switch (tab) {
                case CARE_CENTER:
                    title = PatientActivity.this.getString(R.string.S_Care_Center);
                    break;
                case CARE_PLAN:
                    title = PatientActivity.this.getString(R.string.S_Care_Plan);
                    break;
                case PROFILE:
                    title = PatientActivity.this.getString(R.string.S_Profile);
                    break;
                case INBOX:
                    title = PatientActivity.this.getString(R.string.S_Inbox);
                    break;
            }

            return title;
        }

        /**
         * Linear search that returns -1 when the tab is not among the pages; callers check for
         * that before using the result.
         */
        public int getPositionOfTab(Tabs tab) {
            for(int i = 0; i < getCount(); i++) {
                if(tab.equals(getTab(i))) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * ArrayList.get throws IndexOutOfBoundsException for a position outside 0 to getCount()
         * minus 1.
         */
        public Tabs getTab(int position) {
            return mTabs.get(position);
        }
    }
}
