/*
 * Presents a list-based form for adding or editing one care-plan task's schedule: an optional
 * target, notes, a repeat period and, for daily or weekly periods, the days it runs. The host sets
 * the patient id, the task and optionally an existing schedule before the view is created, because
 * onCreateView reads them to pick the buttons and buildAdapterRows reads them to prefill rows.
 * Rows are built only when the adapter reports its subscriptions completed, and each spinner
 * change re-runs updateRows against the shared mCurrentPeriod. On validation or pause the rows are
 * read back into a fresh TaskScheduleBindingModel, exposed by getTaskScheduleBindingModel. A
 * confirmed delete is passed to the parent listener found in onAttach.
 */
package co.dorsania.patientio.fragment.managecareplan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import co.dorsania.patientio.R;
import co.dorsania.patientio.adapters.StandardListViewAdapter;
import co.dorsania.patientio.branding.ui.BrandingButton;
import co.dorsania.patientio.fragment.FormFragment;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TaskSchedule;
import co.dorsania.patientio.sdk.model.UntilCompleteTaskRepetition;
import co.dorsania.patientio.sdk.model.UntilCompleteTaskScheduleItem;
import co.dorsania.patientio.sdk.model.WeeklyTaskScheduleItem;
import co.dorsania.patientio.sdk.server.model.TaskScheduleBindingModel;
import co.dorsania.patientio.util.ListenerUtils;
import co.dorsania.patientio.util.StringUtils;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.ListViewRowData;
import co.dorsania.patientio.widget.ListViewRowEditText;
import co.dorsania.patientio.widget.ListViewRowSpinner;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own adapter for spinner selections and for the end of its subscriptions, which is
 * when the rows can first be built.
 */
