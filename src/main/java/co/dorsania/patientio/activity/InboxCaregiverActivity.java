/*
 * Caregiver inbox screen: a toolbar, a two-page tab strip over a ViewPager, and a floating action
 * button. On resume it subscribes to the logged-in user and that user's sponsors. The first
 * non-null pair builds InboxFragmentAdapter and restores the saved tab; later pairs only push the
 * user into the adapter. The adapter can swap the private page between a conversations list and an
 * enable-messaging hint, so the page appears as soon as the user's direct-messaging setting
 * changes. The selected tab is persisted in Core settings, and that stored value also decides
 * whether the FAB may appear.
 */
package co.dorsania.patientio.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.EnablePrivateMessagingFeatureHintFragment;
import co.dorsania.patientio.fragment.InboxConversationsFragment;
import co.dorsania.patientio.fragment.OrganizationSelectionFragment;
import co.dorsania.patientio.interfaces.IFabProvider;
import co.dorsania.patientio.interfaces.IFabReceiver;
import co.dorsania.patientio.interfaces.IFragmentAttachListener;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.model.UserSettings;
import co.dorsania.patientio.util.MessagingPartyUtils;
import co.dorsania.patientio.widget.SlidingTabLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.javatuples.Pair;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Serves as filter provider, organization-selection listener, private-messaging listener, FAB
 * provider and fragment-attach hook for the fragments it hosts.
 */
