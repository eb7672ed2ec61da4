package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.InboxActivity;
import co.dorsania.patientio.activity.PatientActivity;
import co.dorsania.patientio.adapters.InboxConversationsAdapter;
import co.dorsania.patientio.interfaces.IFabProvider;
import co.dorsania.patientio.interfaces.IFabReceiver;
import co.dorsania.patientio.interfaces.IFragmentAttachListener;
import co.dorsania.patientio.provider.MessageManager;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.util.SubscriptionUtils;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Fragment wrapper around a {@link InboxConversationsAdapter}. Displays a list of communications and allows the user
 * to view their conversations
 */
public class InboxConversationsFragment extends RecyclerViewStatesFragment implements IFabProvider, IFabReceiver {

    /*
     * Regions, Static Values, and Instance Variables
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     */
    private MessagingParty      mPresentMessagingParty;
    private boolean             mNeedsActionbarSpacer   = false;
    private InboxConversationsAdapter mConversationsAdapter;
    private IFabProvider        mFabProvider;
    private FloatingActionButton mLocalNewMessageFab;
    private boolean             mFabEnabled             = false;
    private Subscription        mSubPageToken;
    private Subscription        mSubSharedCare, mSubSharedCareResponse, mSubError, mSubManagers, mSubShowNewMessageFab, mSubPagingError, mSubLoggedInUser;
    private IFragmentAttachListener mFragAttachListener;
    private String mFilterTag = "Inbox";


    /*
     * Regions - Constructors, Lifecycle Methods, and inherited overrides
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     */
    public InboxConversationsFragment() {}