public class ManageCarePlanScheduleTaskFragment extends FormFragment
        implements StandardListViewAdapter.ISpinnerItemSelectedListener, StandardListViewAdapter.IOnSubscriptionsCompletedListener
{
    /**
     * Tags tell rows apart in mRows; ROW_TAG_SCHEDULE_DAY is shared by every day row, and each day
     * row keeps its weekday in its tag data.
     */
    private static final int ROW_TAG_TARGET                 = 0;
    private static final int ROW_TAG_NOTES                  = 1;
    private static final int ROW_TAG_SCHEDULE               = 2;
    private static final int ROW_TAG_SCHEDULE_DAY           = 3;
    private       String                  mPatientId;
    /**
     * Null means a new schedule is being created; when set, the buttons become Update and Delete
     * and the rows are prefilled from it.
     */
    private       TaskSchedule            mTaskSchedule;
    /**
     * Null until updateTaskScheduleBindingModel first runs; each run replaces it with a new
     * object.
     */
    private       TaskScheduleBindingModel mTaskScheduleBindingModel;
    private       Task                    mTask;
    private       StandardListViewAdapter mAdapter;
    /**
     * Decides which rows are visible and which schedule items the binding model gets; starts at
     * EVERY_WEEK, matching the spinner's default label.
     */
    private       Period                  mCurrentPeriod = Period.EVERY_WEEK;
    /**
     * Empty until buildAdapterRows runs, so the day lookups return empty lists before the
     * adapter's subscriptions complete.
     */
    private       List<ListViewItemData>  mRows = new ArrayList<>();
    private       AlertDialog mDeleteTaskDialog;
    private IOnTaskScheduleDeletedListener mDeleteListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view             = inflater.inflate(R.layout.list_view_with_button_bar, container, false);
        final BrandingButton mUpdateButton  = (BrandingButton) view.findViewById(R.id.btn1);
        final BrandingButton mDeleteButton  = (BrandingButton) view.findViewById(R.id.btn2);
        final ViewGroup     mButtonBar    = (ViewGroup) view.findViewById(R.id.button_bar);
        final ListView      mListView     = (ListView) view.findViewById(R.id.list_view);

        // Without a task the list's margins are cleared and the bar keeps the layout's own
        // visibility; with a task the bar is made visible.
        if (mTask == null)
        {
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
            marginLayoutParams.setMargins(0,0,0,0);
        }
        else mButtonBar.setVisibility(View.VISIBLE);

        if (mTaskSchedule != null)
        {
            mUpdateButton.setText(getString(R.string.S_Update));
            mDeleteButton.setText(getString(R.string.S_Delete));

            // Built once per view creation and shown again on each Delete press; its positive
            // button hands mTaskSchedule to the listener found in onAttach.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.S_Confirm_Delete_Task)
                   .setMessage(R.string.S_Confirm_Delete_Task_Body)
                   .setPositiveButton(R.string.S_Delete, (dialog, id) -> mDeleteListener.onTaskScheduleDeleted(mTaskSchedule))
                   .setNegativeButton(R.string.S_Cancel, (dialog, id) -> dialog.dismiss());

            mDeleteTaskDialog = builder.create();

            mDeleteButton.setOnClickListener(view1 ->
            {
                mDeleteTaskDialog.show();

                final Button cancel = mDeleteTaskDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                final Button delete = mDeleteTaskDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            });
        }
        else
        {
            mUpdateButton.setText(getString(R.string.S_Save));
            mDeleteButton.setVisibility(View.GONE);
        }

        mUpdateButton.setOnClickListener(view1 -> submitForm());

        // No rows are added here; the adapter later calls onSubscriptionsCompleted, and
        // buildAdapterRows then fills it, reading the logged-in user from it.
        mAdapter = new StandardListViewAdapter(getActivity(), mPatientId);
        mAdapter.setSpinnerListener(this);
        mAdapter.setOnSubscriptionsCompletedListener(this);

        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(true);
        // Multiple choice lets several list items be checked at once, as the day rows need.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Looks for a parent implementing IOnTaskScheduleDeletedListener; the delete dialog
        // reports to whatever this returns.
        mDeleteListener = ListenerUtils.findParentListener(IOnTaskScheduleDeletedListener.class, this, true);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Guarded because updateTaskScheduleBindingModel reads the task's id; this keeps the
        // binding model in step with the rows whenever the fragment leaves the foreground.
        if (mTask != null) updateTaskScheduleBindingModel();

        // Hides the soft keyboard from the focused view so it doesn't stay open once the form is
        // paused.
        final View view = getActivity().getCurrentFocus();

        if (view != null)
        {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns null when the form may be submitted, otherwise a message. It first rebuilds the
     * binding model from the rows, then rejects an unchanged existing schedule: same period and
     * same days (order ignored) for weekly items, or same period from the first until-complete
     * item, plus an equal or null note and, when the task shows a target, an equal target.
     * Example: a weekly Mon/Wed schedule left as is, on a task without a target, yields the modify
     * message.
     */
    @Override
    public String validateForm()
    {
        String message = null;

        updateTaskScheduleBindingModel();

        if (mTaskSchedule != null)
        {
            if ((mTaskSchedule.getWeeklyScheduleItems() != null && mCurrentPeriod == getPeriodForWeeklyScheduleItems(mTaskSchedule.getWeeklyScheduleItems()) &&
                 getSelectedDaysForTaskSchedule().containsAll(getSelectedDaysForTaskScheduleBindingModel()) &&
                 getSelectedDaysForTaskSchedule().size() == getSelectedDaysForTaskScheduleBindingModel().size()) ||

                (mTaskSchedule.getUntilCompleteTaskScheduleItems() != null &&
                 mCurrentPeriod == getPeriodForUntilCompleteTaskRepetition(((UntilCompleteTaskScheduleItem) mTaskSchedule.getUntilCompleteTaskScheduleItems().get(0)).getUntilCompleteTaskRepeats())))
            {
                // This if has no braces; its body is the whole target check below, whose else
                // gives the message when the task shows no target.
                if ((mTaskSchedule.getNote() != null && mTaskSchedule.getNote().equals(mTaskScheduleBindingModel.getNote())) ||
                    (mTaskScheduleBindingModel.getNote() == null))

                    if (mTask != null && mTask.shouldShowTarget())
                    {
                        // A changed target alone is enough to leave message null.
                        if (mTask.shouldShowTarget() && mTaskSchedule.getTarget() == mTaskScheduleBindingModel.getTarget())
                            message = "Please modify this task before updating.";
                    }
                    else message = "Please modify this task before updating.";
            }
        }

        // Runs after the change check and can overwrite its message: daily and weekly periods need
        // at least one checked day row.
        if (mCurrentPeriod == Period.EVERY_DAY || mCurrentPeriod == Period.EVERY_WEEK)
        {
            if (getSelectedDaysForTaskScheduleBindingModel().size() == 0) message = "Please select one or more schedule days.";
        }

        return message;
    }

    @Override
    protected void doSubmitForm()
    {
        onFormSubmit();
    }

    /**
     * The spinner position maps straight to the enum ordinal, so R.array.schedule_frequencies must
     * list periods in Period's declared order; position 2 gives EVERY_WEEK, and a position past
     * the ninth constant throws ArrayIndexOutOfBoundsException. The rows are then updated in place
     * and the adapter redraws.
     */
    @Override
    public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        mCurrentPeriod = Period.values()[position];

        updateRows();
        mAdapter.notifyDataSetChanged();
    }

    public String getPatientId()
    {
        return mPatientId;
    }

    public void setPatientId(String patientId)
    {
        mPatientId = patientId;
    }

    public TaskSchedule getTaskSchedule()
    {
        return mTaskSchedule;
    }

    public void setTaskSchedule(TaskSchedule taskSchedule)
    {
        mTaskSchedule = taskSchedule;
    }

    /**
     * Reflects the rows only as of the last validateForm, or onPause with a task set; null before
     * either.
     */
    public TaskScheduleBindingModel getTaskScheduleBindingModel()
    {
        return mTaskScheduleBindingModel;
    }

    public Task getTask()
    {
        return mTask;
    }

    public void setTask(Task task)
    {
        mTask = task;
    }

    /**
     * Each call rebuilds every row from mTaskSchedule, so values typed into the earlier rows are
     * not carried over.
     */
    @Override
    public void onSubscriptionsCompleted()
    {
        buildAdapterRows();
    }

    /**
     * Builds the settings header, an optional target row, the notes row, the period spinner, then
     * the details header and one row per day, and applies mCurrentPeriod before handing the list
     * to the adapter.
     */
    private void buildAdapterRows()
    {
        final ArrayList<ListViewItemData> rows = new ArrayList<>();

        rows.add(new ListViewHeaderData(getString(R.string.S_Task_Settings)));

        if (mTask != null && mTask.shouldShowTarget())
        {
            final ListViewRowEditText targetRow = new ListViewRowEditText(getString(R.string.S_Target_Goal));

            targetRow.setTag(ROW_TAG_TARGET);
            targetRow.setInputType(InputType.TYPE_CLASS_NUMBER);
            targetRow.setSelectable(false);
            // Editable only with a task and when the logged-in user may edit the care plan or is
            // the selected user; the notes and schedule rows use the same rule.
            targetRow.setEnabled(mTask != null && (mAdapter.getLoggedInUser().canEditPatientCarePlan() || mAdapter.isLoggedInUserSelectedUser()));
            targetRow.setRequired(false);

            // A stored target of 0 leaves the field empty, and updateTaskScheduleBindingModel
            // turns an empty field back into 0.
            if (mTaskSchedule != null && mTaskSchedule.getTarget() != 0) targetRow.setTagData(String.valueOf(mTaskSchedule.getTarget()));

            rows.add(targetRow);
        }

        final ListViewRowEditText notesRow = new ListViewRowEditText(getString(R.string.S_Notes));

        notesRow.setTag(ROW_TAG_NOTES);
        notesRow.setInputType(InputType.TYPE_CLASS_TEXT);
        notesRow.setSelectable(false);
        notesRow.setEnabled(mTask != null && (mAdapter.getLoggedInUser().canEditPatientCarePlan() || mAdapter.isLoggedInUserSelectedUser()));
        notesRow.setRequired(false);

        if (mTaskSchedule != null && mTaskSchedule.getNote() != null) notesRow.setTagData(mTaskSchedule.getNote());

        rows.add(notesRow);

        final ListViewRowSpinner scheduleRow = new ListViewRowSpinner(getString(R.string.S_Schedule));

        scheduleRow.setTag(ROW_TAG_SCHEDULE);
        scheduleRow.setAdapter(ArrayAdapter.createFromResource(new ContextThemeWrapper(getActivity(), R.style.AppTheme),
                                                               R.array.schedule_frequencies,
                                                               R.layout.spinner_item_layout));
        // Default label; the branches below replace it from an existing schedule. A schedule with
        // neither weekly nor until-complete items keeps this label and leaves mCurrentPeriod as it
        // was.
        scheduleRow.setTagData(Period.EVERY_WEEK.getPeriod());
        scheduleRow.setEnabled(mTask != null && (mAdapter.getLoggedInUser().canEditPatientCarePlan() || mAdapter.isLoggedInUserSelectedUser()));

        if (mTaskSchedule != null && mTaskSchedule.getWeeklyScheduleItems() != null)
        {
            mCurrentPeriod = getPeriodForWeeklyScheduleItems(mTaskSchedule.getWeeklyScheduleItems());
            scheduleRow.setTagData(mCurrentPeriod.getPeriod());
        }
        else if (mTaskSchedule != null && mTaskSchedule.getUntilCompleteTaskScheduleItems() != null)
        {
            // Only the first until-complete item is read; its repetition alone decides the period.
            final UntilCompleteTaskRepetition untilCompleteTaskRepetition = ((UntilCompleteTaskScheduleItem) mTaskSchedule.getUntilCompleteTaskScheduleItems().get(0)).getUntilCompleteTaskRepeats();

            mCurrentPeriod = getPeriodForUntilCompleteTaskRepetition(untilCompleteTaskRepetition);
            scheduleRow.setTagData(mCurrentPeriod.getPeriod());
        }
        else if (mTaskSchedule == null) mCurrentPeriod = Period.EVERY_WEEK;

        rows.add(scheduleRow);

        rows.add(new ListViewHeaderData(getString(R.string.S_Schedule_Details)));

        // Empty when there is no schedule or it has no weekly items, so no day starts checked
        // then.
        final List<WeeklyTaskScheduleItem.IsoDayOfWeek> selectedDays = getSelectedDaysForTaskSchedule();

        Stream.of(getResources().getStringArray(R.array.days))
              .forEach(day ->
                       {
                           final ListViewRowData row = new ListViewRowData(day);

                           row.setTag(ROW_TAG_SCHEDULE_DAY);
                           // Each label in R.array.days, upper-cased, must be an IsoDayOfWeek
                           // constant name, or valueOf throws IllegalArgumentException.
                           row.setTagData(WeeklyTaskScheduleItem.IsoDayOfWeek.valueOf(day.toUpperCase()));
                           row.setSelectable(mTask != null && (mAdapter.getLoggedInUser().canEditPatientCarePlan() || mAdapter.isLoggedInUserSelectedUser()));
                           // Enabled by task presence alone, while checking also needs edit
                           // permission; updateRows later disables these rows for EVERY_DAY.
                           row.setEnabled(mTask != null);

                           if (selectedDays.contains(WeeklyTaskScheduleItem.IsoDayOfWeek.valueOf(day.toUpperCase()))) row.setChecked(true);

                           rows.add(row);
                       });

        // Assigned before updateRows, which works on the field rather than the local list.
        mRows = rows;

        updateRows();
        mAdapter.setRows(mRows);
    }

    /**
     * Applies mCurrentPeriod to existing rows in place. Day rows and the details header, found by
     * comparing its title with S_Schedule_Details, show only for EVERY_DAY and EVERY_WEEK; hidden
     * day rows keep their checks.
     */
    private void updateRows()
    {
        // checkbox behavior for day-specific rows
        Stream.of(mRows)
              .filter(row -> row instanceof ListViewRowData && ((ListViewRowData) row).getTag() == ROW_TAG_SCHEDULE_DAY)
              .forEach(row ->
                       {
                           // Every Day checks and locks all day rows; other periods unlock them
                           // but leave checks as they are, so moving from Every Day to Every Week
                           // keeps every day checked.
                           if (mCurrentPeriod == Period.EVERY_DAY) ((ListViewRowData) row).setChecked(true);

                           ((ListViewRowData) row).setEnabled(mCurrentPeriod != Period.EVERY_DAY);
                       });

        // show/hide behavior for day-specific rows
        Stream.of(mRows)
              .filter(row -> (row instanceof ListViewRowData && ((ListViewRowData) row).getTag() == ROW_TAG_SCHEDULE_DAY) ||
                             (row instanceof ListViewHeaderData && ((ListViewHeaderData) row).getTitle().equals(getString(R.string.S_Schedule_Details))))
              .forEach(row -> row.setVisible(mCurrentPeriod == Period.EVERY_WEEK || mCurrentPeriod == Period.EVERY_DAY));
    }

    /**
     * Reads an until-complete repetition back into a Period. YEAR gives EVERY_YEAR and WEEK gives
     * EVERY_TWO_WEEKS whatever the interval; ONCE and any other period give JUST_ONCE.
     */
    private Period getPeriodForUntilCompleteTaskRepetition(UntilCompleteTaskRepetition untilCompleteTaskRepetition)
    {
        final Period period;

        switch (untilCompleteTaskRepetition.getPeriod())
        {
            case YEAR:
                period = Period.EVERY_YEAR;
                break;

            case MONTH:
                // Intervals 1, 2 and 3 map exactly; any other, such as 4 or 6, becomes
                // EVERY_SIX_MONTHS.
                if      (untilCompleteTaskRepetition.getInterval() == 1) period = Period.EVERY_MONTH;
                else if (untilCompleteTaskRepetition.getInterval() == 2) period = Period.EVERY_TWO_MONTHS;
                else if (untilCompleteTaskRepetition.getInterval() == 3) period = Period.EVERY_THREE_MONTHS;
                else                                                     period = Period.EVERY_SIX_MONTHS;
                break;

            case WEEK:
                period = Period.EVERY_TWO_WEEKS;
                break;

            case ONCE:
            default:
                period = Period.JUST_ONCE;
                break;
        }

        return period;
    }

    /**
     * A list whose size is one less than the number of IsoDayOfWeek constants reads as Every Day;
     * any other size, larger included, reads as Every Week.
     */
    private Period getPeriodForWeeklyScheduleItems(List<WeeklyTaskScheduleItem> weeklyTaskScheduleItems)
    {
        return weeklyTaskScheduleItems.size() == WeeklyTaskScheduleItem.IsoDayOfWeek.values().length - 1
               ? Period.EVERY_DAY
               : Period.EVERY_WEEK;
    }

    /**
     * Days of the stored schedule in its item order; never null.
     */
    private List<WeeklyTaskScheduleItem.IsoDayOfWeek> getSelectedDaysForTaskSchedule()
    {
        return mTaskSchedule != null && mTaskSchedule.getWeeklyScheduleItems() != null
               ? Stream.of(mTaskSchedule.getWeeklyScheduleItems())
                       .map(WeeklyTaskScheduleItem::getDayOfWeek)
                       .collect(Collectors.toList())
               : new ArrayList<>();
    }

    /**
     * Checked day rows in list order, hidden or not; the cast relies on the IsoDayOfWeek tag data
     * set in buildAdapterRows.
     */
    private List<WeeklyTaskScheduleItem.IsoDayOfWeek> getSelectedDaysForTaskScheduleBindingModel()
    {
        return Stream.of(mRows)
                     .filter(row -> row instanceof ListViewRowData && ((ListViewRowData) row).getTag() == ROW_TAG_SCHEDULE_DAY && ((ListViewRowData) row).isChecked())
                     .map(row -> (WeeklyTaskScheduleItem.IsoDayOfWeek) ((ListViewRowData) row).getTagData())
                     .collect(Collectors.toList());
    }

    /**
     * Needs a non-null mTask, whose id is copied in. Starts a new model with empty item lists,
     * fills target and note from tagged rows, then adds items for the current period.
     */
    private void updateTaskScheduleBindingModel()
    {
        mTaskScheduleBindingModel = new TaskScheduleBindingModel();
        mTaskScheduleBindingModel.setTaskClass(TaskSchedule.TaskClass.STANDARD);
        mTaskScheduleBindingModel.setTaskId(mTask.getTaskId());
        mTaskScheduleBindingModel.setTreatmentTaskScheduleItems(new ArrayList<>());
        mTaskScheduleBindingModel.setWeeklyTaskScheduleItems(new ArrayList<>());

        Stream.of(mRows)
              .filter(row -> row instanceof ListViewRowData)
              .forEach(row ->
                       {
                           switch (((ListViewRowData) row).getTag())
                           {
                               case ROW_TAG_TARGET:

                                   if (mTask.shouldShowTarget())
                                   {
                                       // A null or empty target becomes "0" and parses as 0.0;
                                       // "12" parses as 12.0.
                                       String target = (String) ((ListViewRowEditText) row).getTagData();

                                       if (target != null && target.length() > 0) target = (String) ((ListViewRowEditText) row).getTagData();
                                       else                                       target = "0";

                                       mTaskScheduleBindingModel.setTarget(Double.parseDouble(target));
                                   }

                                   break;

                               case ROW_TAG_NOTES:

                                   // The note is copied as is, null included, which validateForm
                                   // counts as unchanged.
                                   mTaskScheduleBindingModel.setNote((String) ((ListViewRowEditText) row).getTagData());
                                   break;
                           }
                       });

        updateTaskScheduleBindingModelForPeriod();
    }

    /**
     * Daily and weekly both pass the checked days to createWeeklyTaskScheduleBindingModels, and
     * Every Day covers all days because updateRows checked them. Other periods add one
     * until-complete item of unit and interval, e.g. EVERY_THREE_MONTHS as MONTH and 3, which
     * getPeriodForUntilCompleteTaskRepetition reads back as the same period.
     */
    private void updateTaskScheduleBindingModelForPeriod()
    {
        switch (mCurrentPeriod)
        {
            case EVERY_DAY:
            case EVERY_WEEK:

                mTaskScheduleBindingModel.createWeeklyTaskScheduleBindingModels(getSelectedDaysForTaskScheduleBindingModel());
                break;

            case JUST_ONCE:

                mTaskScheduleBindingModel.createUntilCompleteTaskScheduleBindingModel(UntilCompleteTaskRepetition.TaskSchedulePeriod.ONCE, 1);
                break;

            case EVERY_TWO_WEEKS:

                mTaskScheduleBindingModel.createUntilCompleteTaskScheduleBindingModel(UntilCompleteTaskRepetition.TaskSchedulePeriod.WEEK, 2);
                break;

            case EVERY_MONTH:

                mTaskScheduleBindingModel.createUntilCompleteTaskScheduleBindingModel(UntilCompleteTaskRepetition.TaskSchedulePeriod.MONTH, 1);
                break;

            case EVERY_TWO_MONTHS:

                mTaskScheduleBindingModel.createUntilCompleteTaskScheduleBindingModel(UntilCompleteTaskRepetition.TaskSchedulePeriod.MONTH, 2);
                break;

            case EVERY_THREE_MONTHS:

                mTaskScheduleBindingModel.createUntilCompleteTaskScheduleBindingModel(UntilCompleteTaskRepetition.TaskSchedulePeriod.MONTH, 3);
                break;

            case EVERY_SIX_MONTHS:

                mTaskScheduleBindingModel.createUntilCompleteTaskScheduleBindingModel(UntilCompleteTaskRepetition.TaskSchedulePeriod.MONTH, 6);
                break;

            case EVERY_YEAR:

                mTaskScheduleBindingModel.createUntilCompleteTaskScheduleBindingModel(UntilCompleteTaskRepetition.TaskSchedulePeriod.YEAR, 1);
                break;
        }
    }

    /**
     * Implemented by a parent of this fragment; receives the shown schedule once the delete dialog
     * is confirmed.
     */
    public interface IOnTaskScheduleDeletedListener
    {
        void onTaskScheduleDeleted(TaskSchedule taskSchedule);
    }

    /**
     * Declaration order is the spinner position order used by onSpinnerItemSelected.
     */
    public enum Period implements Serializable
    {
        JUST_ONCE, EVERY_DAY, EVERY_WEEK, EVERY_TWO_WEEKS, EVERY_MONTH, EVERY_TWO_MONTHS, EVERY_THREE_MONTHS, EVERY_SIX_MONTHS, EVERY_YEAR;

        /**
         * Label from the name with underscores as spaces, passed through
         * StringUtils.capitalizeFully; buildAdapterRows stores it as the spinner row's tag data.
         */
        public String getPeriod()
        {
            return StringUtils.capitalizeFully(name().replace("_", " "));
        }
    }
}
