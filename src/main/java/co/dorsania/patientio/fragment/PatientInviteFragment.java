/*
 * Builds and submits a patient invitation form as a list of rows rather than fixed input views.
 * The adapter loads sponsor data and calls onSubscriptionsCompleted, which builds every row from
 * the sponsor and the saved binding model. It shows only headers and non-selectable rows, while
 * the selectable organization, care plan and category option rows stay in mRows. Selecting a
 * summary row passes that section's rows to the parent listener, and the parent sends choices back
 * through updateSelectedRows. Row values are copied into the binding model on pause and before
 * validation, and getPatientInvitationCreateBindingModel sends that model to the session.
 */
package co.dorsania.patientio.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.PatientInviteActivity;
import co.dorsania.patientio.adapters.StandardListViewAdapter;
import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.server.model.InvitationCodeViewModel;
import co.dorsania.patientio.sdk.server.model.PatientInvitationCreateBindingModel;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ListUtils;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.util.ValidationUtils;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;
import co.dorsania.patientio.widget.ListViewRowEditText;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

import timber.log.Timber;

//==========================================================================================
/**
 * Rules:
 * All inputs except categories mandatory
 * Phone input should be number
 * Email input should be valid email format
 */
//==========================================================================================
public class PatientInviteFragment extends FormFragment implements StandardListViewAdapter.IRowSelectedListener, StandardListViewAdapter.IOnSubscriptionsCompletedListener
{
    //==========================================================================================
    /**
     * External Subscribers Interface
     */
    public interface IRowSelectedListener
    {
        //==========================================================================================
        /**
         * Message for when user action is received for standard rows
         *
         * @param rows The rows for selected section
         */
        //==========================================================================================
        void onRowSelected(List<ListViewItemData> rows);
    }

    //==========================================================================================
    // Class Members
    private final static int ROW_TAG_FIRST_NAME    = 0;
    /**
     * Tags mark which field a row belongs to, so values can be read back by tag; each selection
     * tag is shared by a section's option rows and its summary row.
     */
    private final static int ROW_TAG_LAST_NAME     = 1;
    private final static int ROW_TAG_PHONE_NUMBER  = 2;
    private final static int ROW_TAG_EMAIL_ADDRESS = 3;
    public final static int ROW_TAG_ORGANIZATION  = 4;
    public final static int ROW_TAG_CARE_PLAN     = 5;
    public final static int ROW_TAG_CATEGORY      = 6;

    /**
     * Set on attach from a parent; it receives every row of a section when that section's summary
     * row is selected.
     */
    private IRowSelectedListener mListener;

    /**
     * Created in onCreateView, so methods that use it (row building, model updates, the invite
     * call) need the view to exist first.
     */
    private StandardListViewAdapter mAdapter;
    /**
     * Holds every built row, including the hidden option rows the adapter never shows; values are
     * read back from this list, not from the adapter's visible rows.
     */
    private List<ListViewItemData> mRows = new ArrayList<>();
    /**
     * Kept across view recreation because it is only created when null, so values typed before a
     * pause are restored when rows are rebuilt.
     */
    private PatientInvitationCreateBindingModel mPatientInvitationCreateBindingModel;

    //==========================================================================================
    // Lifecycle
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Looked up on each attach, so a new host replaces any earlier listener.
        mListener = ListenerUtils.findParentListener(IRowSelectedListener.class, this, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The shared layout gives a list plus a two-button bar, used here as Invite and Back.
        View view = inflater.inflate(R.layout.list_view_with_button_bar, container, false);

        BrandingButton mInvitePatientButton = view.findViewById(R.id.btn1);
        BrandingButton mBackButton = view.findViewById(R.id.btn2);
        ViewGroup mButtonBar = view.findViewById(R.id.button_bar);

        ListView mListView = view.findViewById(R.id.list_view);

        // The bar must be shown before its buttons can be used.
        mButtonBar.setVisibility(View.VISIBLE);
        mInvitePatientButton.setText(R.string.S_Invite_Patient);
        mInvitePatientButton.setOnClickListener(v -> {
            // Submission goes through the FormFragment submit path, which can call validateForm
            // and doSubmitForm.
            submitForm();
        });
        mBackButton.setText(R.string.S_Back);
        mBackButton.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        // Create the model only once so data captured in onPause survives the view being destroyed
        // and rebuilt.
        if (mPatientInvitationCreateBindingModel == null) {
            mPatientInvitationCreateBindingModel = new PatientInvitationCreateBindingModel();
        }
        // The adapter takes the logged-in user id, and the rows are not built here; they wait for
        // the adapter's completion callback.
        mAdapter = new StandardListViewAdapter(getActivity(), Core.settings().getLoggedInUserId().get());
        // Needed so buildAdapterRows runs once the sponsor data behind getSponsor is loaded.
        mAdapter.setOnSubscriptionsCompletedListener(this);
        mAdapter.setRowListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(true);

        // Return the inflated view
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Copies the current row values into the model so a later rebuild can restore them.
        updatePatientInvitationCreateBindingModel();

        // The keyboard helper needs an activity to reach the input method service, so skip it
        // while detached.
        if(getActivity() != null) {
            hideSoftKeyBoard();
        }
    }

