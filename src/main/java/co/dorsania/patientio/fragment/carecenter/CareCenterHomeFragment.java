/*
 * Shows a clinic ("care center") overview screen for one patient as a list of rows, which can be
 * refreshed by pulling down. When resumed, the fragment starts the adapter's data subscriptions.
 * Once the adapter reports them complete, it subscribes to the care center content items, the
 * appointment badge count and a merged error stream. Each emission of content items rebuilds every
 * row from the adapter's user, sponsor and organization data through getAdapterRows. Taps are
 * routed by each row's tag to the matching screen or external intent. All subscriptions are
 * released in onPause.
 */
package co.dorsania.patientio.fragment.carecenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.AppointmentListActivity;
import co.dorsania.patientio.activity.CareCenterCareTeamActivity;
import co.dorsania.patientio.activity.CareCenterEducationListActivity;
import co.dorsania.patientio.activity.PatientActivity;
import co.dorsania.patientio.activity.WebViewActivity;
import co.dorsania.patientio.adapters.StandardListViewAdapterV2;
import co.dorsania.patientio.adapters.decorations.DividerItemDecoration;
import co.dorsania.patientio.fragment.RecyclerViewStatesFragment;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.CareCenterContentItem;
import co.dorsania.patientio.sdk.model.CarePlan;
import co.dorsania.patientio.sdk.model.Category;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ActionUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.IntentUtils;
import co.dorsania.patientio.util.ProtocolUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.ContactAction;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewOrganizationImageData;
import co.dorsania.patientio.widget.ListViewRowData;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Registers itself with its own adapter as both the subscriptions-completed callback and the
 * row-tap callback, so the adapter drives when data wiring happens and which row was chosen.
 */
