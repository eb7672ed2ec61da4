/*
 * Turns the active day of a patient's schedule into a flat list of rows for a RecyclerView and
 * binds each row to a view. Every setter that changes an input (schedule, selected date, sponsor,
 * sort order, time card, upgrade flag) calls buildRowSet, which replaces mRowSet and notifies the
 * whole list; getItemViewType, onCreateViewHolder and onBindViewHolder then read that list by
 * position. Binding a task row also drives optimistic saves: tasks listed for the active date in
 * the updating map are committed once through a locked observable, recorded in the pending map,
 * and moved to the error map on failure so the row shows the failed version with an alert icon.
 * Row clicks, the time card shortcut, the upgrade banner and video touches start other activities
 * through the stored context.
 */
package co.dorsania.patientio.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.AppointmentAddEditActivity;
import co.dorsania.patientio.activity.TaskDetailsActivity;
import co.dorsania.patientio.activity.TimeInOutActivity;
import co.dorsania.patientio.adapters.viewholders.DividerViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowHeaderViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowNotificationViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTaskBaseViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTaskWithGoalViewHolder;
import co.dorsania.patientio.adapters.viewholders.RowTimeInTimeOutViewHolder;
import co.dorsania.patientio.enums.TaskSortOrder;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Branding;
import co.dorsania.patientio.sdk.model.Schedule;
import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.Sponsor;
import co.dorsania.patientio.sdk.model.Survey;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TimeCard;
import co.dorsania.patientio.util.HealthwiseUtils;
import co.dorsania.patientio.util.TaskUiUtils;
import co.dorsania.patientio.util.VimeoUtils;
import co.dorsania.patientio.util.YouTubeUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * A RecyclerView.Adapter subclass backed by an ArrayList of rows, where a row is any subclass of
 * {@link Data}. The client can use the getItemViewType() method to obtain the type of the Data
 * located at any index in the data set.
 */
public class ScheduleAdapter extends BrandableAdapter {

    // ==========================================================================================
    // Private constants
    // ==========================================================================================

    private static final String KEY_TASK_UPDATE = "KEY_TASK_UPDATE";

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; any row that fits none of them gets -1, which falls to the blank default
     * holder and is left unbound.
     */
    private static final int ROW_TYPE_DIV                         = 0;
    private static final int ROW_TYPE_HEADER                      = 1;
    private static final int ROW_TYPE_TASK_ONE_LINE               = 2;
    private static final int ROW_TYPE_TASK_TWO_LINE               = 3;
    private static final int ROW_TYPE_TASK_THREE_LINE             = 4;
    private static final int ROW_TYPE_TASK_ONE_LINE_WITH_GOAL     = 5;
    private static final int ROW_TYPE_TASK_TWO_LINE_WITH_GOAL     = 6;
    private static final int ROW_TYPE_TASK_THREE_LINE_WITH_GOAL   = 7;
    private static final int ROW_TYPE_CLOCK_IN_CLOCK_OUT          = 8;
    private static final int ROW_TYPE_TIME_RANGE                  = 9;
    private static final int ROW_TYPE_SURVEY                      = 10;
    private static final int ROW_TYPE_NOTIFICATION                = 11;

    // ==========================================================================================
    // Fields
    // ==========================================================================================

    private Context mContext;
    /**
     * Id of the patient whose schedule is shown; it is passed to every activity intent and to the
     * task commit call, and is compared with the logged-in user to decide whether the clock row
     * appears.
     */
    private String mPatientId;
    /**
     * Replaced only through setSponsor; supplies time card settings, the sponsor id for the time
     * card screen and the sponsor-defined time period order used when sorting.
     */
    private Sponsor mSponsor;
    /**
     * Rows currently displayed, indexed by adapter position; buildRowSet swaps in a new list
     * instead of editing this one, while the commit error handler replaces single entries in
     * place.
     */
    private ArrayList<Data> mRowSet = new ArrayList<>();
    /**
     * A null schedule makes buildRowSet produce no day rows, and hasData reports false.
     */
    private Schedule mSchedule;
    /**
     * Latest time card for the patient; shown by the clock row and read again when that row is
     * clicked, so a click uses whatever card is set at that moment.
     */
    private TimeCard      mPatientTimeCard;
    /**
     * Null behaves like NAME when building rows, except that the extra Tasks header above tasks is
     * added only for an exact NAME order.
     */
    private TaskSortOrder mSortOrder;
    /**
     * Only this date's schedule day is shown, and it is also the key under which tasks are added
     * to the three task maps.
     */
    private LocalDate mActiveDate;
    /**
     * Tasks with local edits waiting to be saved, keyed by date; it is supplied from outside
     * through setUpdatingTasksMap and read when task rows are bound.
     */
    private HashMap<LocalDate, List<Task>> mUpdatingTasksMap  = new HashMap<>();
    /**
     * Tasks whose save has already been started; checking it on bind stops a rebind of the same
     * row from sending the same update again.
     */
    private HashMap<LocalDate, List<Task>> mPendingTasksMap   = new HashMap<>();
    /**
     * Tasks whose save failed, keyed by date; a task found here is displayed in place of the
     * schedule's copy, with a red alert icon, and opens its details in an error mode.
     */
    private HashMap<LocalDate, List<Task>> mTasksWithErrorsMap = new HashMap<>();
    /**
     * Holds the subscription of the most recent commit; it is assigned when a commit starts and is
     * not read anywhere in this adapter.
     */
    private Subscription mUpdateTaskSub;
    /**
     * Set when the user touches the video of a task that is not complete; videoTaskCompleted reads
     * it together with mVideoDataTask and clears both.
     */
    private boolean mVideoStarted;
    private DataTask mVideoDataTask;
    /**
     * When true, buildRowSet puts a Notifications header and an update banner at the top of the
     * list.
     */
    private boolean mNeedsUpgrade;
    /**
     * Shown inside the update banner text; setting it does not rebuild the rows, so it must be set
     * before setNeedsUpgrade or another rebuild for the banner to include it.
     */
    private String mLatestVersion;

    /**
     * Both values are kept locally as well as passed to the base adapter, because the bind code,
     * row classes and intents use mContext and mPatientId directly.
     */
    public ScheduleAdapter(Context context, String patientId) {
        super(context, patientId);
        mContext = context;
        mPatientId = patientId;
    }

    /**
     * Create a new {@link RecyclerView.ViewHolder} given a ViewGroup and a  view type.<br>
     * <strong>Note: </strong>For an unknown view type, an empty anonymous ViewHolder
     * subclass will be created.
     *
     * @param viewGroup An {@link ViewGroup} for the {@link RecyclerView.ViewHolder} to inflate onto.
     * @param i         View type
     * @return A new {@link RecyclerView.ViewHolder}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder rowHolder;
        // The view type comes from getItemViewType, so each case must match the row class that
        // onBindViewHolder later casts to for the same type.
        switch (i) {
            case ROW_TYPE_HEADER:
                View cardView = LayoutInflater.from(viewGroup.getContext())
                                              .inflate(R.layout.list_view_row_section_header,
                                                       viewGroup,
                                                       false);
                rowHolder = new RowHeaderViewHolder(cardView);
                break;
            case ROW_TYPE_DIV:
                View rootView = LayoutInflater.from(viewGroup.getContext())
                                              .inflate(R.layout.row_task_div, viewGroup, false);
                rowHolder = new DividerViewHolder(rootView);
                break;
            // All eight task-like types share one layout and one holder class; the types differ
            // only so that RecyclerView recycles rows of the same line count and goal kind
            // together.
            case ROW_TYPE_TASK_ONE_LINE_WITH_GOAL:
            case ROW_TYPE_TASK_TWO_LINE_WITH_GOAL:
            case ROW_TYPE_TASK_THREE_LINE_WITH_GOAL:
            case ROW_TYPE_TASK_ONE_LINE:
            case ROW_TYPE_TASK_TWO_LINE:
            case ROW_TYPE_TASK_THREE_LINE:
            case ROW_TYPE_TIME_RANGE:
            case ROW_TYPE_SURVEY:
                View taskView = LayoutInflater.from(viewGroup.getContext())
                                              .inflate(R.layout.row_task, viewGroup, false);
                rowHolder = new RowTaskWithGoalViewHolder(taskView);
                break;
            case ROW_TYPE_CLOCK_IN_CLOCK_OUT:
                View clockView = LayoutInflater.from(viewGroup.getContext())
                                               .inflate(R.layout.row_clock_in_clock_out,
                                                        viewGroup,
                                                        false);
                rowHolder = new RowTimeInTimeOutViewHolder(clockView);
                break;
            case ROW_TYPE_NOTIFICATION:
                View notificationView = LayoutInflater.from(viewGroup.getContext())
                                               .inflate(R.layout.row_notification,
                                                        viewGroup,
                                                        false);
                rowHolder = new RowNotificationViewHolder(notificationView);
                break;
            default:
                // Unknown types, including the -1 returned for rows with an unexpected line count,
                // get an empty view so RecyclerView still receives a holder; onBindViewHolder has
                // no case for them and leaves it empty.
                rowHolder = new RecyclerView.ViewHolder(new View(mContext)) {};
                break;
        }
        return rowHolder;
    }

    /**
     * Builds the text settings used both for line counts in getItemViewType and for row strings in
     * onBindViewHolder, so both must see the same sort order to agree on a row's type.
     */
    private TaskUiUtils.TaskUiSettings getTaskUiSettings() {
        TaskUiUtils.TaskUiSettings settings = new TaskUiUtils.TaskUiSettings();
        // With TIME or TAG order the section headers already name the time period or tag, so that
        // part is dropped from each row's text.
        if (mSortOrder != null && mSortOrder == TaskSortOrder.TIME) {
            settings.setIncludeTimePeriod(false);
        }
        if (mSortOrder != null && mSortOrder == TaskSortOrder.TAG) {
            settings.setIncludeTags(false);
        }
        // Task data is never part of the row text here because the outcome view shows it
        // separately.
        settings.setIncludeData(false);
        return settings;
    }