    //==========================================================================================
    // Form Fragment
    @Override
    public String validateForm() {
        // Syncs the model from the rows first so the checks see what was just typed.
        updatePatientInvitationCreateBindingModel();

        // Checks run in a fixed order and the first failure wins; null means the form passed. For
        // example, an empty first name with a bad email returns "First Name Required".
        String msg = null;
        if (mPatientInvitationCreateBindingModel.getFirstName().length() == 0) {
            msg = "First Name Required";
        }
        else if (mPatientInvitationCreateBindingModel.getLastName().length() == 0) {
            msg = "Last Name Required";
        }
        else if (!ValidationUtils.isPhoneValid(mPatientInvitationCreateBindingModel.getMobilePhone())) {
            msg = "Valid Phone Number Required";
        }
        else if (!ValidationUtils.isEmailValid(mPatientInvitationCreateBindingModel.getEmailAddress())) {
            msg = "Valid Email Address Required";
        }
        else if (mPatientInvitationCreateBindingModel.getOrganizationId().length() == 0) {
            msg = "Organization Required";
        }
        else if (mPatientInvitationCreateBindingModel.getCarePlanIds().size() == 0) {
            msg = "Care Plan Required";
        }
        return msg;
    }

    @Override
    protected void doSubmitForm() {
        // Submission runs only through onFormSubmit.
        onFormSubmit();
    }

    //==========================================================================================
    // StandardListViewAdapter.IRowSelectedListener
    @Override
    public void onRowSelected(ListViewItemData row) {
        // The cast expects a ListViewRowData, which matches the summary rows. Its tag, such as
        // ROW_TAG_CARE_PLAN, is passed with mRows to the adapter's getRowsWithTag, so the listener
        // can be given the hidden care plan option rows.
        int rowTag = ((ListViewRowData)row).getTag();
        mListener.onRowSelected(mAdapter.getRowsWithTag(mRows, rowTag));
    }

    //==========================================================================================
    // StandardListViewAdapter.IOnSubscriptionsCompletedListener
    @Override
    public void onSubscriptionsCompleted()
    {
        // Rows depend on the sponsor, so they can only be built once the adapter's data has
        // arrived.
        buildAdapterRows();
    }

    //==========================================================================================
    // Internal methods