public class CareCenterHomeFragment extends RecyclerViewStatesFragment //NOSONAR
        implements StandardListViewAdapterV2.IOnSubscriptionsCompletedListener, StandardListViewAdapterV2.IRowSelectedListener { //NOSONAR

    /**
     * Tags stored on each row and switched on in onRowSelected; each must stay distinct or taps
     * would open the wrong screen.
     */
    private static final int ROW_TAG_ORGANIZATION_IMAGE = 0;
    private static final int ROW_TAG_ABOUT_US = 1;
    private static final int ROW_TAG_TEAM_MEMBERS = 2;
    private static final int ROW_TAG_LOCATION = 3;
    private static final int ROW_TAG_WEBSITE = 4;
    private static final int ROW_TAG_APPOINTMENTS = 5;
    private static final int ROW_TAG_CARE_PLAN_EDUCATION_CONTENT = 6;
    private static final int ROW_TAG_CATEGORY_EDUCATION_CONTENT = 7;

    /**
     * The three subscriptions below are created in onSubscriptionsCompleted and released together
     * in onPause.
     */
    private Subscription mSubAppointmentCount;
    private Subscription mSubCareCenterContentItems;
    private Subscription mSubsError;
    private StandardListViewAdapterV2 mAdapter;
    private String mPatientId;

    /**
     * Latest appointment badge count; getAdapterRows attaches it to the appointments row only when
     * it is above zero.
     */
    private int mAppointmentCount = 0;

    /**
     * Create a new instance of {@link CareCenterHomeFragment}
     *
     * @param patientId {@link String} non-empty string value.
     * @return {@link CareCenterHomeFragment}
     */
    public static CareCenterHomeFragment newInstance(String patientId) {
        // The patient id travels in the arguments bundle so onCreate can read it back after the
        // fragment is recreated.
        CareCenterHomeFragment fragment = new CareCenterHomeFragment();
        Bundle args = new Bundle();
        args = ArgUtils.addPatientId(args, patientId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value from getPatientId is unwrapped with get(), so the fragment expects newInstance
        // (or equivalent arguments) to have supplied a patient id.
        mPatientId = ArgUtils.getPatientId(getArguments()).get();

        // The loading state stays up until a data callback switches to data, empty or error.
        showLoading(getString(R.string.S_Loading_Care_Center_DOT));
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // The adapter is kept in mAdapter because onResume, onPause and the row builder all read
        // it, so this must run before the fragment resumes.
        mAdapter = new StandardListViewAdapterV2(getActivity());

        getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mAdapter.setOnSubscriptionsCompletedListener(this);
        mAdapter.setRowListener(this);

        return mAdapter;
    }

    @Override
    public boolean allowPullToRefresh() {
        return true;
    }

    @Override
    public void onActionRefresh() {
        //refresh care center
        Core.data().getCareCenterContentItems(mPatientId).refreshData(false);

        //Refresh may change the sponsorId of the patient, if so then get sponssor
        //and refresh the sponsor data
        Core.data().getUser(mPatientId).asObservable().take(1).subscribe(user -> {
            // Both checks run inside the async callback, so a fragment that is no longer resumed
            // skips the sponsor refresh.
            if (isResumed() && user != null) {
                if (user != null && user.getSponsorIds() != null && user.getSponsorIds().size() > 0) {
                    // Only the first sponsor id is refreshed; any further ids in the list are
                    // ignored here.
                    Core.data().getSponsor(user.getSponsorIds().get(0)).refreshData(false);

                }
            }
        }, throwable -> Timber.e(throwable, "Exception to refresh a patients sponsor"));

        // Branding and user data are refreshed after the sponsor lookup is started; the lookup
        // reads the user value already held, not this refreshed one.
        Core.data().getUserBranding(mPatientId).refreshData(false);
        Core.data().getUser(mPatientId).refreshData(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starting the adapter's subscriptions is what later leads to onSubscriptionsCompleted,
        // which wires the fragment's own streams.
        mAdapter.subscribeToData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releases the care center, badge and error subscriptions so their callbacks stop while
        // paused; a later resume rebuilds them through the adapter callback.
        SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubCareCenterContentItems, mSubAppointmentCount, mSubsError));
        mAdapter.unsubscribeFromData();
    }

    @Override
    protected EmptyViewManager createEmptyViewManager() {
        return new DefaultEmptyView(getString(R.string.S_Unable_to_load_Care_Center));
    }


    @Override
    public void onDataSetChanged() {
        super.onDataSetChanged();

        // Only switches to the data state when rows exist; an empty list leaves the current state
        // for the content-item callback to decide.
        if (mAdapter.getItemCount() > 0) {
            showData();
        }
    }

    @Override
    public boolean shouldShowTopShadow() {
        // A top shadow is drawn only below Lollipop and only when hosted in PatientActivity.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getActivity() != null && getActivity() instanceof PatientActivity;
    }

    /**
     * Builds the full row list: a header (preceded by an organization image row when an
     * organization is known), About Us, then team, location and website rows for a known
     * organization, appointments unless disabled, and an optional Resources section. For example,
     * with an organization that has a website but no street address, and a sponsor that hides the
     * care team, the rows are image, header, About Us, Website, Appointments.
     */
    private ArrayList<ListViewItemData> getAdapterRows(List<CareCenterContentItem> careCenterContentItems) {

        Organization organization = null;
        // An organization is only resolved when there is a selected user, a sponsor, and a
        // non-empty organization id on the user; otherwise it stays null and the generic clinic
        // title is used.
        if (mAdapter.getSelectedUser() != null && mAdapter.getSponsor() != null && !TextUtils.isEmpty(mAdapter.getSelectedUser().getOrganizationId())) {
            organization = mAdapter.getSponsor().getOrganization(mAdapter.getSelectedUser().getOrganizationId());
        }

        ArrayList<ListViewItemData> rowSet = new ArrayList<>();

        //header
        if (organization != null && !TextUtils.isEmpty(organization.getName())) {
            rowSet.add(0, new ListViewHeaderData(organization.getName()));

        } else {
            rowSet.add(0, new ListViewHeaderData(getString(R.string.S_My_Clinic)));
        }

        if (organization != null) {
            // Email, call and message actions are added only for a logged-in user with a
            // patient-like role, and each only when ActionUtils returns a non-null action for it.
            // They are colored with the last seen branding's SECONDARY color.
            ListViewOrganizationImageData organizationImageRow = new ListViewOrganizationImageData(organization, null);
            organizationImageRow.setTag(ROW_TAG_ORGANIZATION_IMAGE);
            organizationImageRow.setOrganization(organization);
            if (mAdapter.getLoggedInUser() != null && mAdapter.getLoggedInUser().hasPatientLikeRole()) {
                if (ActionUtils.actionEmailOrganization(organization) != null) {
                    organizationImageRow.addAction(new ContactAction(R.drawable.ico_email, Core.settings().getLastSeenBranding().get().getColor("SECONDARY"), getActivity().getString(R.string.S_Email_ACTION),
                            ActionUtils.actionEmailOrganization(organization)));
                }
                if (ActionUtils.actionCallOrganization(organization) != null) {
                    organizationImageRow.addAction(new ContactAction(R.drawable.ico_call, Core.settings().getLastSeenBranding().get().getColor("SECONDARY"), getActivity().getString(R.string.S_Call),
                            ActionUtils.actionCallOrganization(organization)));
                }
                if (ActionUtils.actionMessageOrganization(getActivity(), organization, mAdapter.getLoggedInUser()) != null) {
                    organizationImageRow.addAction(new ContactAction(R.drawable.ico_chat, Core.settings().getLastSeenBranding().get().getColor("SECONDARY"), getActivity().getString(R.string.S_Message),
                            ActionUtils.actionMessageOrganization(getActivity(), organization, mAdapter.getLoggedInUser())));
                }
            }
            // Inserted at index 0, so the image row ends up above the header that was added first.
            rowSet.add(0, organizationImageRow);
        }

        // always add this row, and always set the tag data to the organization
        ListViewRowData aboutUsRow = new ListViewRowData(getString(R.string.S_About_Us));
        aboutUsRow.setImageIdentifier(R.drawable.ico_house);
        aboutUsRow.setTag(ROW_TAG_ABOUT_US);
        // Tag data may be null when no organization was resolved; onRowSelected checks for that
        // before opening the page.
        aboutUsRow.setTagData(organization);
        rowSet.add(aboutUsRow);

        // there are lots of rules for the following lines

        if (organization != null) {
            // team members
            // must have a sponsor
            // and the team members are not hidden
            if (mAdapter.getSponsor() != null && mAdapter.getSponsor().getSponsorSettings() != null && !mAdapter.getSponsor().getSponsorSettings().getHideCareTeam()) {
                // Needs a sponsor with non-null settings whose care team is not hidden; missing
                // settings therefore also hide this row.
                ListViewRowData teamMembersRow = new ListViewRowData(getString(R.string.S_Team_Members));
                teamMembersRow.setImageIdentifier(R.drawable.ico_people);
                teamMembersRow.setTag(ROW_TAG_TEAM_MEMBERS);
                teamMembersRow.setTagData(organization);
                rowSet.add(teamMembersRow);
            }

            // location
            // organization's location must exist AND contains something in street address
            if (organization.getLocation() != null && organization.getLocation().getStreetAddress() != null && organization.getLocation().getStreetAddress().size() > 0) {
                ListViewRowData locationRow = new ListViewRowData(getString(R.string.S_Location));
                locationRow.setImageIdentifier(R.drawable.ico_location);
                locationRow.setTag(ROW_TAG_LOCATION);
                locationRow.setTagData(organization);
                rowSet.add(locationRow);
            }

            // website
            // organization's web site URI is not empty
            if (!TextUtils.isEmpty(organization.getWebsiteURL())) {
                ListViewRowData websiteRow = new ListViewRowData(getString(R.string.S_Website));
                websiteRow.setImageIdentifier(R.drawable.ico_url);
                websiteRow.setTag(ROW_TAG_WEBSITE);
                websiteRow.setTagData(organization);
                rowSet.add(websiteRow);
            }
        }

        //if appointment is not disabled
        if (mAdapter.getSponsor() == null || mAdapter.getSponsor().getSponsorSettings() == null || !mAdapter.getSponsor().getSponsorSettings().getDisableAppointmentsUI()) {
            // appointments
            ListViewRowData appointmentsRow = new ListViewRowData(getString(R.string.S_Appointments));
            // Unlike the team row, this defaults to shown: it is skipped only when sponsor
            // settings exist and explicitly disable the appointments UI.
            appointmentsRow.setImageIdentifier(R.drawable.ico_calendar);
            appointmentsRow.setTag(ROW_TAG_APPOINTMENTS);

            // A zero count leaves the tag data unset, so the row carries no badge.
            if (mAppointmentCount > 0) {
                appointmentsRow.setTagData(mAppointmentCount);
            }
            rowSet.add(appointmentsRow);

        }


        //check for carecenter tags to not be null
        if (mAdapter.getSelectedUser() != null && mAdapter.getSponsor() != null && careCenterContentItems.size() > 0) {
            // care center
            // this only makes sense in the context of a sponsor
            // must have at least one education item
            // figure out what invitations to show, this can be based off of categories and/or care plans, could be one or the other or both

            // get the categories and care plans from the user
            // we'll take the strings given to us from the server and perform an intersection on the list of education tagset items so we know
            // what entries we can use
            Set<String> patientCategoryIds = new HashSet<>();
            // The selected user's category and care plan ids are collected into sets; null or
            // empty lists simply leave the sets empty.
            if (mAdapter.getSelectedUser().getCategoryIds() != null && mAdapter.getSelectedUser().getCategoryIds().size() > 0) {
                patientCategoryIds.addAll(mAdapter.getSelectedUser().getCategoryIds());
            }

            // get the care plans from the user
            Set<String> patientCarePlanIds = new HashSet<>();
            if (mAdapter.getSelectedUser().getCarePlanIds() != null && mAdapter.getSelectedUser().getCarePlanIds().size() > 0) {
                patientCarePlanIds.addAll(mAdapter.getSelectedUser().getCarePlanIds());
            }

            // figure out what education items we can have
            Set<String> catIds = new HashSet<>();
            Set<String> planIds = new HashSet<>();

            // list of all category ids and care plan ids
            for (CareCenterContentItem item : careCenterContentItems) {
                // Gathers every category and care plan id tagged on any content item, with
                // duplicates collapsed by the sets.
                if (item.getCategoryIds() != null && item.getCategoryIds().size() > 0) {
                    catIds.addAll(item.getCategoryIds());
                }
                if (item.getCarePlanIds() != null && item.getCarePlanIds().size() > 0) {
                    planIds.addAll(item.getCarePlanIds());
                }
            }

            // intersect both sets to figure out what we can actually have
            catIds = Sets.intersection(catIds, patientCategoryIds);
            // Keeps only ids present both in the content items and on the patient: items tagged
            // {a, b} and a patient with {b, c} give {b}.
            planIds = Sets.intersection(planIds, patientCarePlanIds);

            // build a set of categories that match our list
            List<Category> categories = new ArrayList<>();
            // Ids that the sponsor cannot resolve to a Category are dropped, so a matched id still
            // yields no row if the sponsor lacks it.
            for (String categoryId : catIds) {
                Category category = mAdapter.getSponsor().getCategory(categoryId);
                if (category != null) {
                    categories.add(category);
                }
            }

            // build a set of care plans that match our list
            List<CarePlan> carePlans = new ArrayList<>();
            for (String carePlanId : planIds) {
                CarePlan carePlan = mAdapter.getSponsor().getCarePlan(carePlanId);
                if (carePlan != null) {
                    carePlans.add(carePlan);
                }
            }

            // Care plan rows come before category rows; order within each group follows HashSet
            // iteration, so it is not fixed.
            List<ListViewItemData> educationContentRows = new ArrayList<>();
            // add each care plan to the list
            for (CarePlan carePlan : carePlans) {
                ListViewRowData educationContentRow = new ListViewRowData(carePlan.getName());
                educationContentRow.setImageIdentifier(R.drawable.ico_book);
                educationContentRow.setTag(ROW_TAG_CARE_PLAN_EDUCATION_CONTENT);
                educationContentRow.setTagData(carePlan);
                educationContentRows.add(educationContentRow);
            }

            // add each category to the list
            for (Category category : categories) {
                ListViewRowData educationContentRow = new ListViewRowData(category.getName());
                educationContentRow.setImageIdentifier(R.drawable.ico_book);
                educationContentRow.setTag(ROW_TAG_CATEGORY_EDUCATION_CONTENT);
                educationContentRow.setTagData(category);
                educationContentRows.add(educationContentRow);
            }

            // there must be at least one default category or care plan to show the section
            if (educationContentRows.size() > 0) {
                // The Resources header is added only when at least one education row exists, so an
                // empty section adds nothing to the list.
                educationContentRows.add(0, new ListViewHeaderData(getString(R.string.S_Resources)));
            }
            rowSet.addAll(educationContentRows);
        }
        return rowSet;
    }

    @Override
    public void onSubscriptionsCompleted() {
        // Only the care center content items' error stream is collected; the badge count reports
        // failures through its own error action.
        List<Observable<Throwable>> errorObservables = new ArrayList<>();

        // Hook up care center data.
        mSubCareCenterContentItems = Core.data().getCareCenterContentItems(mPatientId).valueStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(careCenterContentItems -> {
                    // Emissions arriving while not resumed are dropped, and the rows are rebuilt
                    // from scratch on each one that is handled.
                    if (isResumed()) {
                        mAdapter.setRows(getAdapterRows(careCenterContentItems));
                        if (mAdapter.getItemCount() > 0) {
                            showData();
                        } else {
                            showEmpty();
                        }
                    }
                }, genErrorAction());

        // Errors on this stream are reported separately from failures of the value stream
        // subscribed above.
        errorObservables.add(Core.data().getCareCenterContentItems(mPatientId).errorStream());


        // Hook up badge count
        mSubAppointmentCount = Core.data().getAppointmentBadgeCountForPatient(mPatientId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (isResumed()) {
                        // The count is only stored here; it appears on the appointments row the
                        // next time getAdapterRows runs.
                        mAppointmentCount = integer;
                    }
                }, genErrorAction());

        // Each throwable emitted by the merged error streams and any terminal error both end in
        // the same error state.
        mSubsError = Observable.merge(errorObservables).observeOn(AndroidSchedulers.mainThread()).subscribe(genErrorAction(), genErrorAction());
    }

    @Override
    public void onRowSelected(ListViewItemData row) {
        // Dispatches on the row tag; the organization image tag has no case, so it does nothing
        // here.
        switch (((ListViewRowData) row).getTag()) {
            case ROW_TAG_ABOUT_US:
                // About Us needs an organization with a non-empty URI; without one a toast is
                // shown instead of opening a page.
                if (((ListViewRowData) row).getTagData() == null || TextUtils.isEmpty(((Organization) ((ListViewRowData) row).getTagData()).getUri())) {
                    // no about page to show
                    IntentUtils.showInvalidIntentToast(getActivity());
                    return;
                }

                    // This intent variable is declared in the first case and reused by the later
                    // cases, since the switch shares one scope.
                    Intent intent = WebViewActivity.generateIntent(getActivity(), ((Organization) ((ListViewRowData) row).getTagData()).getUri(), getString(R.string.S_About_Us));
                    if (IntentUtils.intentIsOk(getActivity(), intent)) {
                        startActivity(intent);
                    } else {
                        IntentUtils.showInvalidIntentToast(getActivity());
                    }
                break;
            case ROW_TAG_TEAM_MEMBERS:
                // Team rows exist only when a sponsor was present, which is why the sponsor id can
                // be read here.
                intent = CareCenterCareTeamActivity.createIntent(getActivity(), mAdapter.getSponsor().getSponsorId(), ((Organization) ((ListViewRowData) row).getTagData()).getOrganizationId());
                startActivity(intent);
                break;
            case ROW_TAG_LOCATION:
                // The maps intent is checked before starting so a device with nothing to handle it
                // shows a toast instead.
                intent = IntentUtils.createMapsIntent(((Organization) ((ListViewRowData) row).getTagData()).getLocation());
                if (IntentUtils.intentIsOk(getActivity(), intent)) {
                    startActivity(intent);
                } else {
                    IntentUtils.showInvalidIntentToast(getActivity());
                }
                break;
            case ROW_TAG_WEBSITE:
                String url = ((Organization) ((ListViewRowData) row).getTagData()).getWebsiteURL();
                if ((!TextUtils.isEmpty(url)) && (!ProtocolUtils.hasProtocol(((Organization) ((ListViewRowData) row).getTagData()).getWebsiteURL(), "http://")) || (!ProtocolUtils.hasProtocol(((Organization) ((ListViewRowData) row).getTagData()).getWebsiteURL(), "https://"))) {
                    url = ProtocolUtils.ensureProtocol(url, "http://");
                }

                // An empty URL still produces an intent, but the emptiness check below turns that
                // case into a toast.
                intent = WebViewActivity.generateIntent(getActivity(), url, getActivity().getString(R.string.S_Website));
                if (!TextUtils.isEmpty(url) && IntentUtils.intentIsOk(getActivity(), intent)) {
                    startActivity(intent);
                } else {
                    IntentUtils.showInvalidIntentToast(getActivity());
                }
                break;
            case ROW_TAG_APPOINTMENTS:
                // Appointments open the list for this fragment's patient; the badge count is not
                // passed along.
                intent = AppointmentListActivity.createIntent(getActivity(), mPatientId);

                startActivity(intent);
                break;
            case ROW_TAG_CARE_PLAN_EDUCATION_CONTENT:
                // Care plan rows pass a null category id and the plan id, so the education list is
                // filtered by plan.
                intent = CareCenterEducationListActivity.createIntent(getActivity(), ((CarePlan) ((ListViewRowData) row).getTagData()).getName(), mPatientId, null, ((CarePlan) ((ListViewRowData) row).getTagData()).getCarePlanId());
                startActivity(intent);
                break;
            case ROW_TAG_CATEGORY_EDUCATION_CONTENT:
                // Category rows pass the category id and a null care plan id, the reverse of the
                // care plan case.
                intent = CareCenterEducationListActivity.createIntent(getActivity(), ((Category) ((ListViewRowData) row).getTagData()).getName(), mPatientId, ((Category) ((ListViewRowData) row).getTagData()).getCategoryId(), null);
                startActivity(intent);
                break;
        }
    }

    private Action1<Throwable> genErrorAction() {
        // Each call returns a new handler that turns the throwable into a service error and shows
        // its localized message under a generic error title.
        return throwable -> showError(getString(R.string.S_Error_Bang), ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
    }
}
