/*
 * Turns a list of appointments into a flat list of RecyclerView rows: an upcoming section, then a
 * past section, each with a header and appointment rows separated by inset dividers, plus a
 * full-width divider between the two sections. setAppointments rebuilds mRowSet, which
 * getItemCount, getItemViewType and onBindViewHolder all read. The row type comes from the class
 * of each row object. Appointment rows show the date and time, take the branding color when they
 * are in the future, and open the edit screen when tapped; a branding change from the parent class
 * redraws every row.
 */
package co.dorsania.patientio.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.AppointmentAddEditActivity;
import co.dorsania.patientio.adapters.viewholders.DividerViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowCircleIconTwoLineViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowHeaderViewHolder;
import co.dorsania.patientio.sdk.model.Appointment;
import co.dorsania.patientio.sdk.model.Branding;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AppointmentAdapter extends BrandableAdapter {
    /**
     * View type codes returned by getItemViewType and turned into layouts by onCreateViewHolder.
     */
    private static final int ROW_TYPE_NODE = 0;
    private static final int ROW_TYPE_HEADER = 1;
    private static final int ROW_TYPE_DIV = 2;

    private List<Appointment> mAppointments;
    /**
     * Mixed row objects (DataHeader, DataDivider or DataNode) in display order. buildRowSet
     * replaces the whole list rather than editing it; it stays empty until setAppointments is
     * called.
     */
    private ArrayList<Object> mRowSet = new ArrayList<>();
    private Context mContext;
    private DateTimeFormatter mDateFormatter = DateTimeFormat.mediumDate();
    private DateTimeFormatter mTimeFormatter = DateTimeFormat.shortTime();
    private String mPatientId;

    public AppointmentAdapter(Context context, String patientId) {
        super(context, patientId);
        mContext = context;
        mPatientId = patientId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case ROW_TYPE_NODE:
                {
                    View v = LayoutInflater.from(parent.getContext())
                                           .inflate(R.layout.row_composite_circle_icon_two_line, parent, false);
                    viewHolder = new RowCircleIconTwoLineViewHolder(v);
                } break;
            case ROW_TYPE_HEADER:
                {
                    View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_view_row_section_header, parent, false);
                    viewHolder = new RowHeaderViewHolder(v);
                } break;
            case ROW_TYPE_DIV:
                {
                    View v = LayoutInflater.from(parent.getContext())
                                           .inflate(R.layout.list_view_row_divider, parent, false);
                    viewHolder = new DividerViewHolder(v);
                } break;
            // Any unknown view type falls back to the appointment-row layout.
            default:
                {
                    View v = LayoutInflater.from(parent.getContext())
                                           .inflate(R.layout.row_composite_circle_icon_two_line, parent, false);
                    viewHolder = new RowCircleIconTwoLineViewHolder(v);
                }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is derived from the same row object, so the casts below match the holder
        // that onCreateViewHolder built for it.
        int rowType = getItemViewType(position);

        switch (rowType) {
            case ROW_TYPE_NODE:
            {
                final DataNode data = (DataNode) mRowSet.get(position);
                final RowCircleIconTwoLineViewHolder vh = (RowCircleIconTwoLineViewHolder) holder;

                vh.mTextVh.mTextOne.setText(mDateFormatter.print(data.getAppointment().getDateTime()));
                vh.mTextVh.mTextTwo.setText(mTimeFormatter.print(data.getAppointment().getDateTime()));

                // Highlight upcoming appointments; bold the date if within the next week
                if (data.getAppointment().getDateTime()
                        .isAfter(LocalDateTime.now().plusHours(1))) {
                    // Branded means more than one hour ahead. With now at 10:00, an appointment at
                    // 10:30 today is grey and not bold. Bold applies to dates before today plus 8
                    // days: if today is the 1st, dates up to the 8th are bold and the 9th is
                    // normal.
                    vh.mIcon.setCircleBgColor(getBrandingColor());
                    if (data.getAppointment().getDateTime().toLocalDate().isBefore(LocalDate.now().plusDays(8))) {
                        // The typeface is set on every branch because holders are recycled, and a
                        // bold setting left by an earlier row would otherwise carry over.
                        vh.mTextVh.mTextOne.setTypeface(null, Typeface.BOLD);
                    } else {
                        vh.mTextVh.mTextOne.setTypeface(null, Typeface.NORMAL);
                    }
                } else {
                    vh.mIcon.setCircleBgColor(Color.GRAY);
                    vh.mTextVh.mTextOne.setTypeface(null, Typeface.NORMAL);
                }
                // White tint over the icon drawn on the colored circle, applied before Picasso
                // loads the image.
                vh.mIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                Picasso.with(mContext).load(R.drawable.ic_action_editor_insert_invitation).into(vh.mIcon);
                // The listener is replaced on every bind so that a recycled view opens the
                // appointment it now shows.
                vh.itemView.setOnClickListener(data.generateOnClick());
            } break;
            case ROW_TYPE_HEADER:
            {
                final DataHeader data = (DataHeader) mRowSet.get(position);
                final RowHeaderViewHolder vh = (RowHeaderViewHolder) holder;
                vh.mTextView.setText((String) data.getHeaderText());
            } break;
            case ROW_TYPE_DIV:
            {
                final DataDivider data = (DataDivider) mRowSet.get(position);
                final DividerViewHolder vh = (DividerViewHolder) holder;
                vh.insetDivider(mContext, data.isInset());
            } break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a header or a divider is treated as an appointment node.
        Object rowData = mRowSet.get(position);
        if (rowData instanceof DataHeader) {
            return ROW_TYPE_HEADER;
        } else if (rowData instanceof DataDivider) {
            return ROW_TYPE_DIV;
        } else {
            return ROW_TYPE_NODE;
        }
    }

    @Override
    public int getItemCount() {
        return mRowSet.size();
    }

    @Override
    public void onBranding(Branding branding) {
        // Redraws all rows so that getBrandingColor picks up the new branding.
        this.notifyDataSetChanged();
    }

    /**
     * A null list produces an empty row set. Any list, including an empty one, rebuilds the rows
     * and notifies the view.
     */
    public void setAppointments(List<Appointment> appointments) {
        mAppointments = appointments;

        buildRowSet();
    }

    private void buildRowSet() {
        ArrayList<Object> rowSet = new ArrayList<>();

        if (mAppointments != null) {
            ArrayList<Appointment> upcomingAppointments = new ArrayList<>();
            ArrayList<Appointment> pastAppointments = new ArrayList<>();
            // One snapshot of now classifies every appointment against the same instant. A null
            // entry is skipped, and an appointment exactly at now goes into neither list.
            LocalDateTime now = LocalDateTime.now();
            for (Appointment appt : mAppointments) {
                if (appt != null) {
                    if (appt.getDateTime().isBefore(now)) {
                        pastAppointments.add(appt);
                    } else if (appt.getDateTime().isAfter(now)) {
                        upcomingAppointments.add(appt);
                    }
                }
            }

            // Generate rows for upcoming appointments
            ArrayList<Object> upcomingRows = new ArrayList<>();
            // Upcoming appointments are sorted ascending, so the soonest comes first; past ones
            // are sorted descending below, so the most recent comes first.
            Collections.sort(upcomingAppointments, new AppointmentComparator(true));
            for (Appointment appt : upcomingAppointments) {
                // A divider goes only between nodes, never before the first. With three upcoming
                // appointments the section is header, node, div, node, div, node: six rows.
                if (upcomingRows.size() > 0) {
                    upcomingRows.add(new DataDivider(true));
                }
                upcomingRows.add(new DataNode(appt));
            }
            if (upcomingRows.size() > 0) {
                // The header is inserted at index 0 after the nodes are collected, so an empty
                // section gets no header.
                upcomingRows.add(0, new DataHeader(mContext.getResources().getString(R.string.S_Upcoming_Appointments)));
                rowSet.addAll(upcomingRows);
            }

            // Generate rows for past appointments
            ArrayList<Object> pastRows = new ArrayList<>();
            Collections.sort(pastAppointments, new AppointmentComparator(false));
            for (Appointment appt : pastAppointments) {
                if (pastRows.size() > 0) {
                    pastRows.add(new DataDivider(true));
                }
                pastRows.add(new DataNode(appt));
            }
            if (pastRows.size() > 0) {
                pastRows.add(0, new DataHeader(mContext.getResources().getString(R.string.S_Previous_Appointments)));
                // The full-width divider is added only when the upcoming section exists. It is
                // inserted at index 0 after the header, so it sits above the "previous" header.
                if (rowSet.size() > 0) {
                    pastRows.add(0, new DataDivider(false));
                }
                rowSet.addAll(pastRows);
            }
        }

        // The new list is swapped in whole before notifying, so the view never reads a half-built
        // set.
        mRowSet = rowSet;
        this.notifyDataSetChanged();
    }

    /**
     * Wraps one appointment. As an inner class it reaches the adapter's mContext and mPatientId
     * for the click action.
     */
    class DataNode {
        private Appointment mAppointment;

        private DataNode(Appointment appointment) {
            mAppointment = appointment;
        }

        public Appointment getAppointment() {
            return mAppointment;
        }

        public View.OnClickListener generateOnClick() {
            final DataNode myData = this;
            return (v -> {
                // Opens the add/edit screen for this row's appointment under the adapter's patient
                // id.
                Intent intent = AppointmentAddEditActivity.generateIntent(mContext, mPatientId, null, myData.getAppointment());
                mContext.startActivity(intent);
            });
        }
    }

    private class DataDivider {
        private boolean mInset;

        private DataDivider(boolean inset) {
            mInset = inset;
        }

        public boolean isInset() {
            return mInset;
        }
    }

    private class DataHeader {
        private String mHeaderText;

        private DataHeader(String headerText) {
            mHeaderText = headerText;
        }

        public String getHeaderText() {
            return mHeaderText;
        }
    }

    /**
     * Orders appointments by date-time; the flag reverses the sign to give descending order.
     */
    private class AppointmentComparator implements Comparator<Appointment> {
        private boolean mIsAccending;
        public AppointmentComparator(boolean isAccending) {
            mIsAccending = isAccending;
        }

        @Override
        public int compare(Appointment appointment, Appointment t1) {
            // When either appointment or either date-time is null, the pair compares as equal (0).
            // Collections.sort is stable, so such pairs keep their relative order.
            int result = -1;
            if (appointment != null && t1 != null && appointment.getDateTime() != null
                    && t1.getDateTime() != null) {
                if (appointment.getDateTime().equals(t1.getDateTime())) {
                    result = 0;
                } else if (appointment.getDateTime().isBefore(t1.getDateTime())) {
                    // Example: a at 9:00 and b at 10:00 gives -1 ascending (a first) and 1
                    // descending (b first).
                    result = mIsAccending ? -1 : 1;
                } else {
                    result = mIsAccending ? 1 : -1;
                }
            } else {
                result = 0;
            }
            return result;
        }
    }
}
