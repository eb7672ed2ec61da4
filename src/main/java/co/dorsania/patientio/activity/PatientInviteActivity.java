/*
 * Shows the patient invitation form. Tapping one of its summary rows replaces the form, on the
 * back stack, with a StandardSearchFragment listing that row's choices. The choice row objects are
 * shared: the search screen checks them, and onBackPressed then collects the tag data of the
 * checked ones and hands those ids and the current SearchType to the form. A valid form is sent
 * through the fragment's invitation observable; success closes the activity and failure shows an
 * error dialog.
 */
package co.dorsania.patientio.activity;

import android.os.Bundle;
import android.widget.ListView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.ErrorDialogFragment;
import co.dorsania.patientio.fragment.FormFragment;
import co.dorsania.patientio.fragment.PatientInviteFragment;
import co.dorsania.patientio.fragment.StandardSearchFragment;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;

import java.util.ArrayList;
import java.util.List;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Invites a patient: the invitation form, and the screens that pick its organization, care plans
 * and groups. Leaving a picking screen hands the checked choices back to the form.
 */
public class PatientInviteActivity extends BaseActivity implements PatientInviteFragment.IRowSelectedListener,
        StandardSearchFragment.IRowSelectedListener, FormFragment.FormFragmentListener {

    /**
     * What a picking screen chooses.
     */
    public enum SearchType {
        ORGANIZATION,
        GROUPS,
        CARE_PLANS
    }

    private static final String FTAG_INVITE = "FTAG_INVITE";
    private static final String FTAG_SEARCH = "FTAG_SEARCH";
    private static final String FTAG_ERROR = "FTAG_ERROR";

    private PatientInviteFragment mPatientInviteFragment;
    /**
     * Kind of picking screen that is open; null when none is open or its choices were already
     * returned, which keeps onBackPressed from returning them twice.
     */
    private SearchType mSearchType;
    /**
     * The selectable rows of the open picking screen, in their given order; their checked state is
     * read on back press.
     */
    private List<ListViewRowData> mChoiceRows = new ArrayList<>();
    private Subscription mInviteSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.S_Invite_Patient);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            mPatientInviteFragment = new PatientInviteFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mPatientInviteFragment, FTAG_INVITE)
                    .commit();
        } else {
            mPatientInviteFragment = (PatientInviteFragment) getSupportFragmentManager().findFragmentByTag(FTAG_INVITE);
        }
        mPatientInviteFragment.setFormListener(this);
    }

    /**
     * A summary row of the form was tapped: its choices are shown to pick from.
     */
    @Override
    public void onRowSelected(List<ListViewItemData> rows) {
        // Rows that are not ListViewRowData, or are not selectable, are skipped; for example, a
        // header row and three selectable plan rows give three choices.
        mChoiceRows = new ArrayList<>();
        List<ListViewItemData> choices = new ArrayList<>();
        boolean single = false;
        for (ListViewItemData row : rows) {
            if (row instanceof ListViewRowData && ((ListViewRowData) row).isSelectable()) {
                ListViewRowData choice = (ListViewRowData) row;
                mChoiceRows.add(choice);
                choices.add(choice);
                // One radio row is enough to make the whole list single choice.
                single |= choice.isRadio();
            }
        }
        // With nothing to choose, no picking screen opens and mChoiceRows is left empty.
        if (choices.isEmpty()) {
            return;
        }
        // The type comes from the first choice's tag: the organization tag gives ORGANIZATION, the
        // care plan tag gives CARE_PLANS, and any other tag gives GROUPS.
        int tag = mChoiceRows.get(0).getTag();
        mSearchType = tag == PatientInviteFragment.ROW_TAG_ORGANIZATION ? SearchType.ORGANIZATION
                : tag == PatientInviteFragment.ROW_TAG_CARE_PLAN ? SearchType.CARE_PLANS : SearchType.GROUPS;
        StandardSearchFragment search = new StandardSearchFragment();
        search.setAdapterRows(choices);
        search.setSelectionType(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        search.setRowListener(this);
        // Added to the back stack, so back returns to the form after onBackPressed has handed back
        // the checked choices.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_x, R.anim.exit_x, R.anim.pop_enter_x, R.anim.pop_exit_x)
                .replace(android.R.id.content, search, FTAG_SEARCH)
                .addToBackStack(FTAG_SEARCH)
                .commit();
    }

    /**
     * Choice rows check themselves when tapped; nothing else happens on a tap.
     */
    @Override
    public void onRowSelected(ListViewItemData row) {
    }

    @Override
    public boolean shouldSubmitForm(FormFragment formFragment) {
        return true;
    }

    /**
     * The form is valid: the invitation is sent, and the screen closes once the server has it.
     */
    @Override
    public void onFormSubmit(FormFragment formFragment) {
        // The fragment builds the invitation observable; the stored subscription is cut in
        // onDestroy.
        mInviteSubscription = mPatientInviteFragment.getPatientInvitationCreateBindingModel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(invitation -> finish(), throwable ->
                        getSupportFragmentManager().beginTransaction()
                                .add(ErrorDialogFragment.newInstance(ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage()), FTAG_ERROR)
                                .commitAllowingStateLoss());
    }

    @Override
    public void onDestroy() {
        if (mInviteSubscription != null) {
            mInviteSubscription.unsubscribe();
            mInviteSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Runs only while a picking screen is shown and its choices are not yet returned; back
        // from the form itself goes straight to the default handling.
        if (getSupportFragmentManager().findFragmentByTag(FTAG_SEARCH) != null && mSearchType != null) {
            List<String> checkedIds = new ArrayList<>();
            for (ListViewRowData row : mChoiceRows) {
                if (row.isChecked()) {
                    // The tag data of each checked choice row is cast to String and taken as its
                    // id.
                    checkedIds.add((String) row.getTagData());
                }
            }
            mPatientInviteFragment.updateSelectedRows(checkedIds, mSearchType);
            mSearchType = null;
        }
        super.onBackPressed();
    }
}