    private void buildAdapterRows()
    {
        // Rebuilds the whole list from the sponsor and the model each time, so checked states and
        // typed text come from the model and not from earlier rows.
        ArrayList<ListViewItemData> rows = new ArrayList<>();
        // Organizations, care plans and categories come from this sponsor; each list is skipped
        // when null.
        Sponsor sponsor = mAdapter.getSponsor();

        // User input fields
        {
            // Text input rows are made non-selectable, so the filter at the end keeps them
            // visible.
            rows.add(new ListViewHeaderData(getString(R.string.S_Patient_Information)));

            ListViewRowEditText firstNameRow = new ListViewRowEditText(getString(R.string.S_First_Name));
            firstNameRow.setTag(ROW_TAG_FIRST_NAME);
            firstNameRow.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            firstNameRow.setSelectable(false);
            // Restores a value saved in the model; a null field leaves the row's tag data unset.
            if (mPatientInvitationCreateBindingModel.getFirstName() != null) {
                firstNameRow.setTagData(mPatientInvitationCreateBindingModel.getFirstName());
            }
            rows.add(firstNameRow);

            ListViewRowEditText lastNameRow = new ListViewRowEditText(getString(R.string.S_Last_Name));
            lastNameRow.setTag(ROW_TAG_LAST_NAME);
            lastNameRow.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            lastNameRow.setSelectable(false);
            if (mPatientInvitationCreateBindingModel.getLastName() != null) {
                lastNameRow.setTagData(mPatientInvitationCreateBindingModel.getLastName());
            }
            rows.add(lastNameRow);

            ListViewRowEditText phoneNumberRow = new ListViewRowEditText(getString(R.string.S_Phone_Number));
            phoneNumberRow.setTag(ROW_TAG_PHONE_NUMBER);
            phoneNumberRow.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneNumberRow.setSelectable(false);
            if (mPatientInvitationCreateBindingModel.getMobilePhone() != null) {
                phoneNumberRow.setTagData(mPatientInvitationCreateBindingModel.getMobilePhone());
            }
            rows.add(phoneNumberRow);

            ListViewRowEditText emailAddressRow = new ListViewRowEditText(getString(R.string.S_Email_Address));
            emailAddressRow.setTag(ROW_TAG_EMAIL_ADDRESS);
            emailAddressRow.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailAddressRow.setSelectable(false);
            if (mPatientInvitationCreateBindingModel.getEmailAddress() != null) {
                emailAddressRow.setTagData(mPatientInvitationCreateBindingModel.getEmailAddress());
            }
            rows.add(emailAddressRow);

            // Add organizations
            ArrayList<String> selectedOrganizationRows = new ArrayList<>();
            // Organization option rows are radios tagged with the organization id; one whose id
            // equals the model's organization id is checked and its name kept for the summary row.
            if (sponsor.getOrganizations() != null) {
                Stream.of(sponsor.getOrganizations()).forEach(organization -> {
                    ListViewRowData row = new ListViewRowData(organization.getName());
                    row.setTag(ROW_TAG_ORGANIZATION);
                    row.setTagData(organization.getOrganizationId());
                    row.setSelectable(true);
                    row.setRadio(true);
                    if (mPatientInvitationCreateBindingModel.getOrganizationId() != null && mPatientInvitationCreateBindingModel.getOrganizationId().equals(organization.getOrganizationId())) {
                        row.setChecked(true);
                        selectedOrganizationRows.add(organization.getName());
                    }
                    rows.add(row);
                });
            }

            // Add care plans
            ArrayList<String> selectedCarePlansRows = new ArrayList<>();
            // Care plan rows are multi-select: each whose id is in the model's care plan id list
            // is checked, so several names can be gathered.
            if (sponsor.getCarePlans() != null) {
                Stream.of(sponsor.getCarePlans()).forEach(carePlan -> {
                    ListViewRowData row = new ListViewRowData(carePlan.getName());
                    row.setTag(ROW_TAG_CARE_PLAN);
                    row.setTagData(carePlan.getCarePlanId());
                    row.setSelectable(true);
                    if (mPatientInvitationCreateBindingModel.getCarePlanIds() != null && mPatientInvitationCreateBindingModel.getCarePlanIds().contains(carePlan.getCarePlanId())) {
                        row.setChecked(true);
                        selectedCarePlansRows.add(carePlan.getName());
                    }
                    rows.add(row);
                });
            }

            // Add categories
            ArrayList<String> selectedCategoriesRows = new ArrayList<>();
            // Categories work like care plans but read the model's category ids.
            if (sponsor.getCategories() != null) {
                Stream.of(sponsor.getCategories()).forEach(category -> {
                    ListViewRowData row = new ListViewRowData(category.getName());
                    row.setTag(ROW_TAG_CATEGORY);
                    row.setTagData(category.getCategoryId());
                    row.setSelectable(true);
                    if (mPatientInvitationCreateBindingModel.getCategoryIds() != null && mPatientInvitationCreateBindingModel.getCategoryIds().contains(category.getCategoryId())) {
                        row.setChecked(true);
                        selectedCategoriesRows.add(category.getName());
                    }
                    rows.add(row);
                });
            }

            // Organizations, Care Plans and Categories fields
            {
                // Each summary row carries the section tag, so selecting it reaches onRowSelected
                // for that section. Its default prompt is replaced by the joined names of checked
                // options, for example two checked plans give a title built from both names by
                // ListUtils.convertListToString.
                rows.add(new ListViewHeaderData(getString(R.string.S_Care_Information)));

                ListViewRowData selectOrganizationRow = new ListViewRowData(getString(R.string.S_Select_Organization));
                selectOrganizationRow.setTag(ROW_TAG_ORGANIZATION);
                if (selectedOrganizationRows.size() > 0) {
                    selectOrganizationRow.setTitle(ListUtils.convertListToString(selectedOrganizationRows));
                }
                rows.add(selectOrganizationRow);

                ListViewRowData selectCarePlansRow = new ListViewRowData(getString(R.string.S_Select_Population_Plans));
                selectCarePlansRow.setTag(ROW_TAG_CARE_PLAN);
                if (selectedCarePlansRows.size() > 0) {
                    selectCarePlansRow.setTitle(ListUtils.convertListToString(selectedCarePlansRows));
                }
                rows.add(selectCarePlansRow);

                ListViewRowData selectCategoriesRow = new ListViewRowData(getString(R.string.S_Select_Categories));
                selectCategoriesRow.setTag(ROW_TAG_CATEGORY);
                if (selectedCategoriesRows.size() > 0) {
                    selectCategoriesRow.setTitle(ListUtils.convertListToString(selectedCategoriesRows));
                }
                rows.add(selectCategoriesRow);
            }
        }

        // mRows keeps every row, but the adapter only gets headers and non-selectable rows. The
        // selectable option rows stay in mRows, where reads by tag and the listener can still find
        // them.
        mRows = rows;
        mAdapter.setRows(Stream.of(rows)
                .filter(row -> (row instanceof ListViewRowData && !((ListViewRowData) row).isSelectable()) || row instanceof ListViewHeaderData)
                .collect(Collectors.<ListViewItemData>toList()));
    }