    /**
     * Bind data from the row object (specified by {@code position} to the given view holder
     *
     * @param viewHolder the ViewHolder to bind data to/from
     * @param position   the row number for which data is being bound
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each case casts the holder and the row object to the classes chosen for that type; a row
        // list changed without a notify call could make these casts fail.
        int rowType = getItemViewType(position);
        final RowTaskWithGoalViewHolder rowTaskWithGoalViewHolder;

            switch (rowType) {
                case ROW_TYPE_HEADER:
                    RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) viewHolder;
                    DataHeader dataHeader = (DataHeader)mRowSet.get(position);
                    rowHeaderViewHolder.mTextView.setText(dataHeader.getHeaderText());
                    break;
                case ROW_TYPE_DIV:
                    DividerViewHolder dividerViewHolder = (DividerViewHolder) viewHolder;
                    // Matches the divider's elevation to the following task card: active tasks sit
                    // higher, skipped or completed ones lower, so the divider lines up with the
                    // card below it.
                    if (position < mRowSet.size() - 2 && mRowSet.get(position + 1) instanceof DataTask) {
                        // if the row below is an active task, elevate the div accordingly
                        if (taskIsActive(((DataTask)mRowSet.get(position + 1)).getTask())) {
                            ViewCompat.setElevation(dividerViewHolder.itemView,
                                    mContext.getResources().getDimensionPixelSize(R.dimen.task_card_elevation_active));
                        } else {
                            ViewCompat.setElevation(dividerViewHolder.itemView,
                                    mContext.getResources().getDimensionPixelSize(R.dimen.task_card_elevation_inactive));
                        }
                    }
                    break;
                case ROW_TYPE_CLOCK_IN_CLOCK_OUT:
                    RowTimeInTimeOutViewHolder rowTimeInTimeOutViewHolder = (RowTimeInTimeOutViewHolder) viewHolder;
                    final DataClockInClockOut dataClockInClockOut = (DataClockInClockOut) mRowSet
                            .get(position);
                    TimeCard timeCard = dataClockInClockOut.getTimeCard();

                    // punch times
                    DateTimeFormatter currentDateFormat = DateTimeFormat.shortTime();
                    DateTimeFormatter pastDateFormat = DateTimeFormat.shortDateTime();
                    // A punch time from an earlier day is printed with its date and a time from
                    // today with the time only; a missing time card, punch or punch time shows the
                    // blank placeholder.
                    if (timeCard != null && timeCard.getPunchIn().isPresent() && timeCard
                            .getPunchIn()
                            .get()
                            .getPunchTime() != null) {
                        if (timeCard.getPunchIn()
                                    .get()
                                    .getPunchTime()
                                    .toLocalDate()
                                    .isBefore(LocalDate.now())) {
                            rowTimeInTimeOutViewHolder.mTimeInTv.setText(
                                    pastDateFormat.print(timeCard.getPunchIn()
                                                                 .get()
                                                                 .getPunchTime()));
                        } else {
                            rowTimeInTimeOutViewHolder.mTimeInTv.setText(
                                    currentDateFormat.print(timeCard.getPunchIn()
                                                                    .get()
                                                                    .getPunchTime()));
                        }
                    } else {
                        rowTimeInTimeOutViewHolder.mTimeInTv.setText(
                                R.string.S_Time_Blank);
                    }
                    if (timeCard != null && timeCard.getPunchOut().isPresent() && timeCard
                            .getPunchOut()
                            .get()
                            .getPunchTime() != null) {
                        if (timeCard.getPunchOut()
                                    .get()
                                    .getPunchTime()
                                    .toLocalDate()
                                    .isBefore(LocalDate.now())) {
                            rowTimeInTimeOutViewHolder.mTimeOutTv.setText(
                                    pastDateFormat.print(timeCard.getPunchOut()
                                                                 .get()
                                                                 .getPunchTime()));
                        } else {
                            rowTimeInTimeOutViewHolder.mTimeOutTv.setText(
                                    currentDateFormat.print(timeCard.getPunchOut()
                                                                    .get()
                                                                    .getPunchTime()));
                        }
                    } else {
                        rowTimeInTimeOutViewHolder.mTimeOutTv.setText(
                                R.string.S_Time_Blank);
                    }
                    // The clock row uses the branding color under the key WARNING, the same color
                    // active appointments use.
                    rowTimeInTimeOutViewHolder.itemView.setBackgroundColor(
                            getBranding().getColor("WARNING"));

                    // on click, we launch the time in/time out screen with the patient's
                    // current timecard
                    rowTimeInTimeOutViewHolder.itemView.setOnClickListener(view -> {
                        // The time card screen needs a sponsor, a logged-in user and a patient id;
                        // if any is missing, a short toast is shown instead of opening it.
                        if (mSponsor != null && Core.settings()
                                                    .getLoggedInUserId()
                                                    .isPresent() && !TextUtils.isEmpty(mPatientId)) {
                            TimeCard tc = mPatientTimeCard;
                            // Three cases: no card yet gives a new card for this user and patient;
                            // a card with both punches gives a copy with punches and id cleared so
                            // the next screen starts a new shift; a card with only a punch in is
                            // passed unchanged so it can be punched out.
                            if (tc == null) {
                                // create a new timecard if null
                                tc = new TimeCard(Core.settings()
                                                                    .getLoggedInUserId()
                                                                    .get(), mPatientId);
                            } else if (tc.getPunchIn()
                                               .isPresent() && tc.getPunchOut().isPresent()) {
                                // timecard has punch in and punch out, reset for new clock in
                                tc = new TimeCard(mPatientTimeCard);
                                // Clearing the id as well as both punches makes the copy a new
                                // card rather than an edit of the finished one.
                                tc.setPunchIn(null);
                                tc.setPunchOut(null);
                                tc.setId(null);
                            }
                            Intent clockInIntent = TimeInOutActivity.createIntent(mContext,
                                                                                  Core.settings()
                                                                                                      .getLoggedInUserId()
                                                                                                      .get(),
                                                                                  mSponsor.getSponsorId(),
                                                                                  mPatientId,
                                                                                  tc);
                            mContext.startActivity(clockInIntent);
                        } else {
                            Toast.makeText(mContext,
                                           mContext.getString(R.string.S_Missing_Information),
                                           Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    break;
                case ROW_TYPE_TASK_ONE_LINE_WITH_GOAL:
                case ROW_TYPE_TASK_TWO_LINE_WITH_GOAL:
                case ROW_TYPE_TASK_THREE_LINE_WITH_GOAL:
                case ROW_TYPE_TASK_ONE_LINE:
                case ROW_TYPE_TASK_TWO_LINE:
                case ROW_TYPE_TASK_THREE_LINE:
                case ROW_TYPE_TIME_RANGE:
                case ROW_TYPE_SURVEY:
                    // All eight task-like types are filled here; surveys arrive as DataSurvey,
                    // whose task is the survey's head task.
                    DataTask dataTask = (DataTask) mRowSet.get(position);
                    // check whether there is an error saving for this task
                    // if yes, then get the error version of the task to display it
                    if (getRelatedErrorTask(((DataTask) mRowSet.get(position)).getTask()) != null) {
                        // When a save of this task failed, the failed version from the error map
                        // is shown instead, so the user still sees the values they entered.
                        DataTask dataTaskCopy = (DataTask) mRowSet.get(position);
                        dataTask = new DataTask(dataTaskCopy.getScheduleDay(),
                                                getRelatedErrorTask(dataTaskCopy.getTask()));
                    }
                    // The row is copied into a final variable because the video touch listener
                    // captures it.
                    final DataTask data = dataTask;
                    final RowTaskBaseViewHolder vh = (RowTaskBaseViewHolder)viewHolder;
                    // Defaults: one line, normal text colors, not updating and no error; the flags
                    // below are filled in from the row's data.
                    TaskUiUtils.TaskUiSettings settings = getTaskUiSettings();
                    int lineCount = 1;
                    boolean foregroundInverted = false;
                    boolean updateTask = false;
                    boolean taskHasError = false;
                    int primaryTextColor = ContextCompat.getColor(mContext, R.color.primary_text_light);
                    int secondaryTextColor = ContextCompat.getColor(mContext, R.color.secondary_text_light);
                    boolean isComplete;
                    boolean isActive;
                    // A survey counts as active exactly while it is not complete; its line count
                    // stays at one.
                    if (data instanceof DataSurvey) {
                        lineCount = 1;
                        isComplete = ((DataSurvey)data).getSurvey().getSurveyComplete();
                        if (!isComplete) {
                            isActive = true;
                        } else {
                            isActive = false;
                        }
                    } else {
                        // get line count
                        // reserve first line for title or task title
                        lineCount = TaskUiUtils.getRowLineCountForTask(data.getTask(), settings);
                        // check state
                        isComplete = data.getTask().getState() == Task.State.COMPLETE
                                ||data.getTask().getState() == Task.State.SKIPPED;
                        // inverted colors check
                        foregroundInverted = data.getTask().getMeasurementType()
                                == Task.MeasurementType.APPOINTMENT;

                        // parse task active state
                        isActive = taskIsActive(data.getTask());
                    }

                    // check whether it's being updated
                    if (mUpdatingTasksMap != null && mActiveDate != null &&
                            mUpdatingTasksMap.containsKey(mActiveDate)) {
                        // Each task in the updating list for the active date is compared with this
                        // row; for a survey the survey's last task is used when its scheduled time
                        // period equals the listed task's.
                        List<Task> updatedTasks = mUpdatingTasksMap.get(mActiveDate);
                        for (Task t : updatedTasks) {
                            Task taskForComparison;
                            // a survey is compared by its last task when the scheduled time
                            // periods match
                            if (data instanceof DataSurvey && ((DataSurvey)data).getSurvey()
                                    .getLastTask()
                                    .getScheduledTimePeriod()
                                    .equals(t.getScheduledTimePeriod())) {
                                // Matching on the survey's last task lets an edited survey show
                                // progress on its row even though the row's own task is the head
                                // task.
                                taskForComparison = ((DataSurvey)data).getSurvey().getLastTask();
                            } else {
                                taskForComparison = data.getTask();
                            }
                            // A match marks the row as updating, which shows the progress bar in
                            // place of the icon and hides the completion stamp.
                            if (taskForComparison != null &&
                                    t.equals(taskForComparison)) {
                                // updating task, load the optimistic task datum
                                updateTask = true;
                                // The commit is started only once per task: when the task is
                                // already in the pending map for the active date, the row only
                                // shows progress. A row without a schedule day cannot be committed
                                // because the day's date is part of the request.
                                if (data.getScheduleDay() != null && (!mPendingTasksMap
                                        .containsKey(mActiveDate) || (mPendingTasksMap.containsKey(
                                        mActiveDate) && !mPendingTasksMap.get(mActiveDate)
                                        .contains(t)))) {
                                    // add task to pending map
                                    addTaskToMap(t, mPendingTasksMap);

                                    // cancel any ongoing update and commit this one
                                    Core.locker().cancel(KEY_TASK_UPDATE);
                                    // Any commit still running under KEY_TASK_UPDATE is cancelled
                                    // first, so at most one task update is in flight; the request
                                    // carries the row's current task and the edited task for the
                                    // schedule day's date.
                                    Observable<Response<ResponseBody>> commitTaskObservable
                                            =
                                            Core.apiwriter()
                                                 .generateTaskUpdateObservable(
                                                         mPatientId,
                                                         data.getScheduleDay().getDate(),
                                                         taskForComparison,
                                                         t);
                                    // Wrapping the request in the locker under the same key is
                                    // what lets the next commit cancel this one.
                                    commitTaskObservable = Core.locker()
                                                               .observe(KEY_TASK_UPDATE,
                                                                        commitTaskObservable);
                                    // Results come back through subscribeToTaskCommitObservable,
                                    // which clears the maps on success or records the error.
                                    subscribeToTaskCommitObservable(commitTaskObservable,
                                                                    t,
                                                                    data.getScheduleDay());
                                    // Stops scanning the updating list once a commit has been
                                    // started for this row.
                                    break;
                                }
                            }
                        }
                    }
                    // check whether this task has errors
                    if (mTasksWithErrorsMap.containsKey(mActiveDate)) {
                        // The error flag turns the icon red, keeps the card styled as active and
                        // hides the completion stamp.
                        List<Task> tasksWithErrors = mTasksWithErrorsMap.get(mActiveDate);
                        for (Task t : tasksWithErrors) {
                            if (t.equals(data.getTask())) {
                                // the task has errors!
                                taskHasError = true;
                                break;
                            }
                        }
                    }
                    // The completion time is shown only for completed or skipped tasks that are
                    // neither saving nor failed, and only when the layout has a stamp view and the
                    // task has a measurement time.
                    if (isComplete && !updateTask && !taskHasError) {
                        DateTimeFormatter timeFormatter = DateTimeFormat.shortTime();
                        if (vh.mTextVh.mStamp != null &&
                                dataTask.getTask().getMeasurementDateTime() != null) {
                            vh.mTextVh.mStamp.setText(
                                    timeFormatter.print(dataTask.getTask().getMeasurementDateTime()));
                            vh.mTextVh.mStamp.setVisibility(View.VISIBLE);
                        } else if (vh.mTextVh.mStamp != null) {
                            vh.mTextVh.mStamp.setVisibility(View.GONE);
                        }
                    } else {
                        if (vh.mTextVh.mStamp != null) {
                            vh.mTextVh.mStamp.setVisibility(View.GONE);
                        }
                    }
                    // inverted colors
                    if (foregroundInverted) {
                        // Appointment rows use white text throughout, to read on the WARNING
                        // background they get while active.
                        primaryTextColor = Color.WHITE;
                        secondaryTextColor = Color.WHITE;
                    }
                    // bind task name
                    if (data instanceof DataSurvey) {
                        // Survey rows are titled with the survey name; task rows build their first
                        // line from the task itself, with the same settings used for the line
                        // count.
                        vh.mTextVh.mTextOne.setText(
                                TaskUiUtils.getTaskRowString(((DataSurvey)data)
                                                                     .getSurvey()
                                                                     .getSurveyName(),
                                                             data.getTask(), 0, settings));
                    } else if (data instanceof DataTask) {
                        vh.mTextVh.mTextOne.setText(TaskUiUtils.getTaskRowString(data.getTask(), 0
                                                                          , settings));
                    }
                    vh.mTextVh.mTextOne.setTextColor(primaryTextColor);
                    // bind task description/subtitle
                    if (lineCount > 1 && data.getTask().getTaskNoteOrDescription() != null) {
                        // The second line appears only when the line count allows it and the task
                        // has a note or description; the string is built for line index 1.
                        vh.mTextVh.mTextTwo.setText(TaskUiUtils.getTaskRowString(data.getTask(), 1
                                                                          , settings));
                        vh.mTextVh.mTextTwo.setTextColor(secondaryTextColor);
                        vh.mTextVh.mTextTwo.setVisibility(View.VISIBLE);
                    } else {
                        // Without a second line the outcome text is aligned to the left.
                        vh.mTextVh.mTextTwo.setVisibility(View.GONE);
                        if (vh.mTextVh.mOutcome != null) {
                            vh.mTextVh.mOutcome.setGravity(Gravity.LEFT);
                        }
                    }

                    // bind icon
                    if (taskHasError) {
                        // A failed save replaces the task's own icon with the alert drawable.
                        Picasso.with(mContext)
                               .load(R.drawable.ico_alert)
                               .into(vh.mIcon);
                    } else {
                        Picasso.with(mContext)
                               .load(TaskUiUtils.getTaskIconResForTask(data.getTask()))
                               .into(vh.mIcon);
                    }
                    // different color icon for done and task with errors
                    if (taskHasError) {
                        // Priority: red for a failed save, white for an active appointment,
                        // otherwise the branding color when active or the secondary text color
                        // when not.
                        vh.mIcon.setColorFilter(Color.RED);
                    } else if (isActive && foregroundInverted) {
                        vh.mIcon.setColorFilter(Color.WHITE);
                    } else {
                        setIconStyle(vh.mIcon, isActive);
                    }

                    // bind attachment icon
                    if (data instanceof DataSurvey || TextUtils.isEmpty(data.getTask().getNotes())) {
                        // The attachment icon marks tasks with notes; survey rows never show it.
                        vh.mAttachmentIcon.setVisibility(View.GONE);
                    } else {
                        vh.mAttachmentIcon.setVisibility(View.VISIBLE);
                        // the icon is disabled, set 30% alpha
                        if (!isActive && !taskHasError && !updateTask) {
                            vh.mAttachmentIcon.setAlpha(0.3f);
                        } else {
                            vh.mAttachmentIcon.setAlpha(1.0f);
                        }
                    }

                    // alert icon
                    if (((!(data instanceof DataSurvey) && data.getTask().isAlerted()) || ((data
                            instanceof DataSurvey) && ((DataSurvey)data).getSurvey()
                            .getHasAlertedTask())) && !getLoggedInUser().hasPatientLikeRole()) {
                        // Shown when the task, or for surveys any task in the survey, is alerted,
                        // and only for users without a patient-like role.
                        vh.mAlertedIcon.setVisibility(View.VISIBLE);
                    } else {
                        vh.mAlertedIcon.setVisibility(View.GONE);
                    }

                    // bind background colors
                    int backgroundColor = ContextCompat.getColor(mContext, R.color.white);
                    // Active and failed rows get active elevation and no overlay; only
                    // appointments among them take the WARNING background, all other rows stay
                    // white.
                    if (isActive || taskHasError) {
                        if (data.getTask().getMeasurementType() == Task.MeasurementType.APPOINTMENT) {
                            backgroundColor = getBranding().getColor("WARNING");
                        }
                        vh.mOuterContainer.setBackgroundColor(backgroundColor);
                        vh.mOverlayContainer.setVisibility(View.GONE);
                        ViewCompat.setElevation(vh.itemView, mContext.getResources()
                                               .getDimensionPixelSize(R.dimen
                                                         .task_card_elevation_active));
                    } else {
                        vh.mOuterContainer.setBackgroundColor(backgroundColor);
                        // Completed and skipped rows show the overlay and sit at the lower
                        // elevation.
                        vh.mOverlayContainer.setVisibility(View.VISIBLE);
                        ViewCompat.setElevation(vh.itemView, mContext.getResources()
                                               .getDimensionPixelSize(R.dimen
                                       .task_card_elevation_inactive));
                    }

                    // bind progressbar
                    if (updateTask) {
                        // While a save is running the progress bar takes the icon's place.
                        vh.mProgressBar.setVisibility(View.VISIBLE);
                        vh.mIcon.setVisibility(View.GONE);
                    } else {
                        vh.mProgressBar.setVisibility(View.GONE);
                        vh.mIcon.setVisibility(View.VISIBLE);
                    }

                    // The outcome view is made visible again before the branches below decide its
                    // text or hide it, since a recycled holder may have hidden it before.
                    if (vh.mTextVh.mOutcome != null) {
                        vh.mTextVh.mOutcome.setVisibility(View.VISIBLE);
                    }

                    // Outcome and video views exist only on the goal holder; the branches below
                    // pick the outcome text from survey state, goal progress, task data or task
                    // state, in that order.
                    if (vh instanceof RowTaskWithGoalViewHolder) {
                        rowTaskWithGoalViewHolder = (RowTaskWithGoalViewHolder)vh;
                        // bind surveys
                        if (data instanceof DataSurvey) {
                            if (isComplete) {
                                // Complete surveys show a fixed COMPLETE label; incomplete ones
                                // show no outcome.
                                vh.mTextVh.mOutcome.setText("COMPLETE");
                            } else {
                                vh.mTextVh.mOutcome.setVisibility(View.GONE);
                            }
                            // bind the rest of the tasks
                        } else if (data.getTask().getGoalNumber() > 0) {
                            // goal
                            double value = 0;
                            // Progress is the task data parsed as a number; empty data or a parse
                            // failure leaves it at 0 and a failure is logged.
                            try {
                                // calculate the number of done reps against the goal reps
                                if (!TextUtils.isEmpty(data.getTask().getData())) {
                                    value = Double.valueOf(data.getTask().getData());
                                }
                            } catch (Exception ex) {
                                Timber.e(ex, "Parse value fail");
                            }
                            // The goal is cast to int, so a fractional goal is truncated, for
                            // example 2.5 becomes 2.
                            int goal = (int)data.getTask().getGoalNumber();
                            if (vh.mTextVh.mOutcome != null) {
                                // Example: data "5" against goal 5 has reached the goal and shows
                                // "5" plus the unit label; data "3" shows "3 / 5" plus the unit
                                // label.
                                if (goal <= value) {
                                    vh.mTextVh.mOutcome.setText(String.format("%s %s",
                                                                              data.getTask().getData
                                                                           (),
                                                                              TaskUiUtils
                                                                                      .getTaskUnitLabel(
                                                                                      mContext,
                                                                                      data
                                                                                      .getTask()))
                                                          .trim());
                                } else {
                                    // Null data is written back into the task as "0", so the
                                    // progress text reads "0 / goal" and the task object keeps
                                    // that value afterwards.
                                    if (data.getTask().getData() == null) {
                                        data.getTask().setData("0");
                                    }
                                    vh.mTextVh.mOutcome.setText(String.format("%s / %s %s",
                                                                              data.getTask().getData
                                                                           (),
                                                                              goal,
                                                                              TaskUiUtils
                                                                                      .getTaskUnitLabel(
                                                                                      mContext,
                                                                                      data
                                                                                      .getTask())));
                                }
                            }
                        } else if (!TextUtils.isEmpty(data.getTask().getData())) {
                            // For tasks without a goal, data is shown as a value with its unit
                            // when the task wants its outcome shown, otherwise as an in-progress
                            // or complete label.
                            if (data.getTask().shouldShowOutcome()) {
                                vh.mTextVh.mOutcome.setText(
                                        String.format("%s %s",
                                                      data.getTask().getData(),
                                                      TaskUiUtils.getTaskUnitLabel(mContext,
                                                                                   data.getTask()))
                                              .trim());
                            } else if (data.getTask()
                                            .getState() == Task.State.IN_PROGRESS) {
                                // The label is upper-cased at bind time, so the string resource
                                // itself stays in normal case.
                                vh.mTextVh.mOutcome.setText(Core.context().getString(
                                        R.string.S_In_Progress).toUpperCase());
                            } else {
                                vh.mTextVh.mOutcome.setText(Core.context().getString(
                                        R.string.S_Complete).toUpperCase());
                            }
                        } else if (data.getTask().getState() == Task.State.SKIPPED) {
                            // A skipped task without data shows the skipped label; all other tasks
                            // without data and goal show no outcome.
                            vh.mTextVh.mOutcome.setText(Core.context().getString(R.string.S_Skipped)
                                                              .toUpperCase());
                        } else {
                            // The outcome view is hidden only on this path for non-survey rows,
                            // matching the visibility reset done above.
                            vh.mTextVh.mOutcome.setVisibility(View.GONE);
                        }

                        // bind video
                        if (data.getTask().getContentType() != null) {
                            // set up webview
                            rowTaskWithGoalViewHolder.mVideoWebView.setVisibility(View.VISIBLE);
                            // Any task with a content type gets an embedded web view; JavaScript
                            // is turned on because the generated embed pages depend on it to play.
                            rowTaskWithGoalViewHolder.mVideoWebView.setWebChromeClient(new WebChromeClient());
                            rowTaskWithGoalViewHolder.mVideoWebView.getSettings().setPluginState(
                                    WebSettings.PluginState.ON);
                            // The second plugin setting replaces the first, so the web view ends
                            // with plugins on demand.
                            rowTaskWithGoalViewHolder.mVideoWebView.getSettings().setPluginState(
                                    WebSettings.PluginState.ON_DEMAND);
                            rowTaskWithGoalViewHolder.mVideoWebView.setWebViewClient(new WebViewClient());
                            rowTaskWithGoalViewHolder.mVideoWebView.getSettings()
                                                                   .setJavaScriptEnabled(true);
                            rowTaskWithGoalViewHolder.mVideoWebView.getSettings()
                                                                   .setBuiltInZoomControls(true);
                            // Clearing history drops pages from a previous row that used this
                            // recycled holder.
                            rowTaskWithGoalViewHolder.mVideoWebView.clearHistory();
                            // bind based on video type
                            switch (data.getTask().getContentType()) {
                                // YouTube content is loaded as an HTML string built from the
                                // task's content URL.
                                case YOUTUBE:
                                    rowTaskWithGoalViewHolder.mVideoWebView.loadData(
                                            YouTubeUtils.generateIFrameUrlForYoutubeVideo(data.getTask()
                                                                .getTaskContentURL()),
                                            "text/html",
                                            "utf-8");
                                    break;
                                case VIMEO:
                                    // Vimeo content is loaded with the content URL as base URL, so
                                    // relative references in the generated page resolve against
                                    // it.
                                    rowTaskWithGoalViewHolder.mVideoWebView.loadDataWithBaseURL(
                                            data.getTask().getTaskContentURL(),
                                            VimeoUtils.generateIFrameUrlForVimeoVideo(data.getTask()
                                                                .getTaskContentURL()),
                                            "text/html; charset=utf-8",
                                            "UTF-8",
                                            null);
                                    break;
                                case HEALTHWISE:
                                    // HEALTHWISE content is loaded as an HTML string built from
                                    // the task's content URL, like the YouTube case.
                                    rowTaskWithGoalViewHolder.mVideoWebView.loadData(
                                            HealthwiseUtils.generateIFrameUrlForHealthwiseVideo(
                                                    data.getTask().getTaskContentURL()),
                                            "text/html; charset=utf-8",
                                            "UTF-8");
                                    break;
                                // An unrecognised content type hides the web view again.
                                default:
                                    // other video types are not supported, hide it
                                    rowTaskWithGoalViewHolder.mVideoWebView.setVisibility(View.GONE);
                                    break;
                            }
                            // The touch listener only records which task's video was started;
                            // videoTaskCompleted uses that record later to open the task's
                            // details.
                            rowTaskWithGoalViewHolder.mVideoWebView.setOnTouchListener((view,
                                                                                        motionEvent) -> {
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && data.getTask()
                                                       .getState() != Task.State.COMPLETE) {
                                    // Recorded on touch down only, and only for tasks not yet
                                    // complete, so touching a finished task's video does not lead
                                    // to a details screen.
                                    mVideoStarted = true;
                                    mVideoDataTask = data;
                                }
                                // Returning false leaves the touch unconsumed, so the web view
                                // still handles it and the video can play.
                                return false;
                                                                                        });
                        } else {
                            rowTaskWithGoalViewHolder.mVideoWebView.setVisibility(View.GONE);
                        }
                    }
                    // The click listener builds its intent at click time from the bound row, which
                    // may be the failed version of the task.
                    vh.itemView.setOnClickListener(data.generateOnClick());
                    break;
                case ROW_TYPE_NOTIFICATION:
                    // Notification rows show title, subtitle, a next button that starts the row's
                    // intent, an optional back button and an icon drawable.
                    RowNotificationViewHolder notificationViewHolder = (RowNotificationViewHolder)viewHolder;
                    final DataNotification dataNotification = (DataNotification) mRowSet.get(position);
                    notificationViewHolder.mTextVh.mTextOne.setText(dataNotification.getTitleText());
                    notificationViewHolder.mTextVh.mTextTwo.setText(dataNotification.getSubtitleText());
                    notificationViewHolder.mNextButton.setText(dataNotification.getNextButtonText());
                    // For the update banner the intent opens the app's store listing, as prepared
                    // in buildRowSet.
                    notificationViewHolder.mNextButton.setOnClickListener(view -> mContext.startActivity(dataNotification.getIntent()));
                    // When no back button text is given the button's text is left as it is.
                    if (dataNotification.getBackButtonText() != null) {
                        notificationViewHolder.mBackButton.setText(dataNotification.getBackButtonText());
                    }
                    Picasso.with(mContext).load(dataNotification.getIcon()).into(notificationViewHolder.mIcon);
                    break;
            }
    }

    /**
     * Meant to run when control returns from a started video: if a video of a task that is not
     * complete was touched, the task details screen opens with the video flag, and the record is
     * cleared so this happens once per touch.
     */
    public void videoTaskCompleted() {
        if (mVideoStarted && mVideoDataTask != null && mVideoDataTask.getTask()
                                                                     .getState()
                != Task.State.COMPLETE) {
            Intent taskIntent = TaskDetailsActivity.generateIntent(mContext,
                                                                   mPatientId,
                                                                   mVideoDataTask.getTask(),
                                                                   mVideoDataTask.getScheduleDay()
                    , mVideoStarted);
            mContext.startActivity(taskIntent);
            // Clearing both values means a second call without a new touch does nothing.
            mVideoDataTask = null;
            mVideoStarted = false;
        }
    }