public class InboxCaregiverActivity extends BaseActivity
        implements InboxConversationsFragment.IInboxConversationsFilterProvider,
        OrganizationSelectionFragment.IOnOrganizationSelectedListener,
        EnablePrivateMessagingFeatureHintFragment.IPrivateMessagingEnabledListener,
        IFabProvider,
        IFragmentAttachListener {
    /**
     * Ordinals line up with pager positions: page 0 is ORGANIZATION and page 1 is PRIVATE, so
     * onPageSelected maps a position straight to a constant.
     */
    public enum Tabs {
        ORGANIZATION,
        PRIVATE,
        /**
         * what to show if there's any buggage with the actual saved tab preference
         */
        DEFAULT_TAB,
    }

    /**
     * Holds the page list as string keys in mFrags; getItem turns each key into a fresh fragment,
     * and updateUser rewrites the keys when private messaging is toggled.
     */
    private class InboxFragmentAdapter extends FragmentStatePagerAdapter {
        public static final String FRAG_ORG_CONVOS = "ORG_CONVOS";
        public static final String FRAG_ORG_SELECTION = "ORG_SELECTION";
        public static final String FRAG_ENABLE_PRIVATE = "PRIV_ENABLE_PRIVATE";
        public static final String FRAG_PRIVATE = "FRAG_PRIVATE";

        /**
         * The user and sponsor are copied so later changes to the stream's objects don't alter the
         * adapter's state. Page 0 is always organization selection. Page 1 is the private
         * conversations list unless the user's settings are null or allow messaging BY_NONE, in
         * which case it is the enable hint.
         */
        public InboxFragmentAdapter(FragmentManager fm, User user, Sponsor sponsor) {
            super(fm);
            mUser = new User(user);
            mSponsor = new Sponsor(sponsor);
            if (mSponsor != null && mSponsor.getOrganizations() != null && mSponsor.getOrganizations().size() > 0) {
                // Collects a messaging party only for organizations whose settings exist and have
                // messaging enabled; other organizations are skipped.
                for (Organization org : mSponsor.getOrganizations()) {
                    if (org != null && org.getOrganizationSettings() != null
                            && org.getOrganizationSettings().getMessagingEnabled()) {
                        mOrgMessagingParties.add(MessagingPartyUtils.getMessagingPartyForOrganization(org));
                    }
                }
            }
            mFrags.add(FRAG_ORG_SELECTION);
            if (mUser.getUserSettings() != null && mUser.getUserSettings().getDirectMessagingAllowed() !=
                    UserSettings.DirectMessagingAllowed.BY_NONE) {
                mFrags.add(FRAG_PRIVATE);
            }
            else {
                mFrags.add(FRAG_ENABLE_PRIVATE);
            }
        }

        /**
         * XOR is true only when the enabled state differs between old and new user. Example: old
         * BY_NONE (false) and new other value (true) give true, so index 1 becomes FRAG_PRIVATE.
         * When the state is unchanged nothing happens, not even the stored mUser update.
         */
        public void updateUser(User newUser) {
            boolean oldUserHasPrivateMessagingEnabled = userHasPrivateMessagingEnabled(mUser);
            boolean newUserHasPrivateMessagingEnabled = userHasPrivateMessagingEnabled(newUser);

            if (oldUserHasPrivateMessagingEnabled ^ newUserHasPrivateMessagingEnabled) {
                mPrivateMessagingChanged = true;
                if (newUserHasPrivateMessagingEnabled) {
                    // we need to change the EnablePrivateMessagingFeatureHintFragment to an InboxConversationsFragment
                    mFrags.set(mFrags.indexOf(FRAG_ENABLE_PRIVATE), FRAG_PRIVATE);
                }
                else {
                    // we need to change the InboxConversationsFragment to an EnablePrivateMessagingFeatureHintFragment
                    mFrags.set(mFrags.indexOf(FRAG_PRIVATE), FRAG_ENABLE_PRIVATE);
                }
                mUser = new User(newUser);
                // notifyDataSetChanged makes the pager call getItemPosition for each live
                // fragment, which is where the swapped page gets replaced.
                this.notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment retVal = null;
            String fragKey = mFrags.get(position);
            switch (fragKey) {
                case FRAG_ORG_CONVOS:
                    // Takes the first collected organization party, so this page needs at least
                    // one messaging-enabled organization.
                    retVal = InboxConversationsFragment.newInstance(mOrgMessagingParties.get(0));
                    break;
                case FRAG_ORG_SELECTION:
                    retVal = OrganizationSelectionFragment.newInstance(mSponsor);
                    break;
                case FRAG_PRIVATE:
                    retVal = InboxConversationsFragment.newInstance(
                            MessagingPartyUtils.getMessagingParty(mUser.getUserId(), MessagingParty.PartyType.USER));
                    break;
                case FRAG_ENABLE_PRIVATE:
                    retVal = EnablePrivateMessagingFeatureHintFragment.createInstance(mUser.getUserId());
                    break;
            }
            return retVal;
        }

        /**
         * Returning POSITION_NONE makes FragmentStatePagerAdapter destroy that fragment and ask
         * getItem for a new one at its slot. The change flag is cleared as soon as the private-tab
         * fragment is seen, so only one rebuild follows each toggle. Organization-type
         * conversation fragments leave the flag set and fall through to the default, which keeps
         * them.
         */
        @Override
        public int getItemPosition(Object object) {
            // once private messaging was toggled, drop the private tab's fragment if its kind no longer matches
            if (mPrivateMessagingChanged && object instanceof EnablePrivateMessagingFeatureHintFragment) {
                mPrivateMessagingChanged = false;
                if (mFrags.contains(FRAG_ENABLE_PRIVATE) == false) {
                    return POSITION_NONE;
                }
            } else if (mPrivateMessagingChanged && object instanceof InboxConversationsFragment) {
                InboxConversationsFragment fragment = (InboxConversationsFragment) object;
                if (fragment.getMessagingParty().getPartyType() == MessagingParty.PartyType.USER) {
                    mPrivateMessagingChanged = false;
                    if (mFrags.contains(FRAG_PRIVATE) == false) {
                        return POSITION_NONE;
                    }
                }
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return mFrags.size();
        }

        public String getFragString(int position) {
            return mFrags.get(position);
        }

        /**
         * Any key other than the two organization keys gets the private title, so the hint page
         * and the private list share a label.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String fragKey = mFrags.get(position);
            return FRAG_ORG_CONVOS.equals(fragKey) ?
                    getString(R.string.S_Inbox) :
                    (FRAG_ORG_SELECTION.equals(fragKey) ? getString(R.string.S_Organizations) : getString(R.string.S_Private));
        }

        private boolean userHasPrivateMessagingEnabled(User user) {
            return user != null &&
                    user.getUserSettings() != null &&
                    user.getUserSettings().getDirectMessagingAllowed() != UserSettings.DirectMessagingAllowed.BY_NONE;
        }

        public Sponsor getSponsor() {
            return mSponsor;
        }

        /**
         * Parties of organizations with messaging enabled; may be empty.
         */
        private List<MessagingParty> mOrgMessagingParties = new ArrayList<>();
        private Sponsor mSponsor;
        private User mUser;
        /**
         * Ordered page keys; the index is the pager position and the size is the page count.
         */
        private List<String> mFrags = new ArrayList<>();
        /**
         * Set by updateUser and consumed by getItemPosition.
         */
        private boolean mPrivateMessagingChanged = false;
    }

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.app_bar_layout) AppBarLayout mAppBarLayout;
    @Bind(R.id.tabs) SlidingTabLayout mSlidingTabLayout;
    @Bind(R.id.pager) ViewPager mViewPager;
    @Bind(R.id.fab) FloatingActionButton mFab;

    /**
     * Latest user from the stream, used for the private page subtitle.
     */
    private User mUser;
    private Subscription mUserSponsorSub;
    /**
     * Last attached fragment that wants FAB updates; a later receiver replaces it.
     */
    private IFabReceiver mFabReceiver;
    /**
     * Kept so a running show or hide animation can be cancelled before a new one starts or when
     * the activity pauses.
     */
    private ValueAnimator mFabShowingAnimator;
    /**
     * Null until both streams have produced a user and a non-empty sponsor list, and reset to null
     * on every resume.
     */
    private InboxFragmentAdapter mInboxFragmentAdapter;
    /**
     * Only organization-type conversation fragments are stored here.
     */
    private InboxConversationsFragment mActiveConversationsFragment;

    /**
     * Plain explicit intent with no extras; the screen loads its data from Core on resume.
     */
    public static final Intent generateIntent(Context fromContext) {
        Intent intent = new Intent(fromContext, InboxCaregiverActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caregiver_inbox);
        ButterKnife.bind(this);

        // A failure here is only logged, and the code after it still calls getSupportActionBar.
        try {
            setSupportActionBar(mToolbar);
        } catch (Exception ex) {
            Timber.e(ex, "setSupportActionBar exception!");
        }

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Timber.d("onPageSelected:" + position);
                // The preference is written before anything else, so fabIsAllowed, which reads the
                // preference, already sees the new page during this callback.
                setSelectedTabPreference(Tabs.values()[position]);
                // When the receiver reports that it handled the FAB, the activity leaves the FAB
                // alone for this page.
                boolean fabControlledExternal = false;
                if (mFabReceiver != null) {
                    fabControlledExternal = mFabReceiver.onFabProviderUpdate(InboxCaregiverActivity.this);
                }

                if (mInboxFragmentAdapter != null && Objects.equals(mInboxFragmentAdapter.getFragString(position), InboxFragmentAdapter.FRAG_ORG_CONVOS)) {
                    showActionBarTitle(mInboxFragmentAdapter.getSponsor().getName(), null);
                    if (!fabControlledExternal)
                        setFabShowing(mFab, false);
                } else if (mInboxFragmentAdapter != null && Objects.equals(mInboxFragmentAdapter.getFragString(position), InboxFragmentAdapter.FRAG_PRIVATE)) {
                    // On the private page the activity doesn't hide the FAB itself. The title
                    // becomes the inbox label, with the user's full name as subtitle when known.
                    showActionBarTitle(getString(R.string.S_Inbox), mUser != null ? mUser.getFullName() : null);
                } else {
                    showActionBarTitle(getString(R.string.S_Inbox), null);
                    if (!fabControlledExternal)
                        setFabShowing(mFab, false);
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToDataStreams();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops stream updates while paused; onResume subscribes again and rebuilds the adapter
        // from scratch.
        cancelSubscriptions();
        if (null != mFabShowingAnimator && mFabShowingAnimator.isRunning())
            mFabShowingAnimator.cancel();
    }

    private void setElevations(boolean showingClinicianSelectorTabs) {
        // Both the toolbar and the tab strip get the default toolbar elevation dimension, whatever
        // the flag.
        float elevation = getResources().getDimensionPixelSize(R.dimen.default_toolbar_elevation);
        if (showingClinicianSelectorTabs) {
            setToolBarElevation(elevation);
            ViewCompat.setElevation(mSlidingTabLayout, elevation);
        } else {
            setToolBarElevation(elevation);
            ViewCompat.setElevation(mSlidingTabLayout, elevation);
        }
    }

    private void setToolBarElevation(float elevation) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setElevation(elevation);
    }

    private void bindViewPager() {
        // The tab strip is shown only when the adapter has more than one page.
        boolean showTabs = mInboxFragmentAdapter.getCount() > 1;
        Timber.d("mUserSubscription showTabs:" + showTabs + " mInboxFragmentAdapter.getCount():" + mInboxFragmentAdapter.getCount());

        mSlidingTabLayout.setBackgroundColor(Color.WHITE);
        // Indicator colour comes from the last seen branding's SECONDARY colour.
        mSlidingTabLayout.setSelectedIndicatorColors(Core.settings().getLastSeenBranding().get().getColor("SECONDARY"));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setTextColor(ContextCompat.getColor(this, R.color.primary_text_light));
        mSlidingTabLayout.setCustomTabView(R.layout.tab_badged, android.R.id.text1);

        // Runs after setAdapter in subscribeToDataStreams, so the tab strip is bound to a pager
        // that already has its pages.
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setVisibility(showTabs ? View.VISIBLE : View.GONE);
        setElevations(showTabs);
    }

    private void subscribeToDataStreams() {
        // Without a logged-in user id nothing is subscribed and the screen stays empty.
        String userId = Core.data().getLoggedInUserIdValue().orNull();
        if (!TextUtils.isEmpty(userId)) {
            mInboxFragmentAdapter = null;
            // combineLatest emits once both streams have emitted, and again whenever either one
            // emits. distinctUntilChanged drops repeated equal values, so an unchanged user or
            // sponsor list causes no rebuild. The combiner returns null for a missing user or an
            // empty sponsor list, and only the first sponsor is used.
            mUserSponsorSub = Observable.combineLatest(
                    Core.data().getUser(userId).valueStream().distinctUntilChanged(),
                    Core.data().getUserSponsorStream(userId).asObservable().distinctUntilChanged(),
                    (user, sponsors) -> {
                        if (user != null && sponsors != null && sponsors.size() > 0) {
                            return new Pair<>(user, sponsors.get(0));
                        }
                        return null;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(objects -> {
                        // Null pairs are ignored, which leaves the pager empty until usable data
                        // arrives.
                        if (objects != null) {
                            mUser = objects.getValue0();
                            if (mInboxFragmentAdapter  == null) {
                                mInboxFragmentAdapter = new InboxFragmentAdapter(getSupportFragmentManager(), objects.getValue0(), objects.getValue1());
                                // A limit of 2 keeps both pages alive, so swiping doesn't destroy
                                // and recreate them.
                                mViewPager.setOffscreenPageLimit(2);
                                mViewPager.setAdapter(mInboxFragmentAdapter);
                                if (mInboxFragmentAdapter.getFragString(0).equals(InboxFragmentAdapter.FRAG_ORG_CONVOS)) {
                                    showActionBarTitle(mInboxFragmentAdapter.getSponsor().getOrganizations().get(0).getName(), null);
                                }
                                // Restores the saved tab by ordinal. A missing preference means
                                // ORGANIZATION, page 0. An unreadable one means DEFAULT_TAB,
                                // ordinal 2, past the last page, which ViewPager clamps to the
                                // last page.
                                mViewPager.setCurrentItem(getTabFromName(getSelectedTabPreference()).ordinal());
                                bindViewPager();
                            } else {
                                // Later emissions only forward the user; a changed sponsor doesn't
                                // rebuild the pages.
                                mInboxFragmentAdapter.updateUser(objects.getValue0());
                            }
                        }
                    }, throwable -> Timber.d(throwable, "Exception in userSubscription"));
        }
    }

    private void cancelSubscriptions() {
        if (mUserSponsorSub != null && !mUserSponsorSub.isUnsubscribed()) {
            mUserSponsorSub.unsubscribe();
        }
    }

    /**
     * valueOf throws for null or unknown names, and both cases map to DEFAULT_TAB.
     */
    private Tabs getTabFromName(String name) {
        Tabs retVal;
        try {
            retVal = Tabs.valueOf(name);
        } catch (Exception ex) {
            retVal = Tabs.DEFAULT_TAB;
        }
        return retVal;
    }

    private String getSelectedTabPreference() {
        String tabName = Core.settings().getInboxSelectedTab().orNull();
        if (tabName == null) {
            tabName = Tabs.ORGANIZATION.name();
        }
        return tabName;
    }

    private void setSelectedTabPreference(Tabs tab) {
        if (tab != null)
            Core.settings().setInboxSelectedTab(tab.name());
        else
            Core.settings().setInboxSelectedTab(null);
    }

    @Override
    public void setFabShowing(FloatingActionButton fab, boolean showFab) {
        // The FAB can only be shown when fabIsAllowed agrees, whatever the caller asks.
        final boolean show = fabIsAllowed() && showFab;

        // Cancelling first stops an old animation from fighting the new one. Cancel also fires
        // onAnimationEnd, which sets visibility for that older request.
        if (null != mFabShowingAnimator && mFabShowingAnimator.isRunning())
            mFabShowingAnimator.cancel();

        final float fabOffScreenTranslationY;
        if (null != fab.getParent() && fab.getParent() instanceof ViewGroup) {
            ViewGroup actionButtonContainer = (ViewGroup) fab.getParent();
            // Distance that moves the FAB just below its container. Example: container height 800
            // and FAB top 700 give 100.
            fabOffScreenTranslationY = actionButtonContainer.getHeight() - fab.getTop();
        } else {
            fabOffScreenTranslationY = 1000;
        }

        final float start = fab.getTranslationY();
        final float end = show ? 0 : fabOffScreenTranslationY;

        // While resumed the move is animated over 200 ms, decelerating in and accelerating out;
        // otherwise the final position and visibility are set at once.
        if (getIsResumed()) {
            mFabShowingAnimator = ValueAnimator.ofFloat(start, end).setDuration(200);
            mFabShowingAnimator.setInterpolator(show ? new DecelerateInterpolator() : new AccelerateInterpolator());

            mFabShowingAnimator.addUpdateListener(valueAnimator -> fab.setTranslationY((float) valueAnimator.getAnimatedValue()));
            mFabShowingAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at the start so the slide-in can be seen; a hide only turns
                    // GONE once it has moved off screen.
                    if (show) {
                        fab.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (show) {
                        fab.setVisibility(View.VISIBLE);
                    } else {
                        fab.setVisibility(View.GONE);
                    }
                }
            });
            mFabShowingAnimator.start();
        } else {
            if (show) {
                fab.setVisibility(View.VISIBLE);
                fab.setTranslationY(0);
            } else {
                fab.setVisibility(View.GONE);
                fab.setTranslationY(fabOffScreenTranslationY);
            }
        }
        // Colour and enabled state are applied on both paths, so a hidden FAB is also disabled.
        fab.setColorNormal(getBranding().getColor("SECONDARY"));
        fab.setEnabled(show);
    }

    @Override
    public FloatingActionButton provideFab() {
        return mFab;
    }

    @Override
    public boolean fabIsAllowed() {
        // Reads the stored tab rather than the pager's current item, and is false until the
        // adapter exists.
        return getTabFromName(getSelectedTabPreference()) == Tabs.PRIVATE && mInboxFragmentAdapter != null;
    }

    @Override
    public void onFragmentAttach(Fragment fragment) {
        // A fragment that isn't a receiver still causes the current receiver, if any, to be
        // notified again.
        if (fragment instanceof IFabReceiver) {
            mFabReceiver = (IFabReceiver) fragment;
        }
        if (mFabReceiver != null) {
            mFabReceiver.onFabProviderUpdate(this);
        }
    }

    @Override
    public void onConversationsFragmentResumed(InboxConversationsFragment fragment) {
        Timber.d("onConversationsFragmentResumed:" + fragment.getMessagingParty().getPartyType());

       /*
        * Only organization conversations are tracked as the active fragment.
        */
        if (MessagingParty.PartyType.ORGANIZATION == fragment.getMessagingParty().getPartyType() &&
                (null == mActiveConversationsFragment ||
                        mActiveConversationsFragment != fragment)) {
            mActiveConversationsFragment = fragment;
        }
    }

    @Override
    public void onConversationsFragmentPaused(InboxConversationsFragment fragment) {
        Timber.d("onConversationsFragmentPaused:" + fragment.getMessagingParty().getPartyType());
    }

    @Override
    public void onOrganizationSelected(Organization organization) {
        MessagingParty party = MessagingPartyUtils.getMessagingPartyForOrganization(organization);
        // Opening an organization leaves this screen for InboxActivity's conversation list for
        // that organization's party.
        startActivity(InboxActivity.generateConversationListIntent(this, party));
    }

    @Override
    public void onPrivateMessagingEnabled(User user) {
        // Ignored before the adapter exists; the next stream emission builds the adapter with the
        // current user.
        if (mInboxFragmentAdapter != null)
            mInboxFragmentAdapter.updateUser(user);
    }

    /**
     * Convenience for updating ActionBarSubtitle and title.
     * <p/>
     * This method will hide the title if you pass in null
     *
     * @param title    the title
     * @param subTitle the sub title
     */
    private void showActionBarTitle(String title, String subTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Empty strings are cleared to null. Visibility tests the raw title, though, so an
            // empty non-null title still leaves title display enabled with no text.
            actionBar.setTitle(TextUtils.isEmpty(title) ? null : title);
            actionBar.setSubtitle(TextUtils.isEmpty(subTitle) ? null : subTitle);
            actionBar.setDisplayShowTitleEnabled(title != null);
        }
    }
}
