/*
 * Signup form step where the patient picks a clinic, a condition and a treatment from the
 * sponsor's lists, and may also pick the day of a last treatment. onCreateView resolves the
 * sponsor and patient from setters, then saved state, then arguments, then the patient's first
 * sponsor id. It builds the optional day list and calls syncDataToForm to fill the three dependent
 * spinners. Any clinic, condition or treatment selection runs syncFormToData, which maps spinner
 * positions back to ids on the patient through the same sorted, name-filtered lists and then
 * refills every spinner. Conditions appear only after a clinic is set, and treatments only after a
 * condition. The done button hands control to SignupActivity.onNextPressed.
 */
package co.dorsania.patientio.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.SignupActivity;
import co.dorsania.patientio.branding.TextViewBrander;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Appointment;
import co.dorsania.patientio.sdk.model.CarePlan;
import co.dorsania.patientio.sdk.model.Category;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.widget.PromptSpinner;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.DurationFieldType;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CarePlanInfoFragment extends FormFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Boolean argument key. The last-treatment-day spinner is filled only when this is true and
     * the sponsor's settings do not disable the appointments UI.
     */
    public static final String ARG_ALLOW_SET_FIRST_APPOINTMENT = "ARG_ALLOW_SET_FIRST_APPOINTMENT";

    @Bind(R.id.care_plan_info_clinic)
    PromptSpinner mOrganizationSpinner;

    @Bind(R.id.care_plan_info_condition)
    PromptSpinner mCategorySpinner;

    @Bind(R.id.care_plan_info_treatment)
    PromptSpinner mCarePlanSpinner;

    @Bind(R.id.care_plan_info_last_treatment_day)
    PromptSpinner mAppointmentsSpinner;

    @Bind(R.id.done_btn)
    TextView mDoneButton;

    /**
     * Source of the listed clinics, categories and care plans. It is also used to check whether a
     * stored care plan fits a newly chosen category.
     */
    private Sponsor mSponsor;

    /**
     * Patient edited in place. Every selection writes its organization, category, care plan or
     * appointment ids directly onto this object.
     */
    private User mPatient;

    /**
     * Labels for the day spinner, one per entry of mAppointments at the same index.
     */
    private ArrayList<String> mAppointmentDisplayStrings;

    /**
     * Eight entries. Indices 0 to 6 are appointments dated today back to six days ago, and index 7
     * is null for the over-a-week-ago choice.
     */
    private List<Appointment> mAppointments;

    private boolean mAllowSetFirstAppointment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_care_plan_info, container, false);

        ButterKnife.bind(this, v);

        TextViewBrander brander = new TextViewBrander("PATIENT");
        brander.setBackgroundColor("PRIMARY");
        brander.setBackgroundCornerRadius(getResources().getDimensionPixelSize(R.dimen.cornerRadius));
        brander.setBackgroundTouchAlpha(0.6F);
        brander.brandView(mDoneButton);

        // Saved state, then arguments, only fill fields that are still null. A sponsor or patient
        // passed through the setters before the view is created therefore takes precedence.
        if (savedInstanceState != null) {
            if ((mSponsor == null) && savedInstanceState.containsKey("STATE_TAG_SPONSOR")) {
                mSponsor = savedInstanceState.getParcelable("STATE_TAG_SPONSOR");
            }
            if ((mPatient == null) && savedInstanceState.containsKey("STATE_TAG_PATIENT")) {
                mPatient = savedInstanceState.getParcelable("STATE_TAG_PATIENT");
            }
        }

        if (getArguments() != null) {
            if ((mSponsor == null) && getArguments().containsKey("ARG_SPONSOR")) {
                mSponsor = getArguments().getParcelable("ARG_SPONSOR");
            }
            if ((mPatient == null) && getArguments().containsKey("ARG_PATIENT")) {
                mPatient = getArguments().getParcelable("ARG_PATIENT");
            }
            mAllowSetFirstAppointment = getArguments().getBoolean(ARG_ALLOW_SET_FIRST_APPOINTMENT);
        }

        // Last fallback for the sponsor: the patient's first sponsor id is looked up in Core, and
        // its last value is used, or null when there is none.
        if ((mPatient != null) && (mSponsor == null) && (mPatient.getSponsorIds() != null)
                && (mPatient.getSponsorIds().size() > 0)) {
            mSponsor = Core.data().getSponsor(mPatient.getSponsorIds().get(0)).getLastValue().orNull();
        }

        // set up appointments if sponsor allows appointments and flag this fragment as one that can set an appointment (if the signup activity declares so)
        if (mAllowSetFirstAppointment && (mSponsor != null) && (mSponsor.getSponsorSettings() != null) &&
                !mSponsor.getSponsorSettings().getDisableAppointmentsUI()) {
            mAppointments = new ArrayList<>();
            mAppointmentDisplayStrings = new ArrayList<>();
            
            // Starts at the current local date and time. Each loop pass moves it back one day, so
            // entry i is dated i days ago.
            LocalDateTime localDateTime = new LocalDateTime();
            // Medium date style with no time part, in the device locale. It is used only for the
            // labels of entries 2 to 6.
            DateTimeFormatter fmt = DateTimeFormat.forStyle("M-").withLocale(Locale.getDefault());

            Appointment currentAppointment = null;
            if (mPatient.getAppointments() != null && mPatient.getAppointments().size() > 0) {
                currentAppointment = mPatient.getAppointments().get(0);
            }

            // An empty but non-null appointment list preselects index 7, over a week ago.
            // Otherwise the index stays -1 until a stored appointment matches one of the seven
            // days.
            int currentIndex = -1;
            if (mPatient.getAppointments() != null && mPatient.getAppointments().size() == 0) {
                currentIndex = 7;
            }
            for (int i = 0;i < 8;i++) {
                if (i < 7) {
                    Appointment appointment = new Appointment();
                    appointment.setDateTime(localDateTime);
                    mAppointments.add(appointment);
                }
                else {
                    mAppointments.add(null);
                }
                if (i == 0) {
                    mAppointmentDisplayStrings.add(getString(R.string.S_Today));
                }
                else if (i == 1) {
                    mAppointmentDisplayStrings.add(getString(R.string.S_Yesterday));
                }
                else if (i == 7) {
                    mAppointmentDisplayStrings.add(getString(R.string.S_Over_a_week_ago));
                }
                else {
                    mAppointmentDisplayStrings.add(fmt.print(localDateTime));
                }
                // Compares calendar date only and ignores the time. For example, a stored
                // appointment from two days ago gives currentIndex 2.
                if (currentIndex == -1 && currentAppointment != null && localDateTime.getDayOfYear() == currentAppointment.getDateTime().getDayOfYear()
                        && localDateTime.getMonthOfYear() == currentAppointment.getDateTime().getMonthOfYear()
                        && localDateTime.getYear() == currentAppointment.getDateTime().getYear()) {
                    currentIndex = i;
                }
                localDateTime = localDateTime.withFieldAdded(DurationFieldType.days(), -1);
            }
            // A stored appointment older than six days matches no entry, so the list is set to
            // null here.
            if (currentIndex == -1 && currentAppointment != null) {
                mPatient.setAppointments(null);
            }
            // A null list, whether null from the start or cleared just above, gets today's
            // appointment (index 0) as its single entry.
            if ((mPatient.getAppointments() == null)) {
                ArrayList<Appointment> appts = new ArrayList<>();
                appts.add(mAppointments.get(0));
                mPatient.setAppointments(appts);
            }
            ArrayAdapter<String> appointmentsAdapter = new ArrayAdapter<>(
                    new ContextThemeWrapper(getActivity(), R.style.AppTheme), R.layout.spinner_item_layout);
            appointmentsAdapter.addAll(mAppointmentDisplayStrings);

            mAppointmentsSpinner.setAdapter(appointmentsAdapter);
            mAppointmentsSpinner.setSelection(currentIndex);
        }

        // Needs mPatient and the bound spinners. It fills the clinic, condition and treatment
        // spinners before the listeners below are attached.
        syncDataToForm();

        // Requires the host activity to be a SignupActivity for this cast to succeed.
        mDoneButton.setOnClickListener(view -> ((SignupActivity) getActivity()).onNextPressed());

        mOrganizationSpinner.setOnItemSelectedListener(this);
        mCategorySpinner.setOnItemSelectedListener(this);
        mCarePlanSpinner.setOnItemSelectedListener(this);
        // Day choices do not go through syncFormToData. Positions 0 to 6 store that single
        // appointment, and position 7 stores an empty list, which onCreateView reads as over a
        // week ago next time.
        mAppointmentsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selection, long l) {
                if (selection < 7) {
                    ArrayList<Appointment> appts = new ArrayList<>();
                    appts.add(mAppointments.get(selection));
                    mPatient.setAppointments(appts);
                }
                else
                {
                    mPatient.setAppointments(new ArrayList<>());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        return v;
    }

    public Sponsor getSponsor() {
        return mSponsor;
    }

    /**
     * Only stores the field. The spinners change only on the next onCreateView or refill.
     */
    public void setSponsor(Sponsor sponsor) {
        mSponsor = sponsor;
    }

    public User getPatient() {
        return mPatient;
    }

    public void setPatient(User patient) {
        mPatient = patient;
    }

    /**
     * Rebuilds all three adapters from the sorted lists, skipping null or unnamed entries. It
     * selects the position whose id matches the patient's, and with no match the selection is -1.
     * It returns early once the fragment has no activity.
     */
    private void syncDataToForm() {
        if (getActivity() == null) {
            return;
        }

        int selectedIndex;

        selectedIndex = -1;
        ArrayAdapter<String> clinicsAdapter = new ArrayAdapter<>(
                new ContextThemeWrapper(getActivity(), R.style.AppTheme), R.layout.spinner_item_layout);

        List<Organization> orgs = getSortedOrgs();
        for (Organization o : orgs) {
            // Entries with no name are skipped here and in syncFormToData, so adapter positions
            // match that filtered list.
            if (o == null || TextUtils.isEmpty(o.getName())) {
                continue;
            }

            clinicsAdapter.add(o.getName());

            // The position is the adapter count after adding, so only named entries are counted.
            // For example, sorted entries [unnamed, "A", "B"] with a match on "B" give index 1.
            if ((mPatient.getOrganizationId() != null) && mPatient.getOrganizationId().equals(o.getOrganizationId())) {
                selectedIndex = clinicsAdapter.getCount() - 1;
            }
        }
        // with no clinics, disable the spinner and show a placeholder entry
        if (clinicsAdapter.getCount() == 0) {
            mOrganizationSpinner.setEnabled(false);
            clinicsAdapter.add("PLACEHOLDER");
        }
        else {
            mOrganizationSpinner.setEnabled(true);
        }
        // The listener is detached while the adapter and selection are replaced, so these
        // programmatic changes are not routed back into syncFormToData while the adapter is
        // swapped.
        mOrganizationSpinner.setOnItemSelectedListener(null);
        mOrganizationSpinner.setAdapter(clinicsAdapter);
        mOrganizationSpinner.setSelection(selectedIndex, false);
        mOrganizationSpinner.setOnItemSelectedListener(this);

        selectedIndex = -1;
        ArrayAdapter<String> conditionsAdapter = new ArrayAdapter<>(
                new ContextThemeWrapper(getActivity(), R.style.AppTheme), R.layout.spinner_item_layout);

        List<Category> categories = getSortedCategories();
        for (Category c : categories) {
            if (c == null || TextUtils.isEmpty(c.getName())) {
                continue;
            }

            conditionsAdapter.add(c.getName());

            if ((mPatient.getFirstCategoryId() != null) && mPatient.getFirstCategoryId().equals(c.getCategoryId())) {
                selectedIndex = conditionsAdapter.getCount() - 1;
            }
        }
        // with no conditions, disable the spinner and show a placeholder entry
        if (conditionsAdapter.getCount() == 0) {
            mCategorySpinner.setEnabled(false);
            conditionsAdapter.add("PLACEHOLDER");
        }
        else {
            mCategorySpinner.setEnabled(true);
        }
        mCategorySpinner.setOnItemSelectedListener(null);
        mCategorySpinner.setAdapter(conditionsAdapter);
        mCategorySpinner.setSelection(selectedIndex, false);
        mCategorySpinner.setOnItemSelectedListener(this);

        // Treatments are built only when the patient has a clinic and a first category. They are
        // also narrowed by the condition spinner's position; see getSortedCarePlans.
        selectedIndex = -1;
        ArrayAdapter<String> treatmentsAdapter = new ArrayAdapter<>(
                new ContextThemeWrapper(getActivity(), R.style.AppTheme), R.layout.spinner_item_layout);

        List<CarePlan> carePlans = getSortedCarePlans();
        for (CarePlan carePlan : carePlans) {
            if (carePlan == null || TextUtils.isEmpty(carePlan.getName())) {
                continue;
            }

            treatmentsAdapter.add(carePlan.getName());

            if ((mPatient.getFirstCarePlanId() != null) && mPatient.getFirstCarePlanId().equals(carePlan.getCarePlanId())) {
                selectedIndex = treatmentsAdapter.getCount() - 1;
            }
        }

        if (treatmentsAdapter.getCount() == 0) {
            mCarePlanSpinner.setEnabled(false);
            treatmentsAdapter.add("PLACEHOLDER");
        }
        else {
            mCarePlanSpinner.setEnabled(true);
        }
        mCarePlanSpinner.setOnItemSelectedListener(null);
        mCarePlanSpinner.setAdapter(treatmentsAdapter);
        mCarePlanSpinner.setSelection(selectedIndex, false);
        mCarePlanSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Reads the spinner positions back into ids in the order clinic, condition, treatment, since
     * each later list depends on the earlier choice. It then refills all spinners from the updated
     * patient.
     */
    private void syncFormToData() {
        // With no clinic chosen, the clinic and everything that depends on it is cleared. The
        // placeholder entry sits at position 0 of an empty filtered list, so it fails the size
        // check below and leaves the stored id unchanged.
        if (mOrganizationSpinner.getSelectedItemPosition() < 0) {
            mPatient.setOrganizationId(null);
            mPatient.setCategoryIds(null);
            mPatient.setCarePlanIds(null);
        }
        else {
            // Uses the same filter as syncDataToForm, so spinner position i maps to the i-th named
            // organization.
            final List<Organization> sortedOrgs = Stream.of(getSortedOrgs()).filter(org -> org != null && !TextUtils.isEmpty(org.getName())).collect(Collectors.toList());
            if (mOrganizationSpinner.getSelectedItemPosition() < sortedOrgs.size()) {
                Organization o = sortedOrgs.get(mOrganizationSpinner.getSelectedItemPosition());
                mPatient.setOrganizationId(o.getOrganizationId());
            }
        }

        boolean categoryChanged = false;
        if (mCategorySpinner.getSelectedItemPosition() < 0) {
            mPatient.setCategoryIds(null);
            mPatient.setCarePlanIds(null);
        }
        else {
            final List<Category> sortedCategories = Stream.of(getSortedCategories()).filter(cat -> cat != null && !TextUtils.isEmpty(cat.getName())).collect(Collectors.toList());
            if (mCategorySpinner.getSelectedItemPosition() < sortedCategories.size()) {
                Category c = sortedCategories.get(mCategorySpinner.getSelectedItemPosition());
                ArrayList<String> categoryIds = new ArrayList<String>();
                categoryIds.add(c.getCategoryId());
                // Compared before the new list is stored, so this is true exactly when the chosen
                // category differs from the patient's previous first category.
                categoryChanged = !c.getCategoryId().equals(mPatient.getFirstCategoryId());
                mPatient.setCategoryIds(categoryIds);

                //If the care plan is not for the category selected, reset the care plan
                if (   mPatient.getFirstCarePlanId() != null
                    && mSponsor.getCarePlan(mPatient.getFirstCarePlanId()).getCategories() != null
                    && !mSponsor.getCarePlan(mPatient.getFirstCarePlanId()).getCategories().contains(c))
                {
                    mPatient.setCarePlanIds(null);
                }
            }
        }

        if (mCarePlanSpinner.getSelectedItemPosition() < 0) {
            mPatient.setCarePlanIds(null);
        }
        else {
            final List<CarePlan> sortedCarePlans = Stream.of(getSortedCarePlans()).filter(plan -> plan != null && !TextUtils.isEmpty(plan.getName())).collect(Collectors.toList());
            // After a condition change the shown treatment list belongs to the old condition, so
            // its position is not applied.
            if (!categoryChanged && mCarePlanSpinner.getSelectedItemPosition() < sortedCarePlans.size()) {
                for (int i = 0; i < sortedCarePlans.size(); i++) {
                    CarePlan plan = sortedCarePlans.get(i);
                    if (i == mCarePlanSpinner.getSelectedItemPosition()) {
                        ArrayList<String> carePlanIds = new ArrayList<>();
                        carePlanIds.add(plan.getCarePlanId());
                        mPatient.setCarePlanIds(carePlanIds);
                        break;
                    }
                }
            }
        }

        // Refills the spinners so the condition and treatment lists reflect a new clinic or
        // condition. After a condition change, this is what shows that condition's treatments.
        syncDataToForm();
    }

    /**
     * Copies the sponsor's organizations and sorts them by name, ignoring case. Null or unnamed
     * entries compare as smaller than named ones. It returns an empty list when there is no
     * sponsor or no organization.
     */
    private List<Organization> getSortedOrgs() {
        List<Organization> list;
        if ((mSponsor != null) && (mSponsor.getOrganizations() != null) && (mSponsor.getOrganizations().size() > 0)) {
            list = new ArrayList<>(mSponsor.getOrganizations());
            Collections.sort(list, (organization, t1) -> {
                if (organization == null || TextUtils.isEmpty(organization.getName())) {
                    return -1;
                }
                else if ((t1 == null) || TextUtils.isEmpty(t1.getName())) {
                    return 1;
                }
                return organization.getName().compareToIgnoreCase(t1.getName());
            });
        }
        else {
            list = new ArrayList<>();
        }

        return list;
    }


    private List<Category> getSortedCategories() {
        List<Category> list;
        // Categories are only listed after a clinic is chosen. With a null sponsor the list is
        // empty.
        if ((mPatient.getOrganizationId() != null) && (mSponsor != null) && (mSponsor.getCategories() != null)) {
            // Sorted the same way as getSortedOrgs. Every sponsor category is listed, not only
            // those tied to the chosen clinic.
            list = new ArrayList<>(mSponsor.getCategories());
            Collections.sort(list, (category, t1) -> {
                if ((category == null) || TextUtils.isEmpty(category.getName())) {
                    return -1;
                }
                else if ((t1 == null) || TextUtils.isEmpty(t1.getName())) {
                    return 1;
                }

                return category.getName().compareToIgnoreCase(t1.getName());
            });
        }
        else {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Lists nothing until the patient has both a clinic and a first category. The rest is sorted
     * by name like the other lists.
     */
    private List<CarePlan> getSortedCarePlans() {
        List<CarePlan> list;
        if (mPatient.getOrganizationId() != null && mPatient.getFirstCategoryId() != null && mSponsor != null && mSponsor.getCarePlans() != null) {
            List<CarePlan> carePlans = new ArrayList<>(mSponsor.getCarePlans());
            Collections.sort(carePlans, (carePlan, t1) -> {
                if ((carePlan == null) || TextUtils.isEmpty(carePlan.getName())) {
                    return -1;
                }
                else if ((t1 == null) || TextUtils.isEmpty(t1.getName())) {
                    return 1;
                }

                return carePlan.getName().compareToIgnoreCase(t1.getName());
            });

            // filter based on selected category
            if ((mCategorySpinner.getSelectedItemPosition() >= 0 && mCategorySpinner.getSelectedItemPosition() < getSortedCategories().size())) {
                list = Stream.of(carePlans).filter(carePlan -> {
                    return carePlanContainsCategory(carePlan, getSortedCategories().get(mCategorySpinner.getSelectedItemPosition()));
                }).collect(Collectors.toList());
            }
            else {
                list = carePlans;
            }
        }
        else {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * Matches on category id, so a separate Category object with the same id counts. A care plan
     * whose category list is null never matches.
     */
    private boolean carePlanContainsCategory(CarePlan carePlan, Category category) {
        return (carePlan.getCategories() != null) && Stream.of(carePlan.getCategories()).anyMatch(c -> c.getCategoryId().equals(category.getCategoryId()));
    }

    @Override
    protected void doSubmitForm() {
        onFormSubmit();
    }

    @Override
    public String validateForm() {
        String msg = null;
        if (mPatient.getOrganizationId() == null) {
            msg = getString(R.string.S_Please_select_a_clinic);
        }
        return msg;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        syncFormToData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