    /**
     * Sets the sponsor associated with this adapter
     *
     * @param sponsor the new sponsor associated with this adapter
     */
    @Override
    public void setSponsor(Sponsor sponsor) {
        // Rows are rebuilt only when the sponsor differs, or when none was set before; a rebuild
        // can change the clock row and the time period order.
        boolean sponsorChanged = false;
        if (mSponsor == null || !mSponsor.equals(sponsor)) {
            sponsorChanged = true;
        }
        if (sponsorChanged) {
            mSponsor = sponsor;
            buildRowSet();
            // The context is cast to Activity to refresh its options menu, so this adapter must be
            // built with an Activity context for setSponsor to work.
            ActivityCompat.invalidateOptionsMenu((Activity) mContext);
        }
    }

    /**
     * Gets the current sponsor associated with this adapter
     *
     * @return the current sponsor associated with this adapter
     */
    @Override
    public Sponsor getSponsor() {
        return mSponsor;
    }


    /**
     * Always rebuilds, because the clock row at the top carries the time card it displays.
     */
    public void setPatientTimecard(TimeCard timecard) {
        mPatientTimeCard = timecard;
        buildRowSet();
    }

    /**
     * Reports whether a video was touched since the last videoTaskCompleted call.
     */
    public boolean getVideoStarted() {
        return mVideoStarted;
    }

