/*
 * Form screen that collects a first name, last name, email, relationship and permission level for
 * a shared-care invitation, and turns them into a SharedCareInvitationCreateBindingModel.
 * onCreateView inflates the layout, binds the widgets, fills both spinners from string-array
 * resources and sets keyboard types. Picking the done menu item hides the soft keyboard and calls
 * the inherited submitForm. The class overrides the FormFragment hooks validateForm and
 * doSubmitForm. getModelFromForm maps the chosen spinner labels back to enum values by comparing
 * them with string resources.
 */
package co.dorsania.patientio.fragment.sharemycare;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.fragment.FormFragment;
import co.dorsania.patientio.sdk.server.model.PatientPermissions;
import co.dorsania.patientio.sdk.server.model.Relationship;
import co.dorsania.patientio.sdk.server.model.SharedCareInvitationCreateBindingModel;
import co.dorsania.patientio.util.ValidationUtils;

import com.rengwuxian.materialedittext.MaterialEditText;

public class ShareMyCareNewFragment extends FormFragment {

    /**
     * Key under which newInstance stores the patient id in the fragment's argument bundle.
     */
    private static final String ARG_PATIENT_ID = "ARG_PATIENT_ID";

    /**
     * Puts the patient id in the arguments bundle rather than a field, because the framework keeps
     * that bundle when it recreates the fragment.
     */
    public static ShareMyCareNewFragment newInstance(String patientId) {
        ShareMyCareNewFragment fragment = new ShareMyCareNewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATIENT_ID, patientId);
        fragment.setArguments(args);

        return fragment;
    }

    public ShareMyCareNewFragment() {
        // Required empty public constructor
    }

    /**
     * These fields are set by ButterKnife.bind in onCreateView through the generated ViewBinder,
     * and they are null before that call.
     */
    @Bind(R.id.first_name_edittext) MaterialEditText mFirstNameEditText;
    @Bind(R.id.last_name_edittext) MaterialEditText mLastNameEditText;
    @Bind(R.id.email_edittext) MaterialEditText mEmailEditText;
    @Bind(R.id.relationship_spinner) Spinner mRelationshipSpinner;
    @Bind(R.id.permission_spinner) Spinner mPermissionSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the done item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_share_my_care_new, container, false);
        // Must run before the widgets are used below, or the bound fields would still be null.
        ButterKnife.bind(this, view);

        // The spinner entries come from this array, but getModelFromForm matches the selected text
        // against separate string resources. Each entry must equal one of those strings exactly,
        // or the mapping falls back to its default.
        ArrayAdapter<CharSequence> relationshipAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.relationships, android.R.layout.simple_spinner_item);
        relationshipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRelationshipSpinner.setAdapter(relationshipAdapter);

        ArrayAdapter<CharSequence> permissionsAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.new_shared_care_permissions, android.R.layout.simple_spinner_item);
        permissionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPermissionSpinner.setAdapter(permissionsAdapter);

        // The input type sets which keyboard appears: a name keyboard for the two name fields and
        // an email keyboard for the address.
        mFirstNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        mLastNameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        mEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share_my_care_new, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            // getActivity is null when the fragment is detached; then the keyboard step is skipped
            // but the form is still submitted.
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                View view = getActivity().getCurrentFocus();
                // getCurrentFocus returns null when no view has focus, and then there is no window
                // token to hide the keyboard from.
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            submitForm();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public String validateForm() {
        // Returns null when every check passes, otherwise the message of the first failing check,
        // in the order first name, last name, email. For example, a blank first name together with
        // a bad email gives "First Name Required". Names are trimmed, so "  " counts as empty, but
        // the email text is passed as typed.
        String msg = null;

        if (TextUtils.isEmpty(mFirstNameEditText.getText().toString().trim())) {
            msg = "First Name Required";
        } else if (TextUtils.isEmpty(mLastNameEditText.getText().toString().trim())) {
            msg = "Last Name Required";
        } else if (!ValidationUtils.isEmailValid(mEmailEditText.getText().toString())) {
            msg = "Valid Email Address Required";
        }

        return msg;
    }

    @Override
    protected void doSubmitForm() {
        // Hands off to onFormSubmit and does no work of its own.
        onFormSubmit();
    }

    /**
     * Copies the names and email as typed, without the trimming that validateForm applied.
     */
    public SharedCareInvitationCreateBindingModel getModelFromForm() {
        SharedCareInvitationCreateBindingModel model = new SharedCareInvitationCreateBindingModel();

        model.setFirstName(mFirstNameEditText.getText().toString());
        model.setLastName(mLastNameEditText.getText().toString());
        model.setEmailAddress(mEmailEditText.getText().toString());

        String permissionString = mPermissionSpinner.getSelectedItem().toString();
        String relationshipString = mRelationshipSpinner.getSelectedItem().toString();

        Resources res = getResources();

        // An empty label, or a label that matches none of the three strings, leaves the permission
        // at None.
        if (!TextUtils.isEmpty(permissionString)) {
            PatientPermissions perm = PatientPermissions.None;
            if (permissionString.equals(res.getString(R.string.S_Share_Perm_ReadWrite_Label))) {
                perm = PatientPermissions.ReadWrite;
            } else if (permissionString.equals(res.getString(R.string.S_Share_Perm_ReadOnly_Label))) {
                perm = PatientPermissions.ReadOnly;
            } else if (permissionString.equals(res.getString(R.string.S_Share_Perm_None_Label))) {
                perm = PatientPermissions.None;
            }

            model.setPermission(perm);
        } else {
            model.setPermission(PatientPermissions.None);
        }

        if (!TextUtils.isEmpty(relationshipString)) {
            // Starts at Other, so a label that matches none of the nine strings checked below, or
            // an empty label, yields Other.
            Relationship relationship = Relationship.Other;
            if (relationshipString.equals(res.getString(R.string.S_Share_Relationship_Spouse))) {
                relationship = Relationship.Spouse;
            } else if (relationshipString.equals(res.getString(R.string.S_Share_Relationship_SignificantOther))) {
                relationship = Relationship.SignificantOther;
            } else if (relationshipString.equals(res.getString(R.string.S_Share_Relationship_Grandparent))) {
                relationship = Relationship.Grandparent;
            } else if (relationshipString.equals(res.getString(R.string.S_Share_Relationship_Grandchild))) {
                relationship = Relationship.Grandchild;
            } else if (relationshipString.equals(res.getString(R.string.S_Share_Relationship_Child))) {
                relationship = Relationship.Child;
            } else if (relationshipString.equals(res.getString(R.string.S_Share_Relationship_Mother))) {
                relationship = Relationship.Mother;
            } else if (relationshipString.equals(res.getString(R.string.S_Share_Relationship_Father))) {
                relationship = Relationship.Father;
            } else if (relationshipString.equals(res.getString(R.string.S_Share_Relationship_Employee))) {
                relationship = Relationship.Employee;
            } else if (relationshipString.equals(res.getString(R.string.S_Share_Relationship_Coworker))) {
                relationship = Relationship.Coworker;
            }

            model.setRelationship(relationship);
        } else {
            model.setRelationship(Relationship.Other);
        }

        return model;
    }

}
