/*
 * Turns a map of task schedules, a patient, a sponsor and a messaging flag into a flat
 * RecyclerView list for a care plan screen. The list holds sorted section headers, each followed
 * by its sorted task rows, an "add task" row under the section whose name matches the S_My_Plan
 * string, and an optional contact button bar at the end. Each setter stores its input and calls
 * buildRowSet, which rebuilds the whole row list from all current inputs and notifies the adapter,
 * so the setters can be called in any order. getItemViewType maps each row object's class to a
 * view type, onCreateViewHolder inflates a layout for that type, and onBindViewHolder fills it,
 * sending clicks to the two listener interfaces or starting intents.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.InboxActivity;
import co.dorsania.patientio.adapters.viewholders.RowCareCenterAboutUsButtonsViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowHeaderViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTaskWithIconViewHolder;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.MessagingParty;
import co.dorsania.patientio.sdk.model.Organization;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.TaskSchedule;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.util.IntentUtils;
import co.dorsania.patientio.util.MessagingPartyUtils;
import co.dorsania.patientio.util.TaskUiUtils;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ManageCarePlanAdapter extends BrandableAdapter {
    /**
     * View type codes returned by getItemViewType; a row that matches none of them gets -1 and
     * falls to the default case in onCreateViewHolder.
     */
    private final static int ROW_TYPE_HEADER = 0;
    private final static int ROW_TYPE_TASK = 1;
    private final static int ROW_TYPE_ADD_TASK = 2;
    private final static int ROW_TYPE_BTN_BAR = 3;

    private IOnTaskScheduleClickedListener mClickTaskListener;
    private IOnAddTaskScheduleClickedListener mAddTaskListener;

    /**
     * Section name mapped to its schedules, kept exactly as passed in so getTaskSchedules can
     * return it.
     */
    private HashMap<String, List<TaskSchedule>> mTaskSchedules;
    private User mPatient;
    private boolean mMessagingEnabled = false;
    private Sponsor mSponsor;
    /**
     * Flattened rows in display order, which binding reads by position; buildRowSet replaces the
     * whole list rather than changing it in place.
     */
    private ArrayList<Data> mRowSet = new ArrayList<>();
    private Context mContext;

    public ManageCarePlanAdapter(Context context, IOnTaskScheduleClickedListener listener,
                                 IOnAddTaskScheduleClickedListener addListener, String poweredByText) {
        super(context, poweredByText);
        mContext = context;
        mClickTaskListener = listener;
        mAddTaskListener = addListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder temp = null;
        switch (i) {
            case ROW_TYPE_HEADER:
                View temp0 = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_view_row_section_header, viewGroup, false);
                temp = new RowHeaderViewHolder(temp0);
                break;
            case ROW_TYPE_TASK:
                View temp1 = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_task_with_icon, viewGroup, false);
                temp = new RowTaskWithIconViewHolder(temp1);
                break;
            // The add row reuses the task row layout and holder; binding only changes its text,
            // note and icon.
            case ROW_TYPE_ADD_TASK:
                View temp2 = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_task_with_icon, viewGroup, false);
                temp = new RowTaskWithIconViewHolder(temp2);
                break;
            case ROW_TYPE_BTN_BAR:
                View temp3 = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_about_us_contact_buttons, viewGroup, false);
                temp = new RowCareCenterAboutUsButtonsViewHolder(temp3);
                break;
            // Reached for -1, meaning a DataTaskSchedule whose schedule is null or any other Data
            // subclass; an empty View is used, and onBindViewHolder has no case for it, so it
            // stays blank.
            default:
                temp = new RecyclerView.ViewHolder(new View(mContext)) {
                };
                break;
        }
        return temp;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DataHeader dataHeader;
        DataTaskSchedule dataTaskSchedule;
        DataAdd dataAdd;
        DataBtnBar dataBtnBar;
        // The type is recomputed from the row so each cast below matches the instanceof check made
        // in getItemViewType.
        final int type = getItemViewType(i);
        switch (type) {
            case ROW_TYPE_HEADER: {
                dataHeader = (DataHeader) mRowSet.get(i);
                RowHeaderViewHolder temp = (RowHeaderViewHolder) viewHolder;
                temp.mTextView.setText(dataHeader.getHeaderText());
                break;
            }
            case ROW_TYPE_TASK: {
                dataTaskSchedule = (DataTaskSchedule) mRowSet.get(i);
                RowTaskWithIconViewHolder temp = (RowTaskWithIconViewHolder) viewHolder;

                temp.mTextOne.setText(TaskUiUtils.getTaskRowString(dataTaskSchedule.getTaskSchedule().getAssignedTask(), 0));
                temp.setNote(dataTaskSchedule.getTaskSchedule().getNote());

                Picasso.with(mContext).load(R.drawable.ic_action_next_item).into(temp.mIcon);

                // The branding color is read on every bind, so the notifyDataSetChanged in
                // onBranding is enough to recolor the icons; SRC_ATOP keeps the icon's shape and
                // replaces its color.
                temp.mIcon.setColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_ATOP);

                // The lambda captures this row's data at bind time; the editable flag was fixed in
                // buildRowSet from the section name.
                temp.mRowC.setOnClickListener(view -> mClickTaskListener.onTaskScheduleClick(dataTaskSchedule.getTaskSchedule(),
                        dataTaskSchedule.isPatientEditable()));
                break;
            }
            case ROW_TYPE_ADD_TASK: {
                dataAdd = (DataAdd) mRowSet.get(i);
                RowTaskWithIconViewHolder temp = (RowTaskWithIconViewHolder) viewHolder;

                temp.mTextOne.setText(dataAdd.getText());
                temp.setNote(null);

                Picasso.with(mContext).load(R.drawable.ico_plus).into(temp.mIcon);

                temp.mIcon.setColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_ATOP);

                temp.mRowC.setOnClickListener(view -> mAddTaskListener.onAddTaskScheduleClick());
                break;
            }
            case ROW_TYPE_BTN_BAR: {
                dataBtnBar = (DataBtnBar) mRowSet.get(i);
                RowCareCenterAboutUsButtonsViewHolder temp = (RowCareCenterAboutUsButtonsViewHolder) viewHolder;

                // Each card sets both its visibility and its listener, or clears the listener, so
                // a recycled holder never keeps a click handler from an earlier bind.
                if (dataBtnBar.isShowMessageBtn()) {
                    temp.mMessageCard.setVisibility(View.VISIBLE);
                    temp.mMessageCard.setOnClickListener(view -> {
                        // The organization is looked up again from the current mSponsor and
                        // mPatient when the card is clicked; the messaging party stored in
                        // DataBtnBar is not read here.
                        Intent intent = InboxActivity.generateMessagesIntent(mContext,
                                MessagingPartyUtils.getMessagingPartyForUser(mPatient),
                                MessagingPartyUtils.getMessagingPartyForOrganization(mSponsor.getOrganization(mPatient.getOrganizationId())));
                        mContext.startActivity(intent);
                    });
                } else {
                    temp.mMessageCard.setVisibility(View.GONE);
                    temp.mMessageCard.setOnClickListener(null);
                }
                if (dataBtnBar.isShowCallBtn()) {
                    temp.mCallCard.setVisibility(View.VISIBLE);
                    temp.mCallCard.setOnClickListener(view -> {
                        // The call intent is started only if intentIsOk passes; otherwise a toast
                        // is shown.
                        Intent intent = IntentUtils.createCallIntent(dataBtnBar.getPhoneNumber());
                        if (IntentUtils.intentIsOk(mContext, intent)) {
                            mContext.startActivity(intent);
                        } else {
                            IntentUtils.showInvalidIntentToast(mContext);
                        }
                    });
                } else {
                    temp.mCallCard.setVisibility(View.GONE);
                    temp.mCallCard.setOnClickListener(null);
                }
                // The email card shows only when the message card is hidden and an address exists.
                // Because buildRowSet adds the bar only when call or message is on, email appears
                // only beside a call card; for example, messaging off, no phone and an email set
                // gives no bar at all.
                if (!dataBtnBar.isShowMessageBtn() && !TextUtils.isEmpty(dataBtnBar.getEmailAddr())) {
                    temp.mEmailCard.setVisibility(View.VISIBLE);
                    temp.mEmailCard.setOnClickListener(view -> {
                        Intent emailIntent = IntentUtils.createEmailIntent(dataBtnBar.getEmailAddr(), mContext.getString(R.string.applicationName));
                        if (IntentUtils.intentIsOk(mContext, emailIntent)) {
                            mContext.startActivity(emailIntent);
                        } else {
                            IntentUtils.showInvalidIntentToast(mContext);
                        }
                    });
                } else {
                    temp.mEmailCard.setVisibility(View.GONE);
                    temp.mEmailCard.setOnClickListener(null);
                }

                temp.mContactTv.setVisibility(View.VISIBLE);
                temp.mContactTv.setText(mContext.getString(R.string.S_Manage_Plan_Hint));

                temp.mCallTv.setTextColor(getBrandingColor());
                temp.mMessageTv.setTextColor(getBrandingColor());
                temp.mEmailTv.setTextColor(getBrandingColor());
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        final Object rowData = mRowSet.get(position);
        // Checks run in order; a DataTaskSchedule needs a non-null schedule to count as a task
        // row, otherwise it falls through to -1.
        return rowData instanceof DataHeader ? ROW_TYPE_HEADER
                : rowData instanceof DataTaskSchedule && ((DataTaskSchedule) rowData).getTaskSchedule() != null ? ROW_TYPE_TASK
                : rowData instanceof DataAdd ? ROW_TYPE_ADD_TASK
                : rowData instanceof DataBtnBar ? ROW_TYPE_BTN_BAR
                : -1;
    }

    @Override
    public long getItemId(int position) {
        // Data and its subclasses here do not override hashCode, so the id is identity-based and
        // changes whenever buildRowSet creates new row objects.
        return mRowSet.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return mRowSet.size();
    }

    @Override
    public void onBranding(Branding branding) {
        // The branding argument is not read; rebinding every row makes the bind code read
        // getBrandingColor again.
        notifyDataSetChanged();
    }

    /**
     * This setter and the next three each trigger a full rebuild, so setting all four inputs
     * rebuilds four times.
     */
    public void setTaskSchedules(HashMap<String, List<TaskSchedule>> taskSchedules) {
        mTaskSchedules = taskSchedules;
        buildRowSet();
    }

    public HashMap<String, List<TaskSchedule>> getTaskSchedules() {
        return mTaskSchedules;
    }

    public void setPatient(User patient) {
        mPatient = patient;
        buildRowSet();
    }

    public void setMessagingEnabled(boolean messagingEnabled) {
        mMessagingEnabled = messagingEnabled;
        buildRowSet();
    }

    @Override
    public void setSponsor(Sponsor sponsor) {
        mSponsor = sponsor;
        buildRowSet();
    }

    /**
     * Returns null unless the patient and sponsor are set and the patient's organization id is
     * non-empty.
     */
    private Organization getOrganization() {
        Organization o = null;
        if (mPatient != null && mSponsor != null && !TextUtils.isEmpty(mPatient.getOrganizationId())) {
            o = mSponsor.getOrganization(mPatient.getOrganizationId());
        }

        return o;
    }

    private void buildRowSet() {
        // A local map despite the m prefix; it holds section name to wrapped, filtered rows.
        final HashMap<String, List<DataTaskSchedule>> mSectionRows = new HashMap<>();
        final ArrayList<Data> rowSet = new ArrayList<>();

        // build row set
        if (mTaskSchedules != null) {
            for (String sectionName : mTaskSchedules.keySet()) {
                for (TaskSchedule taskSchedule : mTaskSchedules.get(sectionName)) {

                    // Schedules without an assigned task are skipped. A section whose schedules
                    // all lack one still gets a header below, because headers come from the keys
                    // of mTaskSchedules and not from this map.
                    if (taskSchedule.getAssignedTask() != null) {

                        // add section if not there
                        if (!mSectionRows.containsKey(sectionName)) {
                            mSectionRows.put(sectionName, new ArrayList<>());
                        }

                        // Only rows in the section whose name equals the localized S_My_Plan
                        // string are marked patient-editable.
                        mSectionRows.get(sectionName).add(new DataTaskSchedule(taskSchedule,
                                sectionName.equals(mContext.getString(R.string.S_My_Plan))));
                    }
                }
            }

            // sort all rows
            for (List<DataTaskSchedule> dataTasks : mSectionRows.values()) {
                // Case-insensitive by name: "bath" and "Apple" sort as Apple, bath. Every assigned
                // task needs a non-null name here.
                Collections.sort(dataTasks, (m1, m2) ->
                        m1.getTaskSchedule().getAssignedTask().getName().toLowerCase().compareTo(m2.getTaskSchedule().getAssignedTask().getName().toLowerCase()));
            }


            // start row set
            final List<String> sortedKeys = new ArrayList<>();
            sortedKeys.addAll(mTaskSchedules.keySet());
            // Section names use plain String order, which is case-sensitive: "a" and "B" sort as
            // B, a.
            Collections.sort(sortedKeys);
            for (String sectionName : sortedKeys) {
                rowSet.add(new DataHeader(sectionName));

                // A section with no remaining rows still shows its header, with nothing under it.
                if (mSectionRows != null &&
                        mSectionRows.get(sectionName) != null &&
                        mSectionRows.get(sectionName).size() > 0) {
                    for (DataTaskSchedule dataTaskSchedule : mSectionRows.get(sectionName)) {
                        rowSet.add(dataTaskSchedule);
                    }
                }

                // The add row follows the My Plan tasks; if the map has no section with that name,
                // no add row is made.
                if (sectionName.equals(mContext.getString(R.string.S_My_Plan))) {
                    rowSet.add(new DataAdd(mContext.getString(R.string.S_Add_Task)));
                }
            }
        }

        // add button bar
        if (mSponsor != null && mPatient != null) {
            // Needs both sponsor and patient; getOrganization also needs a non-empty organization
            // id.
            final Organization organization = getOrganization();

            if (organization != null) {
                // Both flags start off and are turned on only by the checks below.
                DataBtnBar d = new DataBtnBar(false, false);

                // call btn
                if (!TextUtils.isEmpty(organization.getPhoneNumber())) {
                    d.setShowCallBtn(true);
                    d.setPhoneNumber(organization.getPhoneNumber());
                }

                // message btn
                if (mMessagingEnabled) {
                    d.setShowMessageBtn(true);
                    d.setMessagingParty(MessagingPartyUtils.getMessagingPartyForOrganization(organization));
                }

                // email btn
                if (!mMessagingEnabled && !TextUtils.isEmpty(organization.getEmailAddress())) {
                    d.setEmailAddr(organization.getEmailAddress());
                }

                // The bar goes last in the list and only when it has at least a call or a message
                // button.
                if (d.isShowCallBtn() || d.isShowMessageBtn()) {
                    rowSet.add(d);
                }
            }
        }

        // set and update
        mRowSet = rowSet;
        notifyDataSetChanged();
    }

    /**
     * Row data for the contact bar: which buttons to show plus the phone, email and messaging
     * party values.
     */
    class DataBtnBar extends Data {
        private boolean mShowMessageBtn = false;
        private boolean mShowCallBtn = false;
        private String mEmailAddr;
        private String mPhoneNumber;
        private MessagingParty mMessagingParty;

        public DataBtnBar(boolean showMessageBtn, boolean showCallBtn) {
            super();
            mShowMessageBtn = showMessageBtn;
            mShowCallBtn = showCallBtn;
        }

        public boolean isShowMessageBtn() {
            return mShowMessageBtn;
        }

        public void setShowMessageBtn(boolean messageBtn) {
            mShowMessageBtn = messageBtn;
        }

        public boolean isShowCallBtn() {
            return mShowCallBtn;
        }

        public void setShowCallBtn(boolean showCallBtn) {
            this.mShowCallBtn = showCallBtn;
        }

        public String getEmailAddr() {
            return mEmailAddr;
        }

        public void setEmailAddr(String emailAddr) {
            mEmailAddr = emailAddr;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
        }

        public MessagingParty getMessagingParty() {
            return mMessagingParty;
        }

        public void setMessagingParty(MessagingParty messagingParty) {
            mMessagingParty = messagingParty;
        }
    }

    /**
     * Row data for one task schedule, with the editable flag that is passed on to the click
     * listener.
     */
    class DataTaskSchedule extends Data {
        private TaskSchedule mTaskSchedule;
        private boolean mIsPatientEditable;

        public DataTaskSchedule(TaskSchedule taskSchedule, boolean isPatientEditable) {
            super();
            mTaskSchedule = taskSchedule;
            mIsPatientEditable = isPatientEditable;
        }

        public TaskSchedule getTaskSchedule() {
            return mTaskSchedule;
        }

        public void setTaskSchedule(TaskSchedule task) {
            this.mTaskSchedule = task;
        }

        public boolean isPatientEditable() {
            return mIsPatientEditable;
        }

        public void setIsPatientEditable(boolean isPatientEditable) {
            mIsPatientEditable = isPatientEditable;
        }
    }

    /**
     * Row data for the add row, holding only its label.
     */
    private class DataAdd extends Data {
        private String mText;

        private DataAdd(String text) {
            super();
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }

    /**
     * Row data for a section header, holding the section name.
     */
    private class DataHeader extends Data {
        private String mHeaderText;

        private DataHeader(String headerText) {
            super();
            mHeaderText = headerText;
        }

        public String getHeaderText() {
            return mHeaderText;
        }
    }

    /**
     * Common base for all row kinds so one list can hold them; the view type is chosen with
     * instanceof on the subclass.
     */
    private abstract class Data {
    }

    /**
     * Called when a task row is tapped, with that row's schedule and editable flag.
     */
    public interface IOnTaskScheduleClickedListener {
        void onTaskScheduleClick(TaskSchedule task, boolean isPatientEditable);
    }

    /**
     * Called when the add row is tapped.
     */
    public interface IOnAddTaskScheduleClickedListener {
        void onAddTaskScheduleClick();
    }
}