    public boolean getNeedsUpgrade() {
        return mNeedsUpgrade;
    }

    /**
     * Rebuilding adds or removes the update banner at the top.
     */
    public void setNeedsUpgrade(boolean updateApp) {
        mNeedsUpgrade = updateApp;
        buildRowSet();
    }

    public String getLatestVersion() {
        return mLatestVersion;
    }

    /**
     * Only stores the version text; it appears in the banner on the next rebuild.
     */
    public void setLatestVersion(String latestVersion) {
        mLatestVersion = latestVersion;
    }

    /**
     * Return whether the adapter has data bound to it.
     *
     * @return True if data is bound to the adapter, false otherwise.
     */
    public boolean hasData() {
        // Only the schedule is checked; a schedule with no rows for the selected date still counts
        // as data.
        return mSchedule != null;
    }

    /**
     * Colors the icon through SRC_ATOP: the branding color when the flag is true, the secondary
     * text color otherwise; the bind code passes whether the task is active.
     */
    private void setIconStyle(ImageView imageView, boolean isDone) {
        if (isDone) {
            imageView.setColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            imageView.setColorFilter(ContextCompat.getColor(mContext,
                                                            R.color.secondary_text_light),
                                     PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * A task is active in every state except skipped and complete, so IN_PROGRESS and INCOMPLETE
     * both count as active.
     */
    private boolean taskIsActive(Task task) {
        return task.getState() != Task.State.SKIPPED && task.getState() != Task.State.COMPLETE;
    }

    /**
     * @param position the current row position
     * @return the type of {@link Data} that exists at {@code position}
     */
    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: DataSurvey is tested before DataTask because it extends
        // DataTask, and INTERVAL tasks are taken before the line-count split.
        Object dataObject = mRowSet.get(position);
        // Starting value only; each branch below sets its own type.
        int itemViewType = ROW_TYPE_HEADER;
        if (dataObject instanceof DataHeader) {
            itemViewType = ROW_TYPE_HEADER;
        } else if (dataObject instanceof DataDivider) {
            itemViewType = ROW_TYPE_DIV;
        } else if (dataObject instanceof DataClockInClockOut) {
            itemViewType = ROW_TYPE_CLOCK_IN_CLOCK_OUT;
        } else if (dataObject instanceof DataNotification) {
            itemViewType = ROW_TYPE_NOTIFICATION;
        } else if (dataObject instanceof DataSurvey) {
            // Surveys always use the survey type, whatever their head task's line count.
            itemViewType = ROW_TYPE_SURVEY;
        } else if (dataObject instanceof DataTask && ((DataTask) dataObject).getTask() != null
                && ((DataTask) dataObject).getTask()
                .getMeasurementType() == Task.MeasurementType.INTERVAL) {
            // Interval tasks get the time range type whatever their goal or line count.
            itemViewType = ROW_TYPE_TIME_RANGE;
        } else if (dataObject instanceof DataTask) {
            // ROW_TYPE_DIV marks a task without a goal
            int baseType = ROW_TYPE_TASK_ONE_LINE_WITH_GOAL;
            // Goal numbers of zero or less select the types without goal.
            if (!(((DataTask) dataObject).getTask()
                                       .getGoalNumber() > 0)) {
                baseType = ROW_TYPE_DIV;
            }
            // The line count uses the same settings as binding, so it changes with the sort order.
            int rowLines = TaskUiUtils.getRowLineCountForTask(((DataTask) dataObject).getTask()
                    , getTaskUiSettings());
            // Example: a task with goal 0 and two lines has baseType ROW_TYPE_DIV and maps to
            // ROW_TYPE_TASK_TWO_LINE (3); the same task with goal 4 maps to
            // ROW_TYPE_TASK_TWO_LINE_WITH_GOAL (6).
            switch (rowLines) {
                case 1:
                    itemViewType = baseType != ROW_TYPE_DIV ? ROW_TYPE_TASK_ONE_LINE_WITH_GOAL :
                            ROW_TYPE_TASK_ONE_LINE;
                    break;
                case 2:
                    itemViewType = baseType != ROW_TYPE_DIV ? ROW_TYPE_TASK_TWO_LINE_WITH_GOAL :
                            ROW_TYPE_TASK_TWO_LINE;
                    break;
                case 3:
                    itemViewType = baseType != ROW_TYPE_DIV ? ROW_TYPE_TASK_THREE_LINE_WITH_GOAL :
                            ROW_TYPE_TASK_THREE_LINE;
                    break;
                default:
                    // Line counts outside 1 to 3 give -1, which onCreateViewHolder turns into a
                    // blank row.
                    itemViewType = -1;
                    break;
            }
        } else {
            itemViewType = -1;
        }
        return itemViewType;
    }

    /**
     * @return the length of the dataset backing this adapter as an int.
     */
    @Override
    public int getItemCount() {
        // Counts every kind of row, headers and banners included, not only tasks.
        return mRowSet.size();
    }

    @Override
    public void onBranding(Branding branding) {
        // Branding colors are read during binding, so a full rebind applies a new branding to
        // every visible row.
        notifyDataSetChanged();
    }

    /**
     * Set the schedule to be displayed in this Adapter
     * @param schedule a Schedule object representing the schedule to be displayed
     */
    public void setSchedule(Schedule schedule) {
        // Rebuilds rows for the currently selected date from the new schedule.
        mSchedule = schedule;
        buildRowSet();
    }

    /**
     * Set the currently active date.
     *
     * @param date the active date
     */
    public void setSelectedDate(LocalDate date) {
        // Switching days rebuilds rows; the task maps keep their entries for other dates.
        mActiveDate = date;
        buildRowSet();
    }

    /**
     * Build a new row set that represents the actual rows in the adapter
     */
    private void buildRowSet() {
        // Rebuilds the rows for the active date in a new list: tasks and surveys grouped and
        // sorted by the current order, today's open appointments first under their header, then
        // the clock row when another user views today's schedule of a sponsor with time cards
        // enabled, then the update banner with its header, and finally swaps the list in and
        // notifies. Final order from the top: Notifications header, update banner, clock row,
        // appointment header and appointments, then task rows.
        ArrayList<Data> rowSet = new ArrayList<>();
        // Without a schedule, its days or an active date, no day rows are produced, but the clock
        // row and banner can still be added below.
        if (mSchedule != null && mSchedule.getScheduleDays() != null && mActiveDate != null) {
            // map of days to rows
            HashMap<ScheduleDay, ArrayList<Data>> dayMap = new HashMap<>();
            // A date missing from the schedule yields no day rows.
            ScheduleDay scheduleDay = mSchedule.getScheduleDay(mActiveDate);
            if (scheduleDay != null) {
                ArrayList<Data> tasks = new ArrayList<>();
                ArrayList<Data> dayData = new ArrayList<>();
                // tasks and surveys sorted by name
                ArrayList<DataTask> tasksOrSurveys = new ArrayList<>();
                // appointment tasks
                ArrayList<DataTask> completionTimeTasks = new ArrayList<>();
                // tagged tasks
                HashMap<String, ArrayList<DataTask>> taggedTasks = new HashMap<>();
                // time period tasks
                HashMap<String, ArrayList<DataTask>> timePeriodTasks = new HashMap<>();

                // Localised labels act as the bucket keys for tasks without a time period or
                // without a tag, and are also the keys the comparators treat specially.
                String anytimePeriod = Core.context().getString(R.string.S_Anytime);
                String noTag = Core.context().getString(R.string.S_No_Tag);

                // do tasks exist?
                if (scheduleDay.getTasks() != null && scheduleDay.getTasks()
                                                                 .size() > 0) {
                    // Each non-appointment task is placed in three collections at once, so any of
                    // the three sort orders can be built without another pass; each collection
                    // gets its own row object.
                    for (Task task : scheduleDay.getTasks()) {
                        // Appointments go to their own list, which is shown only when the active
                        // date is today.
                        if (task.getMeasurementType() == Task.MeasurementType.APPOINTMENT) {
                            // appointments only show if not completed and are shown if current day
                            if (task.getState() != Task.State.COMPLETE) {
                                completionTimeTasks.add(new DataTask(scheduleDay, task));
                            }
                        } else {
                            // all other types of tasks
                            // add task to tasksOrSurveys
                            tasksOrSurveys.add(new DataTask(scheduleDay, task));
                            // add task/survey to time period map
                            String timePeriod = anytimePeriod;
                            // An empty time period puts the task in the Anytime bucket.
                            if (!TextUtils.isEmpty(task.getScheduledTimePeriod())) {
                                timePeriod = task.getScheduledTimePeriod();
                            }
                            // Buckets are created on first use, keyed by the raw time period
                            // string; headers are translated later.
                            if (!timePeriodTasks.containsKey(timePeriod)) {
                                timePeriodTasks.put(timePeriod, new ArrayList<>());
                            }

                            timePeriodTasks.get(timePeriod)
                                                .add(new DataTask(scheduleDay, task));
                            // add task/survey to tag map
                            String tag = noTag;
                            // Only the first tag counts; a missing, empty or blank first tag puts
                            // the task under the no-tag key.
                            if (task.getTags() != null && task.getTags()
                                                                       .size() > 0 && !TextUtils
                                    .isEmpty(task.getTags().get(0))) {
                                tag = task.getTags().get(0);
                            }
                            if (!taggedTasks.containsKey(tag)) {
                                taggedTasks.put(tag, new ArrayList<>());
                            }
                            taggedTasks.get(tag)
                                            .add(new DataTask(scheduleDay, task));
                        }
                    }
                }
                // do surveys exist?
                if (scheduleDay.getSurveys() != null && scheduleDay.getSurveys()
                                                                    .size() > 0) {
                    // add survey
                    for (Survey survey : scheduleDay.getSurveys()
                                                       .values()) {
                        // Every survey joins the name-sorted list, but surveys without a head task
                        // are left out of the time period and tag buckets, so they appear only in
                        // NAME order.
                        tasksOrSurveys.add(new DataSurvey(scheduleDay, survey));
                        // add task/survey to time period map
                        if (survey.getHeadTask().isPresent()) {
                            // A survey's bucket and tag come from its head task, the same task
                            // getTask returns for survey rows.
                            Task headTask = survey.getHeadTask().get();
                            String timePeriod = anytimePeriod;
                            if (!TextUtils.isEmpty(headTask.getScheduledTimePeriod())) {
                                timePeriod = headTask.getScheduledTimePeriod();
                            }
                            if (!timePeriodTasks.containsKey(timePeriod)) {
                                timePeriodTasks.put(timePeriod, new ArrayList<>());
                            }
                            timePeriodTasks.get(timePeriod)
                                                .add(new DataSurvey(scheduleDay, survey));
                            // add task/survey to tag map
                            String tag = noTag;
                            if (headTask.getTags() != null && headTask.getTags()
                                                                               .size() > 0 &&
                                    !TextUtils.isEmpty(headTask.getTags().get(0))) {
                                tag = headTask.getTags().get(0);
                            }
                            if (!taggedTasks.containsKey(tag)) {
                                taggedTasks.put(tag, new ArrayList<>());
                            }
                            taggedTasks.get(tag)
                                            .add(new DataSurvey(scheduleDay, survey));
                        }
                    }
                }
                // NAME order, or no order set, lists all tasks and surveys without headers, sorted
                // by state then name.
                if (mSortOrder == null || mSortOrder == TaskSortOrder.NAME) {
                    // general tasks, sort regular tasks alphabetically
                    Collections.sort(tasksOrSurveys, new TaskComparator());
                    for (DataTask task : tasksOrSurveys) {
                        tasks.add(task);
                    }
                } else if (mSortOrder == TaskSortOrder.TAG) {
                    // general tasks, sort tagged tasks alphabetically along with their headers
                    ArrayList<String> taggedTasksKeys = new ArrayList<>(taggedTasks.keySet());
                    // Tags are sorted alphabetically with the no-tag group last; each non-empty
                    // group gets a header with the tag text.
                    Collections.sort(taggedTasksKeys, new TagComparator(noTag));
                    for (String key : taggedTasksKeys) {
                        // Each group is copied before sorting so the bucket lists stay as built.
                        ArrayList<DataTask> tempArray = new ArrayList<>(taggedTasks.get(key));
                        if (tempArray.size() > 0) {
                            tasks.add(new DataHeader(key));
                            Collections.sort(tempArray, new TaskComparator());
                            for (DataTask task : tempArray) {
                                tasks.add(task);
                            }
                        }
                    }
                } else if (mSortOrder == TaskSortOrder.TIME) {
                    // general tasks, sort time period tasks along with their headers
                    ArrayList<String> timePeriodKeys = new ArrayList<>(timePeriodTasks.keySet());
                    // Time period headers follow the sponsor's period order when it has one, else
                    // alphabetical order; Anytime always comes first.
                    if (mSponsor != null && mSponsor.getScheduledTaskTimePeriods() != null
                            && mSponsor.getScheduledTaskTimePeriods()
                                       .size() > 0) {
                        Collections.sort(timePeriodKeys,
                                         new TimePeriodComparator(anytimePeriod,
                                                                  mSponsor.getScheduledTaskTimePeriods()));
                    } else {
                        Collections.sort(timePeriodKeys,
                                         new TimePeriodComparator(anytimePeriod, null));
                    }
                    for (String key : timePeriodKeys) {
                        ArrayList<DataTask> tempArray = new ArrayList<>(timePeriodTasks.get(key));
                        if (tempArray.size() > 0) {
                            // Raw period keys such as morning become localised labels only in the
                            // header text.
                            tasks.add(new DataHeader(
                                    getTranslatedTaskTimePeriod(key)));
                            Collections.sort(tempArray, new TaskComparator());
                            for (DataTask task : tempArray) {
                                tasks.add(task);
                            }
                        }
                    }
                }
                // Appointments are shown only on today's date and only if at least one is open,
                // since completed ones were left out above.
                if (mActiveDate.equals(LocalDate.now()) && completionTimeTasks.size() > 0) {
                    // we also have appointments, if this is today, let's add them too
                    if (tasks.size() > 0 && mSortOrder == TaskSortOrder.NAME) {
                        // In NAME order a Tasks header is put above the task rows first, so that
                        // after the appointments are inserted the two groups are separated.
                        tasks.add(0, new DataHeader(mContext.getString(R.string.S_Tasks)));
                    }
                    Collections.sort(completionTimeTasks, new TaskComparator());
                    // Inserting at 0 twice puts the Appointments header above the sorted
                    // appointments, which sit above the task rows.
                    tasks.addAll(0, completionTimeTasks);
                    tasks.add(0, new DataHeader(mContext.getString(R.string.S_Appointments)));
                }

                // only add dataDay to rowSet if there are day level tasks for the day
                if (tasks.size() > 0) {
                    // The day list stays empty when the day has no tasks, surveys or shown
                    // appointments.
                    dayData.addAll(tasks);
                }

                // The map holds only the active day, so the rows added below are exactly that
                // day's rows.
                dayMap.put(scheduleDay, dayData);
                //
                // Sort day-level data by day
                //
                List<ScheduleDay> sortedDays = new ArrayList<>(dayMap.keySet());
                Collections.sort(sortedDays, (lhs, rhs) -> rhs.getDate()
                        .compareTo(lhs.getDate()));
                // Day rows are added to the new list before the clock row and banner are inserted
                // at its top.
                rowSet.addAll(dayMap.get(scheduleDay));
            }
        }

        // add clock in clock out row at top of list when another user views today's schedule
        // and time cards are enabled
        if (!TextUtils.isEmpty(mPatientId) && Core.settings().getLoggedInUserId().isPresent() &&
                !mPatientId.equals(Core.settings().getLoggedInUserId().get()) &&
                mSponsor != null && mSponsor.getSponsorSettings() != null && mSponsor.getSponsorSettings()
                .getUserTimeCardEnabled() &&
                mActiveDate != null && mActiveDate.equals(LocalDate.now())) {
            // shortcut to the time in/time out screen
            rowSet.add(0, new DataClockInClockOut(mPatientTimeCard));
        }

        // The banner offers the store app first and the store's web page when no app can open it.
        if (getNeedsUpgrade()) {
            // Add app upgrade banner
            Intent intent;
            // The app's own package name identifies its store listing.
            String appPackageName = mContext.getPackageName();
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                // resolveActivity returns null when no installed app handles the market scheme;
                // throwing here sends that case to the same fallback as a thrown exception.
                if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                    throw new ActivityNotFoundException();
                }
            } catch (ActivityNotFoundException e) {
                // The web listing is the fallback intent when the store app cannot handle the
                // request.
                intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            }
            // The banner has no back button text, and its subtitle includes the latest version
            // string set earlier.
            rowSet.add(0, new DataNotification(mContext.getString(R.string.S_Update_Available),
                                               mContext.getString(R.string.S_Update_Available_Text, getLatestVersion()),
                                               mContext.getString(R.string.S_Update_Now),
                                               null, R.drawable.ico_update, intent));
            // Inserted after the banner at index 0, so the header ends up above it.
            rowSet.add(0, new DataHeader(mContext.getString(R.string.S_Notifications)));
        }

        // set the global adapter row set array with the new array
        mRowSet = rowSet;
        // A full notify is used because rows may have been added, removed or reordered anywhere.
        notifyDataSetChanged();
    }