    //==========================================================================================
    // Observables
    public Observable<InvitationCodeViewModel> getPatientInvitationCreateBindingModel() {
        // Sends the model under the current sponsor's id; take(1) ends the stream after the first
        // invitation code. It uses the model as it is, so the caller must have synced it, as
        // validateForm does.
        return Core.session()
                .invitePatient(mAdapter.getSponsor().getSponsorId(), mPatientInvitationCreateBindingModel)
                .take(1);
    }

    //==========================================================================================
    // Misc
    private void updatePatientInvitationCreateBindingModel() {
        // Each field reads the tag data of rows with its tag from mRows. Single-value fields,
        // including the one organization, pass through getStringFromSingletonList, while
        // categories and care plans keep the whole id list.
        mPatientInvitationCreateBindingModel.setFirstName(ListUtils.getStringFromSingletonList(mAdapter.getTagDataListForRowsWithTag(mRows, ROW_TAG_FIRST_NAME)));
        mPatientInvitationCreateBindingModel.setLastName(ListUtils.getStringFromSingletonList(mAdapter.getTagDataListForRowsWithTag(mRows, ROW_TAG_LAST_NAME)));
        mPatientInvitationCreateBindingModel.setMobilePhone(ListUtils.getStringFromSingletonList(mAdapter.getTagDataListForRowsWithTag(mRows, ROW_TAG_PHONE_NUMBER)));
        mPatientInvitationCreateBindingModel.setEmailAddress(ListUtils.getStringFromSingletonList(mAdapter.getTagDataListForRowsWithTag(mRows, ROW_TAG_EMAIL_ADDRESS)));
        mPatientInvitationCreateBindingModel.setOrganizationId(ListUtils.getStringFromSingletonList(mAdapter.getTagDataListForRowsWithTag(mRows, ROW_TAG_ORGANIZATION)));
        mPatientInvitationCreateBindingModel.setCategoryIds(mAdapter.getTagDataListForRowsWithTag(mRows, ROW_TAG_CATEGORY));
        mPatientInvitationCreateBindingModel.setCarePlanIds(mAdapter.getTagDataListForRowsWithTag(mRows, ROW_TAG_CARE_PLAN));
    }

    private void hideSoftKeyBoard() {

        // Casting the system service needs a live activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The focused view's window token is needed to close the keyboard, so a null focus skips
        // the call.
        if(imm.isAcceptingText() && getActivity() != null && getActivity().getCurrentFocus() != null) { // verify if the soft keyboard is open
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Builds an error handler that logs the localized message of the service error mapped from the
     * throwable, using the error format string.
     */
    private Action1<Throwable> genErrorAction()
    {
        return (throwable) ->
        {
            Timber.d(getString(R.string.S_Error_Bang), ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
        };
    }

    /**
     * Applies choices returned from a selection screen straight to the model. An empty list is
     * stored as null, and ORGANIZATION keeps only the first id, so ["a","b"] sets the organization
     * to "a".
     */
    public void updateSelectedRows(List<String> rows, PatientInviteActivity.SearchType searchType)
    {
        switch (searchType) {
            // An unmatched search type changes nothing.
            case ORGANIZATION                   : mPatientInvitationCreateBindingModel.setOrganizationId(rows.size() > 0 ? rows.get(0) : null); break;
            case GROUPS                    : mPatientInvitationCreateBindingModel.setCategoryIds(rows.size() > 0 ? rows : null); break;
            case CARE_PLANS                     : mPatientInvitationCreateBindingModel.setCarePlanIds(rows.size() > 0 ? rows : null); break;
        }
    }

    /**
     * Exposes the adapter so the host can read the sponsor or rows it holds.
     */
    public StandardListViewAdapter getAdapter()
    {
        return mAdapter;
    }
}
