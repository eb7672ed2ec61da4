/*
 * Runs a form for a user's account and profile: login email and password, first and last name,
 * sex, birth date, phone number and a photo. onCreateView restores state from the saved bundle or,
 * on first creation, from the arguments. It then binds the views and either hides the login fields
 * (editing mode) or shows a Back/Next button bar, and finally copies mUser into the widgets
 * through syncDataToForm. validateForm copies the widgets back into mUser through syncFormToData
 * and returns the first problem as a message, or null. Choosing a photo runs from a permission
 * check to a PhotoDialogFragment, then an activity result, then the PhotoStatus and file fields.
 * Those fields are saved in onSaveInstanceState together with the passwords, the mode flags and
 * mUser.
 */
package co.dorsania.patientio.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.branding.ui.BrandingTextView;
import co.dorsania.patientio.io.IOUtils;
import co.dorsania.patientio.io.PathUtils;
import co.dorsania.patientio.sdk.model.Sex;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.ValidationUtils;
import co.dorsania.patientio.widget.PhotoButton;
import co.dorsania.patientio.widget.PromptSpinner;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class AccountInfoFragment extends FormFragment
        implements DatePickerDialog.OnDateSetListener, PhotoDialogFragment.PhotoDialogListener {

    /**
     * When true, validateForm skips the required checks on first name, last name, sex, birth date
     * and phone number.
     */
    public final static String ARG_ACTIVATED = "ARG_ACTIVATED";

    /**
     * newInstance stores these only when they are non-empty, so a missing key means the value was
     * absent or empty.
     */
    private final static String ARG_USERNAME = "ARG_USERNAME";
    private final static String ARG_PASSWORD = "ARG_PASSWORD";

    /**
     * Passwords and the activated flag survive recreation under these keys. The editing flag uses
     * the literal key "ARG_IS_EDITING" in both the saved bundle and the arguments.
     */
    private final static String STATE_TAG_PASSWORD = "STATE_TAG_PASSWORD";
    private final static String STATE_TAG_ACTIVATED = "STATE_TAG_ACTIVATED";

    private final static String STATE_TAG_PASSWORD_VERIFICATION = "STATE_TAG_PASSWORD_VERIFICATION";

    /**
     * The two request codes tell camera results from gallery results in onActivityResult. The
     * permission code is matched separately in onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE_TAKE_PHOTO = 1;
    private final static int REQUEST_CODE_CHOOSE_PHOTO = 2;
    private static final int PERMISSIONS_REQUEST_STORAGE_AND_CAMERA = 0;

    private final static String FRAGMENT_TAG_BIRTH_DATE_PICKER = "FRAGMENT_TAG_BIRTH_DATE_PICKER";
    private final static String FRAGMENT_TAG_PHOTO_DIALOG = "FRAGMENT_TAG_PHOTO_DIALOG";
    private final static String FRAGMENT_TAG_USER_INFO_ERROR = "FRAGMENT_TAG_USER_INFO_ERROR";

    /**
     * onSaveInstanceState always writes all three photo keys, and onCreateView restores them
     * together.
     */
    private final static String STATE_TAG_PHOTO_STATUS = "STATE_TAG_PHOTO_STATUS";
    private final static String STATE_TAG_PHOTO_FILE = "STATE_TAG_PHOTO_FILE";
    private final static String STATE_TAG_PHOTO_FILE_TMP = "STATE_TAG_PHOTO_FILE_TMP";

    @Bind(R.id.user_photo_button)
    PhotoButton mPhotoButton;

    @Bind(R.id.account_info_container)
    ViewGroup mAccountInfoContainer;

    @Bind(R.id.account_login_text)
    TextView mAccountLoginText;

    @Bind(R.id.email_edittext_container)
    ViewGroup mEmailAddressEditTextContainer;

    @Bind(R.id.email_edittext)
    MaterialEditText mEmailAddressEditText;

    @Bind(R.id.password_edittext)
    MaterialEditText mPasswordEditText;

    @Bind(R.id.confirm_password_edittext)
    MaterialEditText mConfirmPasswordEditText;

    @Bind(R.id.profile_info_text)
    BrandingTextView mProfileInfoText;

    @Bind(R.id.first_name_edittext)
    MaterialEditText mFirstNameEditText;

    @Bind(R.id.last_name_edittext)
    MaterialEditText mLastNameEditText;

    @Bind(R.id.sex_spinner)
    PromptSpinner mSexSpinner;

    @Bind(R.id.birth_date_spinner)
    BrandingButton mDateOfBirthSpinner;

    @Bind(R.id.phone_number_edittext)
    MaterialEditText mPhoneNumberEditText;

    @Bind(R.id.btn2)
    BrandingButton mSecondaryButton;

    @Bind(R.id.btn1)
    BrandingButton mPrimaryButton;

    @Bind(R.id.button_bar)
    ViewGroup mButtonBar;

    /**
     * mSelectedPhotoFile is the local image shown while the status is ADDED, and
     * getSelectedPhotoFile exposes it. mTmpSelectedPhotoFile holds the camera's target file
     * between onTakePhoto and the camera's result.
     */
    private File mSelectedPhotoFile;
    private File mTmpSelectedPhotoFile;
    /**
     * DEFAULT shows the user's existing photo, ADDED shows the local file, and DELETED clears the
     * button.
     */
    private PhotoStatus mPhotoStatus = PhotoStatus.DEFAULT;

    /**
     * mIsEditing hides the login fields and skips the email-required, password-required and
     * password checks. Nothing in newInstance sets it, so a fresh instance is in editing mode only
     * if "ARG_IS_EDITING" is added to its arguments.
     */
    private boolean mIsActivatedPatient;
    private boolean mIsEditing;

    private User mUser;

    /**
     * Same as the three-argument form, with the activated flag false.
     */
    public static AccountInfoFragment newInstance(String userName, String password) {
        return newInstance(userName, password, false);
    }

    /**
     * An empty username or password is left out of the bundle. As a result, onCreateView's
     * containsKey check for the password fails and both password fields start empty.
     */
    public static AccountInfoFragment newInstance(String username, String password, boolean isActivatedPatient) {
        AccountInfoFragment fragment = new AccountInfoFragment();

        Bundle args = new Bundle();

        if (!TextUtils.isEmpty(username)) {
            args.putString(ARG_USERNAME, username);
        }
        if (!TextUtils.isEmpty(password)) {
            args.putString(ARG_PASSWORD, password);
        }
        args.putBoolean(ARG_ACTIVATED, isActivatedPatient);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);
        // Binding must come first, because every view field is null until ButterKnife assigns it.
        ButterKnife.bind(this, view);

        String password = "";
        String passwordVerification = "";
        // Saved state takes precedence; the arguments are read only when the fragment is created
        // fresh.
        if (savedInstanceState != null) {
            password = savedInstanceState.getString(STATE_TAG_PASSWORD, "");
            passwordVerification = savedInstanceState.getString(STATE_TAG_PASSWORD_VERIFICATION, "");
            mIsActivatedPatient = savedInstanceState.getBoolean(STATE_TAG_ACTIVATED, false);
            // After recreation editing defaults to true when the key is absent;
            // onSaveInstanceState writes the current mode under this key.
            mIsEditing = savedInstanceState.getBoolean("ARG_IS_EDITING", true);

            mPhotoStatus = (PhotoStatus) savedInstanceState.getSerializable(STATE_TAG_PHOTO_STATUS);
            mSelectedPhotoFile = (File) savedInstanceState.getSerializable(STATE_TAG_PHOTO_FILE);
            mTmpSelectedPhotoFile = (File) savedInstanceState.getSerializable(STATE_TAG_PHOTO_FILE_TMP);

            // The null check keeps a user set through setUser before recreation from being
            // replaced by the saved copy.
            if (mUser == null && savedInstanceState.containsKey("STATE_TAG_PATIENT")) {
                mUser = savedInstanceState.getParcelable("STATE_TAG_PATIENT");
            }
        } else {
            if (getArguments() != null) {
                if (mUser == null && getArguments().containsKey("ARG_PATIENT")) {
                    mUser = getArguments().getParcelable("ARG_PATIENT");
                }

                // The same argument password fills both fields, so on first validation the
                // confirmation matches.
                if (getArguments().containsKey(ARG_PASSWORD)) {
                    password = getArguments().getString(ARG_PASSWORD, "");
                    passwordVerification = password;
                }

                if (getArguments().containsKey(ARG_ACTIVATED)) {
                    mIsActivatedPatient = getArguments().getBoolean(ARG_ACTIVATED);
                }

                if (getArguments().containsKey("ARG_IS_EDITING")) {
                    mIsEditing = getArguments().getBoolean("ARG_IS_EDITING");
                }


            }
        }

        // updatePhotoButton runs after the photo state is restored, so a restored ADDED or DELETED
        // state wins over the user's stored photo.
        mPhotoButton.setOnClickListener(v -> photoButtonPressed());
        updatePhotoButton();


        mEmailAddressEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        mPasswordEditText.setTypeface(Typeface.DEFAULT);
        if (passwordVerification != null) {
            mPasswordEditText.setText(password);
        }

        mConfirmPasswordEditText.setTypeface(Typeface.DEFAULT);
        if (passwordVerification != null) {
            mConfirmPasswordEditText.setText(passwordVerification);
        }

        mFirstNameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        mLastNameEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        // createSpinnerAdapterFromArray returns null when there is no activity, which leaves the
        // spinner without items.
        mSexSpinner.setAdapter(createSpinnerAdapterFromArray());
        mDateOfBirthSpinner.setOnClickListener(v -> {
            hideSoftKeyBoard();
            openDatePickerDialog();
        });

        mPhoneNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        // Removing the email container and adding it back moves it to the end of
        // mAccountInfoContainer, because addView appends. The button bar keeps its visibility from
        // the layout.
        if (mIsEditing) {
            mAccountLoginText.setVisibility(View.GONE);
            mPasswordEditText.setVisibility(View.GONE);
            mConfirmPasswordEditText.setVisibility(View.GONE);
            mAccountInfoContainer.removeView(mEmailAddressEditTextContainer);
            mAccountInfoContainer.addView(mEmailAddressEditTextContainer);

        } else {
            // Back goes to the activity's back handling; Next calls submitForm from FormFragment.
            mButtonBar.setVisibility(View.VISIBLE);
            mSecondaryButton.setText(R.string.S_Back);
            mSecondaryButton.setOnClickListener(v -> getActivity().onBackPressed());
            mPrimaryButton.setText(R.string.S_Next);
            mPrimaryButton.setOnClickListener(v -> submitForm());
        }

        // Runs last, after the sex adapter is set, so the setSelection calls apply to a filled
        // spinner.
        syncDataToForm();

        return view;
    }

    /**
     * Items come from R.array.sexes, styled through AppTheme. syncDataToForm and syncFormToData
     * treat position 0 as MALE and position 1 as FEMALE, so the array order must match.
     */
    private ArrayAdapter<CharSequence> createSpinnerAdapterFromArray() {
        if (getActivity() == null) {
            return null;
        }
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(contextThemeWrapper, R.array.sexes, R.layout.spinner_item_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return adapter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view field can be null when the view is not bound, so the keyboard is hidden only
        // when both the activity and the view exist.
        if (getActivity() != null && mEmailAddressEditText != null) {
            hideSoftKeyBoard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toggles the soft keyboard on each resume, forcing it shown when it is hidden. The
        // activity must be attached here, since its result is used without a check.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getStringForEditText gives a trimmed value, or "" when the view is null, so the save
        // succeeds even without bound views.
        outState.putString(STATE_TAG_PASSWORD, getStringForEditText(mPasswordEditText));
        outState.putString(STATE_TAG_PASSWORD_VERIFICATION, getStringForEditText(mConfirmPasswordEditText));
        outState.putSerializable(STATE_TAG_PHOTO_STATUS, mPhotoStatus);
        outState.putSerializable(STATE_TAG_PHOTO_FILE, mSelectedPhotoFile);
        outState.putSerializable(STATE_TAG_PHOTO_FILE_TMP, mTmpSelectedPhotoFile);
        outState.putParcelable("STATE_TAG_PATIENT", mUser);
        outState.putBoolean(STATE_TAG_ACTIVATED, mIsActivatedPatient);
        outState.putBoolean("ARG_IS_EDITING", mIsEditing);
    }

    @Override
    public String validateForm() {
        // Must run first so that getUser reflects the current widgets. mUser must be non-null
        // here, because syncFormToData writes to it directly.
        syncFormToData();

        String msg = null;

        List<String> fields = new ArrayList<>();

        if (!mIsEditing) {
            if (TextUtils.isEmpty(getStringForEditText(mEmailAddressEditText))) {
                fields.add(getResources().getString(R.string.S_Email_Address));
            }
            if (TextUtils.isEmpty(getStringForEditText(mPasswordEditText))) {
                fields.add(getResources().getString(R.string.S_Password));
            }
        }

        // For activated patients only the email, phone and (outside editing) password checks can
        // fail.
        if (!mIsActivatedPatient) {
            if (TextUtils.isEmpty(getUser().getFirstName())) {
                fields.add(getString(R.string.S_First_Name));
            }
            if (TextUtils.isEmpty(getUser().getLastName())) {
                fields.add(getString(R.string.S_Last_Name));
            }
            // Sex.UNKNOWN counts as missing; any spinner position other than 0 or 1 becomes
            // UNKNOWN in syncFormToData.
            if (getUser().getSex() == null || getUser().getSex() == Sex.UNKNOWN) {
                fields.add(getString(R.string.S_Sex));
            }
            if (getUser().getBirthDate() == null) {
                fields.add(getString(R.string.S_Birth_Date));
            }
            if (TextUtils.isEmpty(getUser().getPhoneNumber())) {
                fields.add(getString(R.string.S_Phone_Number));
            }
        }

        // For example, with missing fields [Email Address, First Name], the loop builds "Email
        // Address" + S_List_Separator + "First Name" and passes the result into the
        // S_Following_fields_are_required format.
        if (fields.size() > 0) {
            StringBuilder fieldList = new StringBuilder();
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    fieldList.append(getResources().getString(R.string.S_List_Separator));
                }
                fieldList.append(fields.get(i));
            }

            msg = getString(R.string.S_Following_fields_are_required, fieldList);
        }

        // The email format is checked in every mode, and it reads the widget text rather than
        // mUser.
        if (msg == null && !ValidationUtils.isEmailValid(getStringForEditText(mEmailAddressEditText))) {
            msg = getString(R.string.S_Please_enter_a_valid_email_address);
        }

        // The phone is validated on the trimmed text as typed, non-digits included, while mUser
        // holds the digits-only form.
        if (msg == null && !ValidationUtils.isPhoneValid(getStringForEditText(mPhoneNumberEditText))) {
            msg = getString(R.string.S_Please_enter_a_valid_phone_number);
        }

        // Length is checked before the match, so a short password reports S_Password_too_short
        // even when the two fields differ.
        if (!mIsEditing && msg == null) {
            if (!ValidationUtils.isPasswordValid(getStringForEditText(mPasswordEditText))) {
                msg = getString(R.string.S_Password_too_short);
            } else if (!getStringForEditText(mPasswordEditText).equals(getStringForEditText(mConfirmPasswordEditText))) {
                msg = getString(R.string.S_Passwords_do_not_match);
            }
        }

        return msg;
    }

    @Override
    protected void doSubmitForm() {
        onFormSubmit();
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User patient) {
        this.mUser = patient;
    }

    /**
     * Trims surrounding whitespace, and returns "" when either the view or its text is null.
     */
    public String getStringForEditText(MaterialEditText editText) {
        return editText == null || editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    public String getPassword() {
        return getStringForEditText(mPasswordEditText);
    }

    public File getSelectedPhotoFile() {
        return mSelectedPhotoFile;
    }

    public PhotoStatus getPhotoStatus() {
        return mPhotoStatus;
    }

    /**
     * The picker's maximum date is the current time, so future birth dates cannot be chosen. Joda
     * months run 1 to 12 while the picker uses 0 to 11, so March (3) is passed as 2.
     */
    private void openDatePickerDialog() {
        if (getActivity() != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.addToBackStack(FRAGMENT_TAG_BIRTH_DATE_PICKER);
            DatePickerDialogFragment picker = new DatePickerDialogFragment();
            picker.setMaxDate(Calendar.getInstance().getTimeInMillis());
            if (mUser != null && mUser.getBirthDate() != null) {
                LocalDate date = mUser.getBirthDate();
                picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
            }
            picker.show(ft, FRAGMENT_TAG_BIRTH_DATE_PICKER);
        }
    }

    /**
     * Does nothing when mUser is null. The birth date uses Joda's "M-" style, a medium date with
     * no time part, in the default locale.
     */
    private void syncDataToForm() {
        if (mUser != null) {
            mEmailAddressEditText.setText(getUser().getEmailAddress());
            mFirstNameEditText.setText(getUser().getFirstName());
            mLastNameEditText.setText(getUser().getLastName());
            if (mUser.getBirthDate() == null) {
                mDateOfBirthSpinner.setText(getString(R.string.S_Birth_Date));
            } else {
                DateTimeFormatter fmt = DateTimeFormat.forStyle("M-").withLocale(Locale.getDefault());
                mDateOfBirthSpinner.setText(fmt.print(mUser.getBirthDate()));
            }
            if (mUser.getSex() != null) {
                // MALE maps to position 0 and FEMALE to position 1. UNKNOWN and null both map to
                // -1, meaning no item is selected.
                switch (mUser.getSex()) {
                    case MALE:
                        mSexSpinner.setSelection(0);
                        break;
                    case FEMALE:
                        mSexSpinner.setSelection(1);
                        break;
                    case UNKNOWN:
                        mSexSpinner.setSelection(-1);
                        break;
                }
            } else {
                mSexSpinner.setSelection(-1);
            }
            mPhoneNumberEditText.setText(mUser.getPhoneNumber());
        }
    }

    /**
     * Writes into mUser without a null check. The phone number keeps only digits, so "(555)
     * 010-0199" is stored as "5550100199".
     */
    private void syncFormToData() {
        if (mFirstNameEditText != null && mFirstNameEditText.getText() != null) {
            mUser.setFirstName(mFirstNameEditText.getText().toString().trim());
        }

        if (mLastNameEditText != null && mLastNameEditText.getText() != null) {
            mUser.setLastName(mLastNameEditText.getText().toString().trim());
        }

        if (mEmailAddressEditText != null && mEmailAddressEditText.getText() != null) {
            mUser.setEmailAddress(mEmailAddressEditText.getText().toString().trim());
        }

        if (mPhoneNumberEditText != null && mPhoneNumberEditText.getText() != null) {
            mUser.setPhoneNumber(mPhoneNumberEditText.getText().toString().replaceAll("\\D", ""));
        }

        // The spinner is read without the null guard used on the text fields, so this needs bound
        // views.
        if (mSexSpinner.getSelectedItemPosition() == 0) {
            mUser.setSex(Sex.MALE);
        } else if (mSexSpinner.getSelectedItemPosition() == 1) {
            mUser.setSex(Sex.FEMALE);
        } else {
            mUser.setSex(Sex.UNKNOWN);
        }
    }

    /**
     * In DEFAULT state the button changes only when the user has a non-empty thumbnail URL. In
     * ADDED state the local file is shown through a FileProvider URI whose authority is the
     * package name plus ".fileprovider".
     */
    private void updatePhotoButton() {
        if (mPhotoStatus == PhotoStatus.DEFAULT) {
            if (mUser != null && mUser.getPhoto() != null && !TextUtils.isEmpty(mUser.getPhoto().getBestThumbnailURL())) {
                mPhotoButton.setPhotoURL(mUser.getPhoto().getBestThumbnailURL());
            }
        } else if (mPhotoStatus == PhotoStatus.DELETED) {
            mPhotoButton.clearData();
        } else if (mPhotoStatus == PhotoStatus.ADDED) {
            if (mSelectedPhotoFile != null) {
                mPhotoButton.setPhotoURI(FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".fileprovider",
                        mSelectedPhotoFile));
            }
        }
    }

    /**
     * Hides the keyboard only when the input method is accepting text and some view has focus,
     * using that view's window token.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is 0-based, so monthOfYear 0 becomes January (1) in the LocalDate.
        // mUser must be non-null.
        LocalDate localDate = new LocalDate(year, (monthOfYear + 1), dayOfMonth);
        mUser.setBirthDate(localDate);
        DateTimeFormatter fmt = DateTimeFormat.forStyle("M-").withLocale(Locale.getDefault());
        mDateOfBirthSpinner.setText(fmt.print(localDate));
    }

    @TargetApi(23)
    private void photoButtonPressed() {
        // Runtime permission checks apply only from API 23; below that, any attached activity goes
        // straight to the dialog.
        boolean isMarshmallow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        // Only the storage permission is checked here. When storage is granted but the camera is
        // not, the dialog opens without the take-picture option; otherwise both permissions are
        // requested.
        if (getActivity() != null && getActivity().getPackageManager() != null && getChildFragmentManager() != null &&
                (!isMarshmallow || getActivity().checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)) {
            showPhotoDialog();
        } else {
            requestPermissions(new String[]{READ_EXTERNAL_STORAGE, CAMERA}, PERMISSIONS_REQUEST_STORAGE_AND_CAMERA);
        }
    }

    private void showPhotoDialog() {
        // After a 200 ms delay, the dialog is built and its permission checks run, not when
        // showPhotoDialog is called.
        new Handler().postDelayed(() -> {

            PhotoDialogFragment photoDialogFragment = new PhotoDialogFragment();

            // The delete option appears only after a new photo was added, not for the user's
            // existing photo.
            if (mPhotoStatus == PhotoStatus.ADDED) {
                photoDialogFragment.setShowDelete();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    photoDialogFragment.setShowChoosePicture();
                }

                if (getActivity().checkSelfPermission(CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    photoDialogFragment.setShowTakePicture();
                }
            } else {
                photoDialogFragment.setShowChoosePicture();
                photoDialogFragment.setShowTakePicture();
            }

            photoDialogFragment.show(getChildFragmentManager(), FRAGMENT_TAG_PHOTO_DIALOG);
        }, 200L);
    }

    /**
     * PhotoDialogListener callbacks
     *
     */
    @Override
    public void onTakePhoto(Intent launchIntent) {
        // A fresh temp file is created and passed as a content URI in EXTRA_OUTPUT, so the camera
        // writes the full image there. The file is kept in mTmpSelectedPhotoFile for
        // onActivityResult. If the file cannot be created, an error dialog shows the exception
        // message and no camera starts.
        try {
            mTmpSelectedPhotoFile = IOUtils.createImageFile(getActivity());
            Uri photoURI = FileProvider.getUriForFile(getActivity(),
                    "co.dorsania.patientio.fileprovider",
                    mTmpSelectedPhotoFile);

            launchIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            startActivityForResult(launchIntent, REQUEST_CODE_TAKE_PHOTO);
        } catch (IOException e) {
            // Error occurred while creating the File
            if (getChildFragmentManager() != null) {
                ErrorDialogFragment f = ErrorDialogFragment.newInstance(e.getLocalizedMessage());
                f.show(getChildFragmentManager(), FRAGMENT_TAG_USER_INFO_ERROR);
            }
        }
    }

    @Override
    public void onChoosePhoto(Intent launchIntent) {
        startActivityForResult(launchIntent, REQUEST_CODE_CHOOSE_PHOTO);
    }

    @Override
    public void onTakeVideo(Intent launchIntent) {
        // not used for AccountInfoFragment
    }

    @Override
    public void onChooseVideo(Intent launchIntent) {
        // not used for AccountInfoFragment
    }

    @Override
    public void onDeletePhoto() {
        // Clears the file along with the status, so getSelectedPhotoFile returns null once a photo
        // is deleted.
        mPhotoStatus = PhotoStatus.DELETED;
        mSelectedPhotoFile = null;
        updatePhotoButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK change nothing, and a pending temp camera file stays
        // referenced.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                mPhotoStatus = PhotoStatus.ADDED;
                try {
                    // rotateFile may return a different file. If it throws, the unrotated temp
                    // file is used as is.
                    mSelectedPhotoFile = IOUtils.rotateFile(getActivity(), mTmpSelectedPhotoFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    mSelectedPhotoFile = mTmpSelectedPhotoFile;
                }

                // The temp reference is cleared only after a successful capture.
                mTmpSelectedPhotoFile = null;
            } else if (requestCode == REQUEST_CODE_CHOOSE_PHOTO) {
                // The gallery URI is resolved to a file path. An empty path leaves the status and
                // the file unchanged.
                String path = PathUtils.getPath(getActivity(), data.getData());
                if (!TextUtils.isEmpty(path)) {
                    mPhotoStatus = PhotoStatus.ADDED;
                    try {
                        mSelectedPhotoFile = IOUtils.rotateFile(getActivity(), path);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mSelectedPhotoFile = new File(path);
                    }
                }
            }
            // The button refreshes after any OK result, even when the gallery path could not be
            // resolved.
            updatePhotoButton();
        }
    }

    /**
     * grantResults follows the request order: index 0 is storage and index 1 is camera. The dialog
     * opens only when both are granted; every other outcome shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // The result arrays are empty when the request is cancelled
        if (requestCode == PERMISSIONS_REQUEST_STORAGE_AND_CAMERA && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            showPhotoDialog();
        } else {
            Toast.makeText(getActivity(), R.string.S_Storage_Or_Camera_Disabled, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Serialized into saved state, so adding or renaming constants affects restoring an older
     * saved bundle.
     */
    public enum PhotoStatus {
        DEFAULT, ADDED, DELETED
    }
}