    /**
     * Get a translated nice label for a scheduled task time period
     * @param timePeriod a scheduled task time period
     * @return translated string label for the time period
     */
    private String getTranslatedTaskTimePeriod(String timePeriod) {
        // Matching ignores case, so MORNING and Morning both become the localised morning label;
        // any other period, including the Anytime label, is returned unchanged.
        switch (timePeriod.toLowerCase()) {
            case "morning":
                timePeriod = mContext.getString(R.string.S_Morning);
                break;
            case "afternoon":
                timePeriod = mContext.getString(R.string.S_Afternoon);
                break;
            case "evening":
                timePeriod = mContext.getString(R.string.S_Evening);
                break;
        }
        return timePeriod;
    }

    /**
     * Set the sort order for the Task list
     * @param sortOrder the task sort order
     */
    public void setSortOrder(TaskSortOrder sortOrder) {
        // Rows are rebuilt only when the order really changes, except that setting null when none
        // is set still rebuilds.
        if (mSortOrder == null || mSortOrder != sortOrder) {
            mSortOrder = sortOrder;
            buildRowSet();
        }
    }

    /**
     * Returns the live map, so changes by the caller are seen on the next bind.
     */
    public HashMap<LocalDate, List<Task>> getUpdatingTasksMap() {
        return mUpdatingTasksMap;
    }

