/*
 * Shows the parties a new message can be sent to from a given present party, with a text box that
 * filters the list through the adapter. On every resume it picks a source for the list: the list
 * kept in memory or restored from saved state, or else a request stored in Core.locker() under a
 * fixed key, which is resumed if present and otherwise started with a session call chosen by the
 * party type. Each emitted list is copied into mMessagingParties, handed to the adapter and shown.
 * A failure clears that cache and travels through a PublishSubject into a merged error stream that
 * shows an error view. Both subscriptions are dropped on pause, so the streams are rebuilt on each
 * resume.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.InboxActivity;
import co.dorsania.patientio.adapters.InboxMessagingPartiesAdapter;
import co.dorsania.patientio.branding.ui.BrandingEditText;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.util.TextWatcherShort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class InboxMessagingPartiesFragment extends RecyclerViewStatesFragment {

    // State
    private static final String KEY_FETCH_MESSAGING_PARTIES = "KEY_FETCH_MESSAGING_PARTIES";

    // Instance State
    private static final String STATE_MESSAGING_PARTIES = "STATE_MESSAGING_PARTIES";

    // Live fields
    private ArrayList<MessagingParty> mMessagingParties;

    // Data fields
    private MessagingParty mPresentMessagingParty;

    // View fields

    private BrandingEditText mFilterEt;
    private View mClearFilterBtn;

    // Adapters
    private InboxMessagingPartiesAdapter mMessagingPartiesAdapter;

    // Subscriptions
    private Subscription mSubMessagingParties, mSubsError;

    // --------------------------------------------------------------------------------
    // Static built-in methods
    // --------------------------------------------------------------------------------

    public static InboxMessagingPartiesFragment newInstance(final MessagingParty presentMessagingParty) {
        final InboxMessagingPartiesFragment fragment = new InboxMessagingPartiesFragment();

        Bundle args = new Bundle();
        // The returned bundle is kept because ArgUtils hands back the bundle to use.
        args = ArgUtils.addPresentMessagingParty(args, presentMessagingParty);
        fragment.setArguments(args);
        return fragment;
    }

    // --------------------------------------------------------------------------------
    // Instance built-in methods
    // --------------------------------------------------------------------------------

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The present party must have been supplied through newInstance; get() is called without
        // checking for absence, and subscribeToDataStreams later switches on this party's type.
        mPresentMessagingParty = ArgUtils.getPresentMessagingParty(getArguments()).get();

        // This loading text is shown only until onResume replaces it with the generic loading
        // message.
        showLoading(getString(R.string.S_Loading_Template, getString(R.string.S_Contact)));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        final View view = super.onCreateView(inflater, container, savedInstance);

        // Filterin' time
        mFilterEt = view.findViewById(R.id.filter_et);
        mClearFilterBtn = view.findViewById(R.id.clear_filter_btn);

        mClearFilterBtn.setOnClickListener(v -> {
            // Emptying the field fires the text watcher below, which resets the adapter filter.
            mFilterEt.setText("");
        });

        mFilterEt.addTextChangedListener(new TextWatcherShort() {
            @Override
            public void onTextUpdate(final String text) {
                // A null text is passed as an empty string, so the adapter always receives a
                // non-null filter.
                mMessagingPartiesAdapter.setFilterText(text == null ? "" : text);
            }
        });

        // State
        if (savedInstance != null) {
            if (savedInstance.containsKey(STATE_MESSAGING_PARTIES)) {
                // A restored list lets subscribeToDataStreams emit it directly with
                // Observable.just, with no new fetch.
                mMessagingParties = savedInstance.getParcelableArrayList(STATE_MESSAGING_PARTIES);
            }
        }

        return view;
    }

    // --------------------------------------------------------------------------------
    // Overrides
    // --------------------------------------------------------------------------------

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // The logged-in user id is unwrapped with get(), so a logged-in user must exist when the
        // adapter is created.
        mMessagingPartiesAdapter = new InboxMessagingPartiesAdapter(getActivity(), Core.data().getLoggedInUserIdValue().get());
        return mMessagingPartiesAdapter;
    }

    @Override
    public boolean allowPullToRefresh() {
        return false;
    }

    @Override
    public void onActionRefresh() {
        // Do nothing
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recyclerview_states_inbox_new_message;
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToDataStreams();

        // The parent may not be an InboxActivity; in that case the title is left untouched.
        final InboxActivity inboxActivity = ListenerUtils.findParentListener(InboxActivity.class, this, false);

        if (inboxActivity != null) {

            // A "From" subtitle naming the present party is shown only for parties that are not
            // patients.
            if (mPresentMessagingParty != null && mPresentMessagingParty.getPartyType() != MessagingParty.PartyType.PATIENT) {
                inboxActivity.showActionBarTitle(getString(R.string.S_New_Message), getString(R.string.S_From_Label_VALUE, mPresentMessagingParty.getDisplayName()));

            } else {
                inboxActivity.showActionBarTitle(getString(R.string.S_New_Message), null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both subscriptions are created anew by subscribeToDataStreams on the next resume.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubMessagingParties, mSubsError));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved while a fetch is pending or after it failed, so a recreated fragment
        // goes back to the locker or starts a new request.
        if(mMessagingParties != null) {
            outState.putParcelableArrayList(STATE_MESSAGING_PARTIES, mMessagingParties);
        }
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_No_Patients));
    }

    // --------------------------------------------------------------------------------
    // Helper methods
    // --------------------------------------------------------------------------------

    // Subscribes to live data streams
    private void subscribeToDataStreams() {
        final ArrayList<Observable<Throwable>> errorObservables = new ArrayList<>();
        showLoading(getString(R.string.S_Loading));

        // Messaging Parties observable
        final Observable<List<MessagingParty>> partiesObservable;

        // Check for cached messaging parties and return them
        if (mMessagingParties == null) {

            // Check locker for a pre-existing request
            if (Core.locker().hasKey(KEY_FETCH_MESSAGING_PARTIES)) {
                partiesObservable = Core.locker().resume(KEY_FETCH_MESSAGING_PARTIES);
            } else {

                // Set up proper observable
                final String loggedInUserSponsorId = Core.settings().getLoggedInPrimarySponsor().orNull();

                // Fetch the proper messageable mMessagingParties
                Observable<List<MessagingParty>> baseObservable = null;
                // Each party type picks its own session call; the patient fetch needs only the
                // party id.
                switch (mPresentMessagingParty.getPartyType()) {

                    case PATIENT:
                        baseObservable = Core.session().getPatientMessagingParties(mPresentMessagingParty.getId());
                        break;

                    case USER:
                        baseObservable = Core.session().getUserMessagingParties(loggedInUserSponsorId, mPresentMessagingParty.getId());
                        break;

                    case ORGANIZATION:
                        baseObservable = Core.session().getOrganizationMessagingParties(loggedInUserSponsorId, mPresentMessagingParty.getId());
                        break;

                    default:
                        break;
                }

                // Store the locker / fetch request
                partiesObservable = Core.locker().observe(KEY_FETCH_MESSAGING_PARTIES, baseObservable);
            }

        } else {
            // The cached list is emitted once and the stream completes, so the completion handler
            // below runs right after the data handler.
            partiesObservable = Observable.just(mMessagingParties);
        }

        // Carries at most one error, then completes, letting the merged error stream finish as
        // well.
        final PublishSubject<Throwable> partyFetchError = PublishSubject.create();
        mSubMessagingParties = partiesObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messagingParties -> {

                    // Cache messaging parties
                    if (messagingParties != null) {
                        // The list is copied into an ArrayList because putParcelableArrayList in
                        // onSaveInstanceState takes an ArrayList.
                        mMessagingParties = new ArrayList<>(messagingParties);
                    }

                    mMessagingPartiesAdapter.setMessagingPartyList(messagingParties);
                    showData();

                }, throwable -> {

                    // Clear cache entry
                    mMessagingParties = null;
                    // Forwarding the error into the subject sends it to genErrorAction through the
                    // merged stream rather than handling it here.
                    partyFetchError.onNext(throwable);
                    partyFetchError.onCompleted();

                }, () -> {

                    // Example: a fetch returning an empty list first calls showData with no rows,
                    // then completion finds size 0 and switches to the empty view.
                    if (mMessagingParties == null || mMessagingParties.size() == 0) {
                        showEmpty();
                    }
                });


        // Compile error subscriptions into a single stream
        errorObservables.add(partyFetchError.asObservable());

        // Error stream
        mSubsError = Observable.merge(errorObservables)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(genErrorAction(), genErrorAction());
    }

    // Generates and returns a generic error action
    private Action1<Throwable> genErrorAction() {
        return throwable -> {
            // ServerUtils turns the throwable into a service error whose localized message is
            // shown under a generic error title.
            showError(getString(R.string.S_Error_Bang), ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
        };
    }
}