    public static InboxConversationsFragment newInstance(MessagingParty messagingParty) {
        InboxConversationsFragment frag = new InboxConversationsFragment();

        Bundle args = new Bundle();
        args = ArgUtils.addPresentMessagingParty(args, messagingParty);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Part of the {@link IFabProvider} contract, gives us a chance to connect to a fab
     * This method defers to allow the actual layout of this fragment to handle the specific wiring
     * And to some degree the transferrence of ownership of the fab
     *
     * @param provider
     */
    @Override
    public boolean onFabProviderUpdate(IFabProvider provider) {
        mFabProvider = provider;
        // A fab can only be bound once the view exists. Before resume, the return value of false
        // tells the provider that binding is deferred. onResume binds against the new provider.
        if (isResumed()) {
            bindFab();
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Only InboxActivity hosts an action bar that this fragment hides and shows.
        mNeedsActionbarSpacer = activity instanceof InboxActivity;

        // assume we'll use the local Fab to start
        mFabProvider = this;

        // notify a parent attach listener, if any
        mFragAttachListener = ListenerUtils.findParentListener(IFragmentAttachListener.class, this, false);
        if (mFragAttachListener != null) {
            mFragAttachListener.onFragmentAttach(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get() requires newInstance arguments. A fragment created without a party fails here.
        mPresentMessagingParty = ArgUtils.getPresentMessagingParty(getArguments()).get();

        showLoading(getString(R.string.S_Reloading_Inbox_DOT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mLocalNewMessageFab = (FloatingActionButton)view.findViewById(R.id.fab);
        // mFabProvider was set in onAttach, so it is never null here. The local fab must be looked
        // up before bindFab, because the default provider returns it.
        bindFab();
        return view;
    }

    private void bindFab() {
        FloatingActionButton fab = mFabProvider.provideFab();
        boolean fabIsAllowed = mFabProvider.fabIsAllowed();

        if (fab != null) {
            // The fab needs both our own messaging-enabled flag and the provider's permission. If
            // either is false, the fab is hidden instead of wired.
            if (mFabEnabled && fabIsAllowed) {
                // we're good to go, make the fab usable if we need to
                fab.setOnClickListener(view -> {
                    Intent compose = InboxActivity.generateShowNewMessageIntent(getActivity(), mPresentMessagingParty);
                    startActivity(compose);
                });
                // get() assumes branding has already been seen. This throws if no branding was
                // recorded.
                fab.setColorNormal(Core.settings().getLastSeenBranding().get().getColor("SECONDARY"));
                fab.setIcon(R.drawable.ico_pencil);
                fab.setSize(FloatingActionButton.SIZE_NORMAL);
                fab.setTitle(getString(R.string.S_New_Message));

                //showFab
                mFabProvider.setFabShowing(fab, true);
            } else {
                mFabProvider.setFabShowing(fab, false);
            }
        }

        // The adapter reserves room below the list only while the fab can appear, so the last row
        // is never covered.
        if (mConversationsAdapter != null) mConversationsAdapter.setShowFabSpacer(mFabEnabled);
    }

    /**
     * Part of the {@link IFabProvider} contract, this allows the {@link IFabProvider} to modify
     * any fab to show, remove, or otherwise fade out.
     *
     * @param fab     - the fab to consider
     * @param shouldShow - true if the fab should be shown, false if otherwise
     */
    @Override
    public void setFabShowing(FloatingActionButton fab, final boolean shouldShow) {
        // The 1000 px fallback pushes the fab off screen when it has no ViewGroup parent to
        // measure against. With a parent 1600 tall and the fab top at 1450, the offset is 150,
        // exactly the distance to the container's bottom edge.
        float fabOffScreenTranslationY = 1000;
        if (fab.getParent() != null && fab.getParent() instanceof ViewGroup) {
            ViewGroup container = (ViewGroup)fab.getParent();
            fabOffScreenTranslationY = container.getHeight() - fab.getTop();
        }

        if (shouldShow) {
            fab.setVisibility(View.VISIBLE);
            fab.setTranslationY(0);
        } else {
            fab.setVisibility(View.GONE);
            fab.setTranslationY(fabOffScreenTranslationY);
        }
        // Disabling the fab along with hiding it stops clicks on a button that has been translated
        // away.
        fab.setEnabled(shouldShow);
    }

    /**
     * Part of the {@link IFabProvider} contract, gives a  {@link FloatingActionButton} that the
     * {@link IFabReceiver} will attempt to wire into as its primary fab. Values to be established
     * during data binding of the {@link IFabReceiver}
     *
     * @return
     */
    @Override
    public FloatingActionButton provideFab() {
        return mLocalNewMessageFab;
    }

    /**
     * As part of the {@link IFabProvider} contract, determines if the provided fab is allowed to
     * show or not
     *
     * @return
     */
    @Override
    public boolean fabIsAllowed() {
        // don't show a new message fab unless we can actually have a message manager

        return mFabEnabled;
    }

    /*
     * Region - View Callbacks
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     */
    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // Without a logged-in user, no adapter is created and this returns null. Reapplying the
        // stored filter tag makes a recreated adapter keep the filter chosen before.
        if(Core.data().getLoggedInUserIdValue().isPresent()) {
            mConversationsAdapter = new InboxConversationsAdapter(getActivity(), mPresentMessagingParty, Core.data().getLoggedInUserIdValue().get());
            setFilterTag(mFilterTag);
        }

        return mConversationsAdapter;
    }

    /**
     * Defines if pull to refresh should be enabled; it always is for the inbox
     *
     * @return
     */
    @Override
    public boolean allowPullToRefresh() {
        return true;
    }

    /**
     * Responds to the pull to refresh event by reloading the inbox data
     */
    @Override
    public void onActionRefresh() {
        // Only patient parties have incoming shared care invitations, matching the patient-only
        // subscription below.
        if (mPresentMessagingParty.getPartyType() == MessagingParty.PartyType.PATIENT) {
            Core.data().getIncomingSharedCareInvitations(mPresentMessagingParty.getId()).refreshData(false);
        }

        Core.inbox().conversations(mPresentMessagingParty).refreshData();
    }


    /*
     * Lifetime Methods
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     */
    @Override
    public void onResume() {
        super.onResume();
        bindFab();

        subscribeToDataStreams();

        InboxActivity activity = ListenerUtils.findParentListener(InboxActivity.class, this, false);
        // Organization parties keep whatever title the activity already shows.
        if (activity != null && mPresentMessagingParty.getPartyType() != MessagingParty.PartyType.ORGANIZATION) {
            activity.showActionBarTitle(getString(R.string.S_Inbox), null);
        }

        IInboxConversationsFilterProvider filterProvider = ListenerUtils.findParentListener(IInboxConversationsFilterProvider.class, this, false);
        if (filterProvider != null) {
            filterProvider.onConversationsFragmentResumed(this);
        }

        // The screen always resumes with chrome visible, resetting any hidden state left from
        // scrolling.
        onShouldShowChromeChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every subscription made in subscribeToDataStreams is released here. onResume subscribes
        // again, so each pause/resume cycle holds exactly one set. The fields that are set only
        // for patient parties or for the logged-in user's own party may be null or left from an
        // earlier party here.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubPageToken, mSubShowNewMessageFab, mSubManagers, mSubSharedCare, mSubSharedCareResponse, mSubError, mSubPagingError, mSubLoggedInUser));

        if (getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // The action bar may have been hidden by chrome callbacks. It is forced back on here
            // so other screens in the activity do not inherit a hidden bar.
            actionbar.show();
        }

        // unregister as a provider of filters for the activity
        IInboxConversationsFilterProvider filterProvider = ListenerUtils.findParentListener(IInboxConversationsFilterProvider.class, this, false);
        if (filterProvider != null) {
            filterProvider.onConversationsFragmentPaused(this);
        }

        // This rebinds after the parent filter provider has been detached, so the fab reflects the
        // state at pause time.
        bindFab();
    }


    /*
     * Region - Data State Callbacks
     * These methods provide access to various important states that have to occur as the state of
     * the data in our {@link InboxConversationsAdapter} changes. These methods may implement paging, autoscroll,
     * or react to changes in data
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     */
    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_Empty_Inbox), R.drawable.no_data_inbox);
    }

    /*
     * Region - Utility and Helper Methods
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     */
    @Override
    public boolean shouldShowTopShadow() {
        // pre-Lollipop only, and only if it's in a patient activity
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getActivity() != null && getActivity() instanceof PatientActivity);
    }

    public MessagingParty getMessagingParty() {
        return mPresentMessagingParty;
    }

    public void setFilterTag(String filterTag) {
        mFilterTag = filterTag;

        if (mConversationsAdapter != null) {
            mConversationsAdapter.setFilterTag(filterTag);
            // After filtering, this switches between the data and empty states from the filtered
            // count.
            if (mConversationsAdapter.getItemCount() > 0) {
                showData();
            } else {
                showEmpty();
            }
        }
    }

    public interface IInboxConversationsFilterProvider {
        /*
         * Called from Fragment onResume. Should setup box filter in parent Activity and call setFilterTag
         */
        void onConversationsFragmentResumed(InboxConversationsFragment fragment);

        /*
         * Called from Fragment onPause. Should tear down box filter in parent Activity
         */
        void onConversationsFragmentPaused(InboxConversationsFragment fragment);
    }


    private void subscribeToDataStreams() {
        List<Observable<Throwable>> errorObservables = new ArrayList<>();

        // subscribe to incoming shared care invitations for this party
        if (mPresentMessagingParty.getPartyType() == MessagingParty.PartyType.PATIENT) {
            mSubSharedCare = Core.data().getIncomingSharedCareInvitations(mPresentMessagingParty.getId()).valueStream()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            pendingSharedCareInvitations -> {
                                // This dereferences mConversationsAdapter without a check.
                                // createAdapter only builds the adapter when a logged-in user id
                                // is present.
                                mConversationsAdapter.setPendingSharedCareInvitations(pendingSharedCareInvitations);

                                if (mConversationsAdapter.getItemCount() > 0) {
                                    showData();
                                } else {
                                    showEmpty();
                                }
                            },
                            throwable -> Timber.e(throwable, "Failure in mSubSharedCare")
                    );

            errorObservables.add(
                    Core.data().getIncomingSharedCareInvitations(mPresentMessagingParty.getId())
                            .errorStream()
            );
        }

        // switchMap drops the previous manager stream whenever messaging availability changes.
        // Once messaging is disabled, an old manager list can no longer reach the adapter.
        // Disabled parties get a single empty list, so the adapter is cleared instead of keeping
        // stale conversations.
        mSubManagers = Core.data().getMessagingEnabledForPartyStream(mPresentMessagingParty)
                .switchMap(enabled -> {
                    if (!enabled) {
                        return Observable.<List<MessageManager>>just(new ArrayList<>());
                    } else {
                        // The 100 ms debounce collapses bursts of manager updates into one adapter
                        // update. Five emissions within 100 ms cause a single setMessageManagers
                        // call with the last list.
                        return Core.inbox().conversations(mPresentMessagingParty)
                                .getMessageManagerStream()
                                .debounce(100, TimeUnit.MILLISECONDS);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        messageManagers -> {
                            mConversationsAdapter.setMessageManagers(messageManagers);

                            if (mConversationsAdapter.getItemCount() > 0) {
                                showData();
                            } else {
                                showEmpty();
                            }
                        },
                        genErrorAction()
                );

        errorObservables.add(Core.inbox().conversations(mPresentMessagingParty)
                        .getRouterErrorStream()
                        .flatMap(throwableOptional -> throwableOptional.isPresent() ? Observable.just(throwableOptional.get()) : Observable.empty())
        );

        // toggle the paging loader whenever next page availability changes
        mSubPageToken = Core.inbox().conversations(mPresentMessagingParty)
                .hasNextPageStream()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        hasNextPage -> {
                            if (mConversationsAdapter != null) mConversationsAdapter.setLoaderEnabled(hasNextPage);
                        },
                        throwable -> Timber.e(throwable, "Failure in mSubPageToken")
                );

        mSubPagingError = Core.inbox().conversations(mPresentMessagingParty)
                .getPagingErrorStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        throwableOptional -> {
                            Timber.d("Paging error");
                            mConversationsAdapter.setPagingError(throwableOptional);
                        },
                        throwable -> Timber.e(throwable, "Failure in mSubPagingError")
                );

        if (mPresentMessagingParty.getPartyType() == MessagingParty.PartyType.PATIENT) {
            // These invitation state changes are only watched for patient parties, matching the
            // invitations feed.
            mSubSharedCareResponse = Core.inbox().pendingSharedCare(mPresentMessagingParty.getId())
                    .getInvitationCodeStateChangeStream()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            mConversationsAdapter::notifyPendingSharedCareInvitationStateChanged,
                            genErrorAction()
                    );
        }