    /**
     * Replaces the map without rebinding; tasks in it are committed when their rows are next
     * bound.
     */
    public void setUpdatingTasksMap(HashMap<LocalDate, List<Task>> updatingTasksMap) {
        mUpdatingTasksMap = updatingTasksMap;
    }

    // subscription to the pending update for the particular task
    private void subscribeToTaskCommitObservable(
            Observable<Response<ResponseBody>> observable,
            Task task,
            ScheduleDay scheduleDay) {
        // The edited task is stamped with the current time before the commit, so it shows a
        // completion time once the save finishes.
        task.setMeasurementDateTime(LocalDateTime.now());
        Task updatingTask = task;
        // Results are handled on the main thread because both handlers change maps, rows and
        // views.
        mUpdateTaskSub = observable.observeOn(AndroidSchedulers.mainThread())
                                   .subscribe(
                                           tr -> onTaskCommitComplete(updatingTask),
                                           throwable -> {
                                               // task failed, allow editing
                                               removeTaskFromMap(task,
                                                                 mPendingTasksMap);
                                               // On failure the task leaves the pending and
                                               // updating maps, so it is no longer shown as saving
                                               // and a later edit can commit it again.
                                               removeTaskFromMap(task,
                                                                 mUpdatingTasksMap);
                                               // add task to map of tasks with errors
                                               addTaskToMap(updatingTask,
                                                            mTasksWithErrorsMap);
                                               // replace scheduleday task with updating task
                                               int taskIndex = indexOfTask(updatingTask);
                                               // Replaces the row with the failed version when the
                                               // task is found; a task not in the current rows is
                                               // only recorded in the error map.
                                               if (taskIndex >= 0) {
                                                   mRowSet.set(taskIndex,
                                                               new DataTask(scheduleDay,
                                                                            updatingTask));
                                               }
                                               // The long toast names the task that failed to save.
                                               Toast.makeText(mContext,
                                                              mContext.getString(
                                                                      R.string.S_Saving_Error_Template
                                                                      , updatingTask.getName
                                                                              ()),
                                                              Toast.LENGTH_LONG)
                                                    .show();
                                               // Only the affected row is redrawn, showing the
                                               // alert icon and the failed values.
                                               notifyItemChanged(
                                                       indexOfTask(updatingTask));
                                           });
    }

