/*
 * Lets the user pick a patient through three screens: a two-tab pager, a search result list, and a
 * confirmation page that opens the patient screen. The patient list comes from an Rx observable
 * passed through the locker under a fixed key. It is fetched on the io scheduler and delivered on
 * the main thread, where it becomes rows and the pager is built around them. mCurrentPosition
 * records which screen is up and drives the toolbar title, the up icon, and what back and up do.
 * Forward screens replace the content container with back stack entries, and fragments are looked
 * up again by tag after recreation.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.ErrorDialogFragment;
import co.dorsania.patientio.fragment.FilterAllPatientsFragment;
import co.dorsania.patientio.fragment.SelectPatientConfirmationFragment;
import co.dorsania.patientio.fragment.StandardSearchFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Patient;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.StringUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Implements three listener interfaces so the fragments created here can report a confirmed
 * patient, a selected row and a chosen filter back to this activity.
 */
public class SelectPatientActivity extends BaseDrawerActivity implements SelectPatientConfirmationFragment.IConfirmPatientListener, 
        StandardSearchFragment.IRowSelectedListener, FilterAllPatientsFragment.IFilterSelectedListener {
    /**
     * Fragment tags, used both when adding fragments and when finding them again after the
     * activity is recreated.
     */
    private static final String FTAG_CONFIRM_PATIENT = "FTAG_CONFIRM_PATIENT";
    private static final String FTAG_SELECT_PATIENT_FROM_LIST = "FTAG_SELECT_PATIENT_FROM_LIST";
    private static final String FTAG_FILTER_PATIENTS = "FTAG_FILTER_PATIENTS";
    private static final String FTAG_ERROR = "FTAG_ERROR";
    /**
     * Key passed to Core.locker().observe together with the fetch observable for the user's
     * patients.
     */
    private static final String LOCKER_KEY_MY_PATIENTS = "LOCKER_KEY_MY_PATIENTS";

    private SearchView mSearchView;
    private SelectPatientConfirmationFragment mConfirmPatientFragment;
    private StandardSearchFragment mSearchFragment;
    private FilterAllPatientsFragment mFilterPatientsFrag;
    /**
     * Starts at the pager screen; it is set whenever a screen is shown and recomputed after back
     * pops one.
     */
    private Position mCurrentPosition = Position.FILTER_PATIENTS;
    private SelectPatientFragmentAdapter mSelectPatientFragmentAdapter;
    /**
     * Kept so a new fetch or onDestroy can unsubscribe the previous one.
     */
    private Subscription mMyPatientsSubscription;

    public static Intent generateIntent(final Context fromContext) {
        return new Intent(fromContext, SelectPatientActivity.class);
    }

    /**
     * Same as the one-argument form, plus a patients filter string added to the extras through
     * ArgUtils.
     */
    public static Intent generateIntent(final Context fromContext, final String patientsFilter) {
        final Intent intent=new Intent(fromContext, SelectPatientActivity.class);
        ArgUtils.addPatientsFilter(intent, patientsFilter);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        subscribeToUserBranding(Core.settings().getLoggedInUserId().orNull());
        
        // Only a fresh start fetches the patient list; after recreation the filter fragment is
        // looked up by tag.
        if (savedInstanceState == null) {
            // The cutoff passed to the fetch is today's local date minus 30 days, and the sponsor
            // is the logged-in primary sponsor, which may be null.
            subscribeToMyPatients(
                    Core.locker().observe(LOCKER_KEY_MY_PATIENTS,
                            Core.session().fetchPatientsByUserLastMeasurement(getSponsorId(), new LocalDate().minusDays(30)))
            );
        } else {
            final Fragment frag=getSupportFragmentManager().findFragmentByTag(FTAG_FILTER_PATIENTS);
            if (frag != null) {
                mFilterPatientsFrag = (FilterAllPatientsFragment)frag;
            }
        }
        
        // Reuses a search fragment the fragment manager restored; a newly made one gets this
        // activity as its row listener.
        mSearchFragment = (StandardSearchFragment)getSupportFragmentManager().findFragmentByTag(FTAG_SELECT_PATIENT_FROM_LIST);
        if (mSearchFragment == null) {
            mSearchFragment = new StandardSearchFragment();
            mSearchFragment.setRowListener(this);
        }
        
        // Null when no confirmation fragment was restored; showConfirmPatientFragment sets it
        // later.
        mConfirmPatientFragment = (SelectPatientConfirmationFragment)getSupportFragmentManager().findFragmentByTag(FTAG_CONFIRM_PATIENT);
        
        // elevate the toolbar 
        setToolBarElevation(getResources().getDimensionPixelSize(R.dimen.default_toolbar_elevation));
        
        // The loading state stays until subscribeToMyPatients delivers and
        // showFilterPatientsFragment calls showData. An error is shown in a dialog over it.
        showLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the patient-list subscription so its callback does not rebuild fragments after the
        // activity is destroyed.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mMyPatientsSubscription));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inf = getMenuInflater();
        inf.inflate(R.menu.menu_filter_patients, menu);
        final MenuItem filterPatientsItem = menu.findItem(R.id.menu_filter_patients);
        // The menu item's action view is the SearchView, and its query text is forwarded to the
        // filter fragment.
        mSearchView = (SearchView)filterPatientsItem.getActionView();
        mSearchView.setQueryHint(getString(R.string.S_Search_Last_Name_Or_Id));
        
        // the search bar stays expanded only for the Arcadia sponsor while the patient filter is shown
        final boolean displaySearchbarInToolBar = (getString(R.string.S_Arcadia_Sponsor).equals(getSponsorId()) 
                || (Core.settings().getSponsorId().isPresent() && Core.settings().getSponsorId().get().equals(getString(R.string.S_Arcadia_Sponsor))))
                && mCurrentPosition==Position.FILTER_PATIENTS;

        // Iconified means collapsed to an icon, so the view starts expanded only when the sponsor
        // check passes on the pager screen. The sponsor matches through either the logged-in
        // primary sponsor or the sponsor id in settings.
        mSearchView.setIconified(!displaySearchbarInToolBar);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit applies the text with the second argument true; the filter fragment can
                // still be null while the list is loading.
                if (mFilterPatientsFrag != null) {
                    mFilterPatientsFrag.setFilterText(s, true);
                }

                // The keyboard is hidden and focus dropped only while the activity is resumed.
                if (getIsResumed()) {
                    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && mSearchView != null) {
                        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                        mSearchView.clearFocus();
                    }
                }
                
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change applies the text with false, and only while the filter fragment is
                // resumed, so typing while another screen covers it has no effect.
                if (mFilterPatientsFrag != null && mFilterPatientsFrag.isResumed()) {
                    mFilterPatientsFrag.setFilterText(s, false);
                }
                return true;
            }
        });

        // Shows the soft keyboard when the search field gains focus.
        mSearchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(v, 0);
                }
            }
        });

        closeDrawer();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem filterPatientsItem = menu.findItem(R.id.menu_filter_patients);

        // mViewPager is inherited; while it is null the search item is hidden and disabled.
        final boolean viewPagerExistsAndAdded = mViewPager != null;
        
        if (filterPatientsItem != null) {
            filterPatientsItem.setEnabled(viewPagerExistsAndAdded);
            filterPatientsItem.setVisible(viewPagerExistsAndAdded);
        }

        if (getSupportActionBar()!=null) {
            // Off the pager screen the up icon becomes a tinted back arrow and the title names the
            // current screen. mutate() keeps the tint from reaching other users of the same
            // drawable.
            if (viewPagerExistsAndAdded && mCurrentPosition != Position.FILTER_PATIENTS) {
                Drawable firstDrawable = ContextCompat.getDrawable(this, R.drawable.ab_ic_ab_back_material);
                firstDrawable.mutate().setColorFilter(getResources().getColor(R.color.menu_icon), PorterDuff.Mode.SRC_ATOP);
                if (mCurrentPosition == Position.CONFIRM_PATIENT) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.S_Confirm_Patient));
                } else {
                    getSupportActionBar().setTitle(getResources().getString(R.string.S_Select_Patient));
                }
                getSupportActionBar().setHomeAsUpIndicator(firstDrawable);
            } else {
                // On the pager screen the title is the population title, shown with the hamburger
                // icon.
                getSupportActionBar().setTitle(getResources().getString(R.string.S_My_Population));
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ico_hamburger));
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up is handled per screen: on the pager it goes to the base class, and elsewhere the
        // position is set first and back is then run.
        if(item.getItemId() == android.R.id.home) {
            switch (mCurrentPosition) {
                case FILTER_PATIENTS:
                    return super.onOptionsItemSelected(item);
                case SELECT_PATIENT:
                    // With the position at FILTER_PATIENTS, onBackPressed refetches the list, and
                    // showFilterPatientsFragment then pops the search screen and rebuilds the
                    // pager.
                    mCurrentPosition = Position.FILTER_PATIENTS;
                    onBackPressed();
                    break;
                case CONFIRM_PATIENT:
                    // Page 0 is the filter tab, so a patient confirmed from there came through the
                    // search list, and up pops back to it. A patient from page 1 came straight
                    // from the my-patients tab, so up refetches and returns to the pager.
                    if (mViewPager.getCurrentItem() == 0) {
                        mCurrentPosition = Position.SELECT_PATIENT; 
                    } else {
                        mCurrentPosition = Position.FILTER_PATIENTS;
                    }
                    onBackPressed();
                    break;
            }
        } else if (item.getItemId()==R.id.confirm_patient) {
            // The confirm action uses the patient held in the confirmation fragment's arguments.
            onPatientConfirmed(mConfirmPatientFragment.getArgPatient());
        }
        // Every item counts as handled, so only up on the pager screen reaches the base class.
        return true;
    }

    /**
     * Both drawer callbacks are overridden with empty bodies, so opening or closing the drawer
     * runs nothing here.
     */
    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onBackPressed() {
        closeDrawer();
        
        // On the pager screen, back does not leave the activity; it refetches the list and
        // rebuilds the pager.
        switch (mCurrentPosition) {
            case FILTER_PATIENTS:
                subscribeToMyPatients(
                        Core.locker().observe(LOCKER_KEY_MY_PATIENTS,
                                Core.session().fetchPatientsByUserLastMeasurement(getSponsorId(), new LocalDate().minusDays(30)))
                );
                break;
            case SELECT_PATIENT:
            case CONFIRM_PATIENT:
                super.onBackPressed();
                // The position follows the page now shown, so a hardware back that pops to the
                // pager shows it again, as the toolbar's back does.
                mCurrentPosition = mConfirmPatientFragment != null && mConfirmPatientFragment.isAdded() ? Position.CONFIRM_PATIENT
                        : mSearchFragment.isAdded() ? Position.SELECT_PATIENT : Position.FILTER_PATIENTS;
                // Once neither forward fragment is added, the pager and tabs that the forward
                // steps hid are shown again.
                if (mCurrentPosition == Position.FILTER_PATIENTS) {
                    mViewPager.setVisibility(View.VISIBLE);
                    mSlidingTabLayout.setVisibility(View.VISIBLE);
                }
                // Rebuilds the menu so onPrepareOptionsMenu sets the title and up icon for the new
                // position.
                supportInvalidateOptionsMenu();
                break;
        }
    }

    @Override
    public void onPatientConfirmed(Patient patient) {
        // The chosen id is pushed into shared data before the patient screen starts.
        Core.data().getSelectedPatientId().injectData(patient.getId());
        final Intent intent = PatientActivity.generateIntent(this, patient.getId(), null);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onFilterSelected(final List<ListViewItemData> rows) {
        // The rows the filter fragment produced become the search list, and true selects the
        // forward animations.
        displaySearchFragment(true, rows);
    }

    @Override
    public void onRowSelected(ListViewItemData row) {
        // Rows built in subscribeToMyPatients carry their Patient as tag data; both casts assume
        // every row arrives in that form.
        showConfirmPatientFragment((Patient)((ListViewRowData)row).getTagData());
    }

    /**
     * Builds the two-tab pager from fresh patient rows and makes it the current screen.
     */
    private void showFilterPatientsFragment(List<ListViewItemData> myPatientRows) {
        final FragmentManager fragMan = getSupportFragmentManager();

        // Pops the top back stack entry, so a search or confirmation screen on top is removed
        // before the pager shows again.
        getSupportFragmentManager().popBackStack();

        // Reuses an existing filter fragment so it survives a refetch.
        final Fragment frag = fragMan.findFragmentByTag(FTAG_FILTER_PATIENTS);
        if (frag != null) {
            mFilterPatientsFrag = (FilterAllPatientsFragment) frag;
        } else {
            mFilterPatientsFrag = new FilterAllPatientsFragment();
            mFilterPatientsFrag.setFilterSelectedListener(this);
        }

        // The my-patients tab gets a new fragment on every rebuild, holding the fresh rows.
        final StandardSearchFragment myPatientsFrag = new StandardSearchFragment();
        myPatientsFrag.setRowListener(this);
        myPatientsFrag.setAdapterRows(myPatientRows);
        myPatientsFrag.setSelectionType(1);

        // The adapter adds the filter tab before the my-patients tab, so page 0 is the filter;
        // onOptionsItemSelected relies on that order.
        mSelectPatientFragmentAdapter = new SelectPatientFragmentAdapter(getSupportFragmentManager(), mFilterPatientsFrag, myPatientsFrag);
        // A limit of 2 keeps both pages created while either one is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mSelectPatientFragmentAdapter);
        mViewPager.setVisibility(View.VISIBLE);
        
        mSlidingTabLayout.setBackgroundColor(Color.WHITE);
        // The tab indicator takes the SECONDARY color from the last seen branding.
        mSlidingTabLayout.setSelectedIndicatorColors(Core.settings().getLastSeenBranding().get().getColor("SECONDARY"));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setTextColor(ContextCompat.getColor(this, R.color.primary_text_light));
        mSlidingTabLayout.setVisibility(View.VISIBLE);

        final float toolBarElevation = getResources().getDimensionPixelSize(R.dimen.default_toolbar_elevation);
        setToolBarElevation(toolBarElevation);
        // Gives the tab strip the toolbar's elevation so both sit at the same height.
        ViewCompat.setElevation(mSlidingTabLayout, toolBarElevation);

        mCurrentPosition = Position.FILTER_PATIENTS;

        // Ends the loading state begun in onCreate.
        showData();
    }
    
    /**
     * Hides the pager and puts the search list in the content container, with a back stack entry
     * so back pops it.
     */
    private void displaySearchFragment(boolean forward, List<ListViewItemData> data) {
        mSlidingTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        
        // If the search fragment is already added, its rows stay as they are and no second
        // transaction is made.
        if (!mSearchFragment.isAdded()) {
            mSearchFragment.setAdapterRows(data);
            mSearchFragment.setSelectionType(1);

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Custom animations are set only on Lollipop and above, with getAnimIn and getAnimOut
            // chosen by direction.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                ft.setCustomAnimations(getAnimIn(forward), getAnimOut(forward), getAnimIn(forward), getAnimOut(forward));
            }
            ft.replace(getContentContainerResId(), mSearchFragment, FTAG_SELECT_PATIENT_FROM_LIST);
            ft.addToBackStack(FTAG_SELECT_PATIENT_FROM_LIST);
            ft.commit();
        }
        
        mCurrentPosition=Position.SELECT_PATIENT;

        showData();
    }
    
    /**
     * Hides the pager and keyboard, then replaces the content with a new confirmation fragment for
     * the patient.
     */
    private void showConfirmPatientFragment(final Patient p) {
        mSlidingTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        
        setSoftKeyboardShowing(false, getCurrentFocus());

        mConfirmPatientFragment= SelectPatientConfirmationFragment.newInstance(p);

        final FragmentManager fragMan = getSupportFragmentManager();
        final FragmentTransaction fragTran = fragMan.beginTransaction();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            fragTran.setCustomAnimations(R.anim.enter_x, R.anim.exit_x, R.anim.pop_enter_x, R.anim.pop_exit_x);
        }
        fragTran.replace(getContentContainerResId(), mConfirmPatientFragment, FTAG_CONFIRM_PATIENT);
        // The back stack entry lets back pop to the search list or the pager underneath.
        fragTran.addToBackStack(FTAG_CONFIRM_PATIENT);
        fragTran.commit();

        mCurrentPosition = Position.CONFIRM_PATIENT;
    }

    /**
     * Drops any running patient subscription before subscribing to the given observable.
     */
    private void subscribeToMyPatients(Observable<List<Patient>> observable) {
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mMyPatientsSubscription));
        mMyPatientsSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<Patient> patients) -> {
                    final List<ListViewItemData> data = new ArrayList<>();
                    
                    Stream.of(patients).forEach(p -> {
                        // A patient gets a row if it has a nonempty first name or a non-null last
                        // name. For example, an empty first name with a null last name gives no
                        // row, while an empty first name with a last name set gives one.
                        if ((p.getFirstName() != null && p.getFirstName().length() > 0)
                                || p.getLastName() != null) {
                            // The row text is the full name passed through capitalizeFully, and
                            // the Patient rides along as tag data for onRowSelected.
                            final ListViewRowData rowData = new ListViewRowData(StringUtils.capitalizeFully(p.getFullName()));
                            rowData.setTagData(p);
                            data.add(rowData);
                        }
                    });
                    
                    // Each delivery rebuilds the pager on the main thread.
                    showFilterPatientsFragment(data);
                }, genErrorAction());
    }

    /**
     * Null when no primary sponsor is stored.
     */
    private String getSponsorId() {
        return Core.settings().getLoggedInPrimarySponsor().orNull();
    }
    
    private Action1<Throwable> genErrorAction() {
        // Errors are logged at debug level and shown in an error dialog; back at the patient
        // filter fetches again.
        return throwable -> {
            // The throwable is mapped to a service error to get a localized message.
            String message = ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage();
            Timber.d(getString(R.string.S_Error_Bang), message);
            // commitAllowingStateLoss lets the dialog be added even if the error arrives after
            // state was saved.
            getSupportFragmentManager().beginTransaction()
                    .add(ErrorDialogFragment.newInstance(message), FTAG_ERROR)
                    .commitAllowingStateLoss();
        };
    }

    /**
     * Screens of this activity; FILTER_PATIENTS is the two-tab pager.
     */
    private enum Position {
        FILTER_PATIENTS,
        SELECT_PATIENT,
        CONFIRM_PATIENT
    }
    
    /**
     * ALL_ACTIVITY is the filter fragment's tab and MY_ACTIVITY the my-patients list's tab.
     */
    public enum Tabs {
        ALL_ACTIVITY, MY_ACTIVITY
    }
    
    /**
     * Pager adapter with one tab for each non-null fragment passed in.
     */
    private class SelectPatientFragmentAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Tabs> mTabs = new ArrayList<>();
        private FilterAllPatientsFragment mFilterPatientsFragment;
        private StandardSearchFragment mSearchFragment;

        public SelectPatientFragmentAdapter(FragmentManager fm, final FilterAllPatientsFragment filterPatientsFragment, final StandardSearchFragment searchFragment) {
            super(fm);
            
            // The order of these checks is the page order; a null fragment simply has no tab.
            if (filterPatientsFragment != null) {
                mTabs.add(Tabs.ALL_ACTIVITY);
                mFilterPatientsFragment = filterPatientsFragment;
            }

            if (searchFragment != null) {
                mTabs.add(Tabs.MY_ACTIVITY);
                mSearchFragment = searchFragment;
            }
        }

        @Override
        public Fragment getItem(final int position) {
            // Both Tabs values are handled, so the result is the fragment stored for that tab.
            Fragment fragment = null;
            final Tabs tab=mTabs.get(position);

            if (tab==Tabs.ALL_ACTIVITY) {
                fragment=mFilterPatientsFragment;
            } else if (tab==Tabs.MY_ACTIVITY) {
                fragment=mSearchFragment;
            }
            
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            final Tabs tab=getTab(position);
            String title="";
            
            switch (tab) {
                case ALL_ACTIVITY:
                    title=getString(R.string.S_All_Activity);
                    break;
                case MY_ACTIVITY:
                    title=getString(R.string.S_My_Activity);
                    break;
            }

            return title;
        }
        
        /**
         * Throws for a position outside 0 to getCount() minus 1, as ArrayList.get does.
         */
        public Tabs getTab(int position) {
            return mTabs.get(position);            
        }
    }
}