        // This subscribes to the same availability stream as mSubManagers, but only to drive the
        // fab. Every value rebinds the fab, so it appears or hides as messaging becomes enabled or
        // disabled.
        mSubShowNewMessageFab = Core.data().getMessagingEnabledForPartyStream(mPresentMessagingParty)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    enable -> {
                        mFabEnabled = enable;
                        bindFab();
                    },
                    genErrorAction()
                );

        // if our present messaging party is a user based messaging party AND the user is us
        // then we want to update our person
        if (!TextUtils.isEmpty(mPresentMessagingParty.getId()) && mPresentMessagingParty.getId().equals(Core.settings().getLoggedInUserId().or(""))) {
            mSubLoggedInUser = Core.data().getUser(mPresentMessagingParty.getId())
                    .valueStream()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            user -> {
                                // Updating the human name changes the shared party object in
                                // place. The party is also passed to the compose intent and
                                // returned by getMessagingParty.
                                if (user != null && mPresentMessagingParty != null) {
                                    mPresentMessagingParty.setHumanName(user.getFirstName(), user.getLastName());
                                }
                            },
                            throwable -> Timber.e(throwable, "Exception loading logged in user")
                    );
        }

        // Merges the shared care invitation error stream (patients only) with the non-empty router
        // errors. Both its next and error callbacks share one action, so an emitted Throwable and
        // a terminal failure are reported the same way. If the list is empty the merge completes
        // with nothing to report.
        mSubError = Observable.merge(errorObservables)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genErrorAction(), genErrorAction());
    }

    private Action1<Throwable> genErrorAction() {
        return throwable -> {
            Timber.e(throwable, "Exception in InboxConversationsFragment.genErrorAction()");

            // although this won't be ideal, we should show an error on screen
            if (isResumed()) {
                showError(getString(R.string.S_Error_Bang), ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
            }
        };
    }


    /*
     * Chrome visibility callbacks
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     * ======================================================================================================
     */

    @Override
    public boolean shouldReactToShowChrome() {
        return true;
    }

    @Override
    public void onShouldShowChromeChanged(boolean shouldShow) {
        // Only InboxActivity with a support action bar takes part in chrome toggling. Other hosts
        // only move the fab.
        if (getActivity() != null && getActivity() instanceof InboxActivity && ((InboxActivity) getActivity()).getSupportActionBar() != null) {
            super.onShouldShowChromeChanged(shouldShow);
            ((InboxActivity) getActivity()).setActionbarShowing(shouldShow);
        }

        FloatingActionButton fab = mFabProvider.provideFab();
        if (fab != null) {
            // Hiding moves the fab down by its bottom plus its height, past the bottom edge. With
            // bottom 1500 and height 56, the move is 1556.
            int distanceY = shouldShow ? 0 : fab.getBottom() + fab.getHeight();
            if (fab.getTranslationY() != distanceY) {
                // This animates only while visible. Otherwise the translation jumps at once, so no
                // animation runs on a paused view.
                if (isResumed()) {
                    fab.animate().translationY(distanceY);
                } else {
                    fab.setTranslationY(distanceY);
                }
            }
        }
    }
}