    /**
     * On success the task is cleared from all three maps and the stored updating task is cleared
     * from settings, so the row returns to normal on redraw.
     */
    private void onTaskCommitComplete(Task task) {
        removeTaskFromMap(task, mUpdatingTasksMap);
        removeTaskFromMap(task, mPendingTasksMap);
        removeTaskFromMap(task, mTasksWithErrorsMap);

        // clear out the ongoing task from settings
        Core.settings().setUpdatingTask(null);
        // The index is looked up again because the rows may have been rebuilt since the commit
        // started.
        notifyItemChanged(indexOfTask(task));
    }

    /**
     * Removal runs over every date in the map, not only the active one.
     */
    private void removeTaskFromMap(Task task, HashMap<LocalDate, List<Task>> taskMap) {
        Stream.of(taskMap.values())
              .forEach((List<Task> tempTasks) -> removeTaskFromArray(task, tempTasks));
    }

    private void removeTaskFromArray(Task task, List<Task> array) {
        // Matching uses the task schedule id, not task equality, so every entry for the same
        // scheduled task is removed; a copy is streamed so the list is not changed while it is
        // read.
        List<Task> tasksToRemove = Stream.of(new ArrayList<>(array))
                                                 .filter(t -> t.getTaskScheduleId()
                                                                          .equals(task
                                                                                          .getTaskScheduleId()))
                                                 .collect(Collectors.toList());
        // Null schedule ids would fail here, since equals is called on the listed task's id.
        array.removeAll(tasksToRemove);

    }

    /**
     * Entries always go under the active date; a task with the same schedule id is first removed
     * from every date, so each scheduled task appears in the map at most once.
     */
    private void addTaskToMap(Task task, HashMap<LocalDate, List<Task>> taskMap) {
        // add task to the given map under the active date
        if (taskMap.containsKey(mActiveDate)) {
            // The list for the active date is read after the removal, which may have emptied it
            // but never deletes the key.
            removeTaskFromMap(task, taskMap);
            List<Task> tasksWithErrors = taskMap.get(mActiveDate);
            tasksWithErrors.add(task);
        } else {
            // First entry for this date creates its list.
            List<Task> tasksWithErrors = new ArrayList<>();
            tasksWithErrors.add(task);
            taskMap.put(mActiveDate, tasksWithErrors);
        }
    }

    /**
     * Finds the first row whose task equals the given one, or whose survey contains it, and
     * returns -1 when no row matches.
     */
    private int indexOfTask(Task task) {
        int index = -1;
        for (Data data : mRowSet) {
            if ((data instanceof DataTask && ((DataTask)data).getTask() != null && ((DataTask)data)
                    .getTask()
                    .equals(task)) ||
                    (data instanceof DataSurvey && ((DataSurvey)data)
                            .getSurvey() != null && ((DataSurvey)data).getSurvey()
                            .containsTask(task))) {
                // indexOf finds the first equal row object, which here is the row just matched.
                index = mRowSet.indexOf(data);
                break;
            }
        }
        return index;
    }

    /**
     * Returns the failed version stored for the active date that equals the given task, or null
     * when there is none; any exception during the lookup is logged and treated as no error.
     */
    private Task getRelatedErrorTask(Task task) {
        Task errorTask = null;
        try {
            // check whether this task has errors
            if (mActiveDate != null && mTasksWithErrorsMap.containsKey(mActiveDate)) {
                List<Task> tasksWithErrors = mTasksWithErrorsMap.get(mActiveDate);
                for (Task t : tasksWithErrors) {
                    if (t.equals(task)) {
                        // the task has errors!
                        errorTask = t;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // Only the message is logged, not the stack trace.
            Timber.e(ex.getMessage());
        }
        return errorTask;
    }

    /**
     * A header row
     */
    private class DataHeader extends Data {
        /**
         * Text shown in the header row as given; callers pass localised labels or raw tag text.
         */
        private String mHeaderText;

        private DataHeader(String headerText) {
            this.mHeaderText = headerText;
        }

        public String getHeaderText() {
            return mHeaderText;
        }
    }

    /**
     * A divider row
     */
    private class DataDivider extends Data {

        /**
         * Stored with each divider and readable through isInset; the divider binding does not read
         * it.
         */
        private boolean mInset;

        private DataDivider(boolean inset) {
            mInset = inset;
        }

        public boolean isInset() {
            return mInset;
        }
    }

    /**
     * A task row
     */
    class DataTask extends Data {
        /**
         * The schedule day is needed for commits and task details intents; the task may be null
         * for survey rows, whose getTask is overridden.
         */
        private ScheduleDay mScheduleDay;
        private Task mTask;

        /**
         * Private, so only the adapter and DataSurvey create task rows.
         */
        private DataTask(ScheduleDay scheduleDay, Task task) {
            this.mScheduleDay = scheduleDay;
            this.mTask = task;
        }

        public ScheduleDay getScheduleDay() {
            return mScheduleDay;
        }

        public Task getTask() {
            return mTask;
        }

        /**
         * Appointments open the appointment editor; other tasks open task details, told whether a
         * failed save exists for them.
         */
        Intent getIntent() {
            Intent intent;
            Task task = getTask();
            ScheduleDay scheduleDay = getScheduleDay();
            // appointment task type
            if (task.getMeasurementType() == Task.MeasurementType.APPOINTMENT) {
                intent = AppointmentAddEditActivity.generateIntent(mContext, mPatientId, task, null);
                // all other task types
            } else {
                // check if there's an error saving this task
                boolean updatedTask = getRelatedErrorTask(task) != null;
                // The error check runs when the intent is built, so a click after a failed save
                // opens details in error mode.
                intent = TaskDetailsActivity.generateIntent(mContext, mPatientId, updatedTask, task, scheduleDay);
            }
            return intent;
        }

        /**
         * The listener calls getIntent on each click, so a DataSurvey row opens survey details
         * through its override.
         */
        public View.OnClickListener generateOnClick() {
            return view -> mContext.startActivity(getIntent());

        }
    }

    /**
     * A survey row. Surveys are shown as a special type of task through their head tasks.
    */
    private class DataSurvey extends DataTask {
        private Survey mSurvey;

        public DataSurvey(ScheduleDay scheduleDay, Survey survey) {
            // The base task is null; getTask below supplies the head task instead.
            super(scheduleDay, null);
            mSurvey = survey;
        }

        public Survey getSurvey() {
            return mSurvey;
        }

        /**
         * Survey rows open task details for the whole survey and its schedule day.
         */
        @Override
        public Intent getIntent() {
            return TaskDetailsActivity.generateIntent(mContext, mPatientId, getSurvey(), getScheduleDay());
        }

        /**
         * Returns the head task when the survey has one, otherwise null from the base class;
         * sorting, binding and view type checks use this value.
         */
        @Override
        public Task getTask() {
            return mSurvey != null && mSurvey.getHeadTask().isPresent() ?
                    mSurvey.getHeadTask().get() : super.getTask();
        }
    }

    /**
     * A clock in/clock out row
     */
    private class DataClockInClockOut extends Data {
        /**
         * May be null, in which case the row shows blank punch times.
         */
        private TimeCard mTimeCard;

        public DataClockInClockOut(TimeCard timeCard) {
            this.mTimeCard = timeCard;
        }

        public TimeCard getTimeCard() {
            return mTimeCard;
        }
    }

    /**
     * Base class of all rows
     */
    private abstract class Data {}

    /**
     * A notification card row.
     */
    class DataNotification extends Data {
        /**
         * All values come from the constructor; the icon is a drawable resource id loaded by
         * Picasso and the intent starts when the next button is pressed.
         */
        private String  mTitleText;
        private String  mSubtitleText;
        private String  mNextButtonText;
        private String  mBackButtonText;
        private int     mIcon;
        private Intent  mIntent;

        /**
         * A null back button text leaves that button's text unchanged when bound.
         */
        private DataNotification(String titleText, String subtitleText, String nextButtonText,
                                    String backButtonText, int icon, Intent intent) {
            super();
            mTitleText = titleText;
            mSubtitleText = subtitleText;
            mNextButtonText = nextButtonText;
            mBackButtonText = backButtonText;
            mIcon = icon;
            mIntent = intent;
        }

        public String getTitleText() {
            return mTitleText;
        }

        public String getSubtitleText() {
            return mSubtitleText;
        }

        public String getNextButtonText() {
            return mNextButtonText;
        }

        public String getBackButtonText() {
            return mBackButtonText;
        }

        public int getIcon() {
            return mIcon;
        }

        /**
         * Package-visible so onBindViewHolder can start it from the next button.
         */
        Intent getIntent() {
            return mIntent;
        }
    }

    /**
     * Orders tag group keys: null first, the default key last, everything else by String
     * compareTo; for example b, no-tag, a sorts to a, b, no-tag.
     */
    private class TagComparator implements Comparator<String> {

        private String mDefaultKey;

        public TagComparator(String defaultKey) {
            this.mDefaultKey = defaultKey;
        }

        /**
         * The default-key check on the left side comes first, so two default keys compare as 1;
         * tag group keys are unique, so that case does not arise when sorting groups.
         */
        @Override
        public int compare(String lhs, String rhs) {
            int result = -1;
            if (lhs == null && rhs == null) {
                result = 0;
            } else if (lhs == null) {
                result = -1;
            } else if (rhs == null) {
                result = 1;
            } else if (lhs.equals(mDefaultKey)) {
                // Placing the default key after every real tag puts untagged tasks at the end.
                result = 1;
            } else if (rhs.equals(mDefaultKey)) {
                result = -1;
            } else {
                result = lhs.compareTo(rhs);
            }
            return result;
        }
    }

    /**
     * Orders time period keys: null first, then the default key, then the sponsor's list order
     * when given, otherwise String compareTo.
     */
    private class TimePeriodComparator implements Comparator<String> {

        private String mDefaultKey;
        private List<String> mSponsorOrders;

        public TimePeriodComparator(String defaultKey, List<String> sponsorOrders) {
            this.mDefaultKey = defaultKey;
            this.mSponsorOrders = sponsorOrders;
        }

        @Override
        public int compare(String lhs, String rhs) {
            int result = -1;
            if (lhs == null && rhs == null) {
                result = 0;
            } else if (lhs == null) {
                result = -1;
            } else if (rhs == null) {
                result = 1;
            } else if (lhs.equals(mDefaultKey)) {
                // Unlike tags, the default Anytime period sorts first.
                result = -1;
            } else if (rhs.equals(mDefaultKey)) {
                result = 1;
            } else if (mSponsorOrders != null && mSponsorOrders.size() > 0) {
                // The result is the difference of list positions; with list morning, evening, the
                // pair evening and morning gives 1 - 0 = 1, so morning comes first, and a key not
                // in the list has index -1 and sorts before listed ones.
                int lhsIndex = mSponsorOrders.indexOf(lhs);
                int rhsIndex = mSponsorOrders.indexOf(rhs);
                result = lhsIndex - rhsIndex;
            } else {
                result = lhs.compareTo(rhs);
            }
            return result;
        }
    }

    /**
     * Orders task and survey rows by state, then name, then time period, then first tag.
     */
    private class TaskComparator implements Comparator<DataTask> {

        /**
         * INCOMPLETE and IN_PROGRESS give 0, SKIPPED 1 and COMPLETE 2, so open items come first
         * and finished ones last; other states give -1 and sort before open items.
         */
        private Integer sortOrderForState(Task.State state) {
            int retVal = -1;
            switch (state) {
                case INCOMPLETE:
                case IN_PROGRESS:
                    retVal = 0;
                    break;
                case SKIPPED:
                    retVal = 1;
                    break;
                case COMPLETE:
                    retVal = 2;
                    break;
            }
            return retVal;
        }

        /**
         * Rows without a task, or surveys without a survey object, sort before the rest.
         */
        @Override
        public int compare(DataTask lhs, DataTask rhs) {
            int result = -1;
            if ((lhs == null || lhs.getTask() == null) && (rhs == null || rhs.getTask() == null)) {
                result = 0;
            } else if (lhs == null || lhs.getTask() == null ||
                    (lhs instanceof DataSurvey && ((DataSurvey)lhs).getSurvey() == null)) {
                // A survey row whose head task is absent has a null task and is caught by the
                // null-task check above.
                result = -1;
            } else if (rhs == null || rhs.getTask() == null ||
                    (rhs instanceof DataSurvey && ((DataSurvey)rhs).getSurvey() == null)) {
                result = 1;
            } else {
                // Example: an IN_PROGRESS task (0) against a SKIPPED one (1) gives a negative
                // result, so the in-progress task comes first whatever the names.
                result = sortOrderForState(lhs.getTask().getState()).compareTo(
                        sortOrderForState(rhs.getTask().getState()));
                if (result == 0) {
                    String lhsName = lhs instanceof DataSurvey ? ((DataSurvey)lhs)
                            .getSurvey()
                            .getSurveyName() : lhs.getTask()
                                                            .getName();
                    String rhsName = rhs instanceof DataSurvey ? ((DataSurvey)rhs)
                            .getSurvey()
                            .getSurveyName() : rhs.getTask()
                                                            .getName();
                    if (lhsName == null) {
                        result = -1;
                    } else if (rhsName == null) {
                        result = 1;
                    } else {
                        result = lhsName.compareTo(rhsName);
                        // compare time periods if tasks have the same name
                        if (result == 0) {
                            // Equal names fall back to time period order using the sponsor's list,
                            // then to the first tag, with the same rules as the group comparators.
                            Comparator<String> timePeriodComparator = new TimePeriodComparator(mContext.getString(R.string.S_Anytime),
                                                                          mSponsor != null ? mSponsor.getScheduledTaskTimePeriods
                                                                      () :  null);
                            result = timePeriodComparator.compare(lhs.getTask().getScheduledTimePeriod(),
                                                                        rhs.getTask().getScheduledTimePeriod());
                            if (result == 0) {
                                // A task without tags passes null, which the tag comparator sorts
                                // first.
                                String lhsTag = null;
                                String rhsTag = null;
                                if (lhs.getTask().getTags() != null && lhs.getTask().getTags().size() > 0) {
                                    lhsTag = lhs.getTask().getTags().get(0);
                                }
                                if (rhs.getTask().getTags() != null && rhs.getTask().getTags().size() > 0) {
                                    rhsTag = rhs.getTask().getTags().get(0);
                                }
                                Comparator<String> tagComparator = new TagComparator(mContext.getString(R.string.S_No_Tag));
                                result = tagComparator.compare(lhsTag, rhsTag);
                            }
                        }
                    }
                }
            }
            return result;
        }
    }

}
