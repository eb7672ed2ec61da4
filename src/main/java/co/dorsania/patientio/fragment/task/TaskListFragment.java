/*
 * Shows one patient's task schedule for a single selected day, with pull-to-refresh, sort options
 * and a day switcher bar. onCreate reads the patient id, and onCreateView restores the saved day
 * and the time it was saved. onResume decides whether that day is still valid, merges a pending
 * updating task into the adapter, then subscribes to the schedule and app version streams, plus
 * the time card stream when the viewer is not the patient; onPause releases them. Stream values go
 * into ScheduleAdapter and the day switcher, and updateDataState and setSelectedDate choose
 * between the data view and the empty view. Schedule and version errors share one merged error
 * subscription.
 */
package co.dorsania.patientio.fragment.task;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.ManageCarePlanActivity;
import co.dorsania.patientio.adapters.ScheduleAdapter;
import co.dorsania.patientio.adapters.decorations.DividerItemDecoration;
import co.dorsania.patientio.enums.TaskSortOrder;
import co.dorsania.patientio.fragment.RecyclerViewStatesFragment;
import co.dorsania.patientio.interfaces.IDaySwitcherListener;
import co.dorsania.patientio.interfaces.IDaySwitcherProvider;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Schedule;
import co.dorsania.patientio.sdk.model.ScheduleDay;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TimeCard;
import co.dorsania.patientio.sdk.model.TimeCardAction;
import co.dorsania.patientio.sdk.model.User;
import co.dorsania.patientio.sdk.utils.LangUtils;
import co.dorsania.patientio.server.ServerUtils;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.MenuUtil;
import co.dorsania.patientio.util.StringUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.DongleDaySwitcherBar;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

public class TaskListFragment extends RecyclerViewStatesFragment {

  /**
   * Saved-state keys: the selected day as a LocalDate string, and the moment the state was
   * written, which onResume uses to judge staleness.
   */
  private static final String STATE_SELECTED_DATE = "STATE_SELECTED_DATE";
  private static final String STATE_SAVED_TIME    = "STATE_SAVED_TIME";

  private String          mPatientId;
  private Subscription    mSubSchedule;
  private Subscription    mSubAppVersion;
  private Subscription    mSubTimeCard;
  private Subscription    mSubsError;
  private Schedule        mSchedule;
  private ScheduleAdapter mScheduleAdapter;

  private DongleDaySwitcherBar mDaySwitcherBarView;

  /**
   * Set on every setSelectedDate call and restored from saved state; onResume resets the day to
   * today when this is older than five minutes or earlier than today's midnight.
   */
  private LocalDateTime mLastDateSelectionTime;

  /**
   * The patient id stored here is required: onCreate reads it back with get() and has no fallback.
   */
  public static TaskListFragment newInstance(String patientId) {
    TaskListFragment fragment = new TaskListFragment();

    Bundle args = new Bundle();
    args = ArgUtils.addPatientId(args, patientId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    mPatientId = ArgUtils.getPatientId(args).get();

    // Loading stays visible until a stream callback calls updateDataState or setSelectedDate finds
    // data in the adapter.
    showLoading(getString(R.string.S_Loading_Template, getString(R.string.S_Tasks)));
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
    final View view = super.onCreateView(inflater, container, savedInstance);

    // Init Date Switcher
    mDaySwitcherBarView = ButterKnife.findById(view, R.id.day_switcher_bar);
    ViewCompat.setElevation(mDaySwitcherBarView,
        getResources().getDimensionPixelSize(R.dimen.default_toolbar_elevation));
    mDaySwitcherBarView.setDaySwitcherListener(mDaySwitcherListener);

    // A day restored here can still be replaced in onResume if the saved timestamp is stale.
    if (savedInstance != null) {
      if (savedInstance.containsKey(STATE_SAVED_TIME)) {
        mLastDateSelectionTime = LocalDateTime.parse(savedInstance.getString(STATE_SAVED_TIME));
      }
      if (savedInstance.containsKey(STATE_SELECTED_DATE)) {
        mSelectedDate = LocalDate.parse(savedInstance.getString(STATE_SELECTED_DATE));
      }
    }

    getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity(), 1));

    return view;
  }

  @Override
  public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
    mScheduleAdapter = new ScheduleAdapter(getActivity(), mPatientId);
    // On a fresh fragment no day is chosen yet; onResume supplies one through setSelectedDate.
    if (mSelectedDate != null) {
      mScheduleAdapter.setSelectedDate(mSelectedDate);
    }
    return mScheduleAdapter;
  }

  @Override
  public boolean allowPullToRefresh() {
    return true;
  }

  @Override
  public void onActionRefresh() {
    mDaySwitcherBarView.makeSelectedVisible();
    Core.data().getUser(mPatientId).refreshData(false);
    Core.data().getSchedule(mPatientId).refreshData(false);
    Core.data().getUserBranding(mPatientId).refreshData(false);

    // The time card is refreshed only when a user is logged in and differs from the patient.
    // subscribeToDataStreams uses the same test, so only that case has a time card subscription to
    // receive the refresh.
    if (Core.settings().getLoggedInUserId().isPresent() && !Core.settings().getLoggedInUserId()
        .get()
        .equals(mPatientId)) {
      Core.data().getCurrentPatientTimeCard(mPatientId).refreshData(false);
    }
  }


  //----------------------------------------------------------------------------------------------
  // MARK: - Lifecycle
  //----------------------------------------------------------------------------------------------

  @Override
  public void onResume() {
    super.onResume();

    // Worked example: state saved at 10:00 and resumed at 10:06 is before 10:01, so the day resets
    // to today. State saved at 23:58 and resumed at 00:01 is before today's midnight, so it also
    // resets, even though only three minutes passed.
    if (mSelectedDate == null ||
        mLastDateSelectionTime == null ||
        mLastDateSelectionTime.isBefore(LocalDateTime.now().minusMinutes(5)) ||
        mLastDateSelectionTime.isBefore(LocalDate.now().toLocalDateTime(LocalTime.MIDNIGHT))) {

      // If mSelectedDate is null, we have an entirely new fragment.
      // If mLastDateSelectionTime is null, we can't be sure how old the saved date was.

      // Select today's date if we do not have a date or if the date that is selected is older
      // than our 'stateless timeout'.
      mSelectedDate = LocalDate.now();
    }

    // Any entry with the same task id and scheduled time period is dropped before the pending task
    // is appended. Each id/period pair therefore appears once under the selected day. The key is
    // mSelectedDate, not a date read from the task.
    if (Core.settings().getUpdatingTask().isPresent()) {
      Task updatingTask = Core.settings().getUpdatingTask().get();
      HashMap<LocalDate, List<Task>> updatingTasksMap = mScheduleAdapter.getUpdatingTasksMap();
      List<Task> updatingTasks = new ArrayList<>();
      if (updatingTasksMap.containsKey(mSelectedDate)) {
        updatingTasks = updatingTasksMap.get(mSelectedDate);
      }

      // Remove the task being updated from the list of updating tasks.
      updatingTasks = Stream.of(updatingTasks)
          .filter(task -> !task.getTaskId().equals(updatingTask.getTaskId()) ||
              !task.getScheduledTimePeriod().equals(updatingTask.getScheduledTimePeriod()))
          .collect(Collectors.toList());

      // Add the newly updated task to updating list and set the updating tasks map back to the adapter.
      updatingTasks.add(updatingTask);
      updatingTasksMap.put(mSelectedDate, updatingTasks);
      // The map came from the adapter and was changed in place; setting it back lets the adapter
      // act on the change.
      mScheduleAdapter.setUpdatingTasksMap(updatingTasksMap);
    }

    // This also stamps mLastDateSelectionTime, so the five-minute timeout restarts from each
    // resume.
    setSelectedDate(mSelectedDate);
    mDaySwitcherBarView.makeSelectedVisible();

    // Subscriptions are created on every resume and released in onPause, so callbacks only arrive
    // while the fragment is in the foreground.
    subscribeToDataStreams();
  }

  @Override
  public void onPause() {
    super.onPause();

    SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(
        mSubSchedule,
        mSubAppVersion,
        mSubTimeCard,
        mSubsError));
  }

  //----------------------------------------------------------------------------------------------
  // MARK: - Options Menu
  //----------------------------------------------------------------------------------------------

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clears items already present before inflating, so this menu's items are not added twice.
    menu.clear();
    inflater.inflate(R.menu.menu_task_list, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // The sort group's visibility and enabled state both follow MenuUtil.hasOptionsMenu.
    MenuItem sort = menu.findItem(R.id.menu_task_list_sort_group);
    if (sort != null) {
      boolean showSort = MenuUtil.hasOptionsMenu(this);
      sort.setVisible(showSort);
      sort.setEnabled(showSort);
    }

    // Without a sponsor, the manage-plan item is left exactly as inflated.
    if (mScheduleAdapter.getSponsor() != null) {
      MenuItem manage = menu.findItem(R.id.manage_plan);
      if (manage != null) {
        boolean showManage =
            mScheduleAdapter.getSponsor().getSponsorSettings().getPatientCarePlansUIEnabled();
        manage.setVisible(showManage);
        manage.setEnabled(showManage);
      }
    }
  }

  /**
   * The four handled ids consume the event and return true; every other id is passed to the
   * superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case R.id.manage_plan:
        Intent intent = ManageCarePlanActivity.generateIntent(getActivity(), mPatientId);
        getActivity().startActivity(intent);
        break;
      case R.id.sort_by_name:
        setSortOrder(TaskSortOrder.NAME);
        break;
      case R.id.sort_by_time:
        setSortOrder(TaskSortOrder.TIME);
        break;
      case R.id.sort_by_tag:
        setSortOrder(TaskSortOrder.TAG);
        break;
      default:
        result = super.onOptionsItemSelected(item);
        return result;
    }
    return true;
  }


  //----------------------------------------------------------------------------------------------
  // MARK: - EmptyView manager
  //----------------------------------------------------------------------------------------------

  @Override
  protected EmptyViewManager createEmptyViewManager() {
    // If no day is chosen yet, the empty view keeps its own default of today.
    final TasksEmptyView emptyViewManager = new TasksEmptyView();
    if (mSelectedDate != null) {
      emptyViewManager.mDate = mSelectedDate;
    }
    return emptyViewManager;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_tasks;
  }


  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mSelectedDate != null) {
      outState.putString(STATE_SELECTED_DATE, mSelectedDate.toString());
    }
    // The timestamp is written even when no day is selected, so onResume can always measure the
    // state's age.
    outState.putString(STATE_SAVED_TIME, LocalDateTime.now().toString());
  }

  //----------------------------------------------------------------------------------------------
  // MARK: - Private methods
  //----------------------------------------------------------------------------------------------


  private LocalDate mSelectedDate;

  /**
   * The enum name is stored through toString so getSortOrder can parse it back with valueOf.
   * Saving is skipped while detached from an activity, but the adapter is still updated.
   */
  private void setSortOrder(final TaskSortOrder sortOrder) {

    if (getActivity() != null) {
      Core.settings().setTaskListSortOrder(sortOrder.toString());
    }

    if (mScheduleAdapter != null) {
      mScheduleAdapter.setSortOrder(sortOrder);
    }
  }

  /**
   * Pushes the day to the adapter, the empty view and the switcher bar. It switches between data
   * and empty view only once the adapter holds data; before that, the current state, such as
   * loading, is left alone.
   */
  private void setSelectedDate(LocalDate date) {

    mSelectedDate = date;

    // Refresh the last selection timestamp.
    mLastDateSelectionTime = LocalDateTime.now();

    if (mScheduleAdapter != null) {
      mScheduleAdapter.setSelectedDate(mSelectedDate);
    }

    if (getEmptyViewManager() != null && getEmptyViewManager() instanceof TasksEmptyView) {
      ((TasksEmptyView) getEmptyViewManager()).setDate(mSelectedDate);
    }

    if (mDaySwitcherBarView != null) {
      mDaySwitcherBarView.setSelectedDate(mSelectedDate);
    }

    if (mScheduleAdapter.hasData()) {
      if (mScheduleAdapter.getItemCount() > 0) {
        showData();
      } else {
        showEmpty();
      }
    }
  }

  /**
   * Limits day navigation to the loaded schedule's range. With no schedule, or a schedule without
   * days, both directions are refused.
   */
  private IDaySwitcherListener mDaySwitcherListener = new IDaySwitcherListener() {

    @Override public boolean canSelectPreviousDay(IDaySwitcherProvider view) {

      // The first schedule day is taken as the earliest, so the list is relied on to be in
      // ascending date order.
      LocalDate earliestDate = null;
      if (mSchedule != null &&
          mSchedule.getScheduleDays() != null &&
          mSchedule.getScheduleDays().size() > 0) {
        earliestDate = mSchedule.getScheduleDays().get(0).getDate();
      }

      if (earliestDate != null) {
        LocalDate currentDate = mSelectedDate;
        return (currentDate.isAfter(earliestDate));
      }
      return false;
    }

    @Override public boolean canSelectNextDay(IDaySwitcherProvider view) {

      // Set last date we can select
      LocalDate lastDate = null;
      if (mSchedule != null &&
          mSchedule.getScheduleDays() != null &&
          mSchedule.getScheduleDays().size() > 0) {
        // Worked example: the schedule ends yesterday. Selecting two days ago is before the last
        // day, so moving forward is allowed. Selecting yesterday is not before the last day but is
        // before today, so it is still allowed. Selecting today gives false on both tests.
        lastDate = mSchedule.getScheduleDays().get(mSchedule.getScheduleDays().size() - 1).getDate();
      }

      if (lastDate != null) {
        LocalDate currentDate = mSelectedDate;
        LocalDate today = new LocalDate();

        boolean beforeLastSchedDate = (currentDate.isBefore(lastDate));

        // Moving forward is also allowed as long as the selected date is before today.
        boolean beforeToday = (currentDate.isBefore(today));

        return beforeLastSchedDate || beforeToday;
      }
      return false;
    }

    // Every day picked in the bar goes through setSelectedDate, which updates the adapter, empty
    // view and timestamp.
    @Override public void didSelectDay(IDaySwitcherProvider view, LocalDate day) {
      setSelectedDate(day);
    }
  };

  private void subscribeToDataStreams() {

    // Error streams are collected here and merged into one subscription at the end of this method.
    List<Observable<Throwable>> errorObservables = new ArrayList<>();

    mSubSchedule = Core.data().getSchedule(mPatientId)
        .valueStream()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(schedule -> {
          mSchedule = schedule;
          // The schedule is stored even while paused so the day switcher callbacks can use it.
          // Views are touched only while resumed.
          if (isResumed()) {
            if (schedule != null) {
              // The sort order is recomputed on each schedule emission, which lets a saved setting
              // take priority over the schedule contents.
              mScheduleAdapter.setSortOrder(getSortOrder(schedule));
            }

            mScheduleAdapter.setSchedule(mSchedule);
            mDaySwitcherBarView.setSchedule(mSchedule);

            updateDataState();
          }
        }, genErrorAction());
    errorObservables.add(Core.data().getSchedule(mPatientId).errorStream());

    mSubAppVersion = Core.data().getAppVersion(mPatientId)
        .valueStream()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(appVersions -> {

          // Fallback used only when looking up package info fails.
          String currentVersion = "3.1";
          try {
            currentVersion = getActivity().getPackageManager()
                .getPackageInfo(getActivity().getPackageName(), 0).versionName;
          } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Package info not found");
          }
          String newestVersion = appVersions.get(getActivity().getPackageName());

          // The adapter gets both the newest version string and the upgrade flag. With 3.1
          // installed and 3.2 newest, versionCompare is negative, so the flag is true.
          mScheduleAdapter.setLatestVersion(newestVersion);
          // needsUpgrade is true only when the installed current version compares lower than the
          // newest version.
          mScheduleAdapter.setNeedsUpgrade(StringUtils.versionCompare(currentVersion,
              newestVersion) < 0);

          updateDataState();
        }, genErrorAction());
    // Time card errors are only logged by their own handler and are never added to this list, so
    // they never show the error state.
    errorObservables.add(Core.data().getAppVersion(mPatientId).errorStream());

    // If we're caring for a patient, load the patient's current TimeCard and pass it to the
    // ScheduleAdapter.
    if (Core.settings().getLoggedInUserId().isPresent() && !Core.settings().getLoggedInUserId().get()
        .equals(mPatientId)) {

      // Only subscribed when a logged-in user is viewing another person's tasks, matching the test
      // in onActionRefresh.
      mSubTimeCard = Core.data().getCurrentPatientTimeCard(mPatientId)
          .valueStream()
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(timeCard -> {
            if (isResumed()) {
              if (timeCard != null) {
                // Worked example: a punch-out at 18:00 yesterday makes the adapter show a new,
                // empty card for the logged-in user and patient. A punch-out today, or none at
                // all, passes the card through. A null card leaves the adapter's previous card in
                // place.
                if (timeCard.getPunchOut().isPresent() &&
                    timeCard.getPunchOut().get().getPunchTime() != null &&
                    timeCard.getPunchOut().get().getPunchTime().toLocalDate().isBefore(LocalDate.now())) {
                  // If the patient punched out before today, assume the patient is NOT currently
                  // punched in and indicate this with an empty timecard.
                  TimeCard card = new TimeCard(Core.settings().getLoggedInUserId().get(), mPatientId);
                  mScheduleAdapter.setPatientTimecard(card);
                } else {
                  mScheduleAdapter.setPatientTimecard(timeCard);
                }
              }
            }
          }, throwable -> Timber.e(throwable, "TimeCard failure"));
    }

    // Create single subscription for all possible errors.
    mSubsError = Observable.merge(errorObservables)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(genErrorAction(), genErrorAction());
  }

  /**
   * Unlike setSelectedDate, this picks the empty view even when the adapter has no data yet.
   */
  private void updateDataState() {
    if (mScheduleAdapter != null && mScheduleAdapter.getItemCount() > 0) {
      showData();
    } else {
      showEmpty();
    }
  }

  /**
   * Logs the throwable, then shows a generic error title with the message ServerUtils maps from
   * the throwable.
   */
  private Action1<Throwable> genErrorAction() {
    return throwable -> {
      Timber.e(throwable, "genErrorAction Exception");
      showError(getString(R.string.S_Error_Bang),
          ServerUtils.serviceErrorForThrowable(throwable).getLocalizedMessage());
    };
  }

  /**
   * Days are checked in order, and the first day with a match decides. Example: the first day has
   * only Anytime tasks, one of them tagged, so the result is TAG even if a later day has timed
   * tasks.
   */
  private TaskSortOrder getSortOrder(Schedule schedule) {
    // - If a valid sort order is saved in settings, use it.
    // - Otherwise go through the schedule day by day: a task with a specific scheduled time
    //   period (not empty and not "Anytime") means TIME; failing that, a task with tags on the
    //   same day means TAG.
    // - If nothing matches, default to TIME.

    if (Core.settings().getTaskListSortOrder().isPresent()) {
      String sortString = Core.settings().getTaskListSortOrder().get();
      try {
        // valueOf throws for a name that is not a TaskSortOrder constant; the catch lets the
        // schedule decide instead.
        TaskSortOrder order = TaskSortOrder.valueOf(sortString);
        return order;
      } catch (Exception ex) {
        // Do nothing, let code continue on down to calculate value from schedule object.
      }
    }

    if (schedule != null) {
      if (schedule.getScheduleDays() != null) {
        for (ScheduleDay day : schedule.getScheduleDays()) {
          if (day.getTasks() != null) {
            for (Task task : day.getTasks()) {
              String taskTime = task.getScheduledTimePeriod();
              // Compared with the localized Anytime string, so the result depends on the text the
              // schedule carries in the current language.
              if (!TextUtils.isEmpty(taskTime) && !taskTime.equals(getString(R.string.S_Anytime))) {
                return TaskSortOrder.TIME;
              }
            }

            for (Task task : day.getTasks()) {
              if (task.getTags() != null && task.getTags().size() > 0) {
                return TaskSortOrder.TAG;
              }
            }

          }
        }
      }
    }
    return TaskSortOrder.TIME;
  }

  /**
   * Any scroll after a video has started marks that video task complete, and keeps the selected
   * day visible in the bar.
   */
  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    if (mScheduleAdapter.getVideoStarted()) {
      mScheduleAdapter.videoTaskCompleted();
    }
    mDaySwitcherBarView.makeSelectedVisible();
  }

  //----------------------------------------------------------------------------------------------
  // MARK: - Private classes
  //----------------------------------------------------------------------------------------------

  public static class TasksEmptyView extends EmptyViewManager {

    /**
     * Assigned by the view binder in bindEmptyView and cleared by its unbind.
     */
    @Bind(R.id.task_list_no_tasks_container) ViewGroup mNoTasksContainer;
    @Bind(R.id.no_tasks_title) TextView                mNoTasksTitleView;

    private User mUser;
    /**
     * Defaults to today; createEmptyViewManager and setSelectedDate replace it.
     */
    private LocalDate mDate = LocalDate.now();

    /**
     * Both setters call bind, which writes to mNoTasksTitleView, so they need bindEmptyView to
     * have bound the views first.
     */
    public void setUser(final User mUser) {
      this.mUser = mUser;

      bind();
    }

    public void setDate(final LocalDate date) {
      this.mDate = date;

      bind();
    }

    /**
     * Shows the other-person title only when the user is not the logged-in user and has a
     * non-empty casual name. A null user, the logged-in user or an empty name gets the generic
     * title.
     */
    private void bind() {

      // Show the user's name when the tasks belong to someone other than the logged in user.
      if (mUser != null) {
        boolean loggedInUser = false;

        if (Core.settings().getLoggedInUserId().isPresent()) {
          // With no logged-in id stored, any named user counts as someone else.
          loggedInUser = Core.settings().getLoggedInUserId().get().equals(mUser.getUserId());
        }

        String userName = LangUtils.casualName(mUser.getFirstName(), mUser.getLastName());

        if (!loggedInUser && !TextUtils.isEmpty(userName)) {
          mNoTasksTitleView.setText(
              Core.context().getString(R.string.S_No_Tasks_Other_Title, userName));
        } else {
          bindNoUser();
        }
      } else {
        bindNoUser();
      }
    }

    private void bindNoUser() {

      mNoTasksTitleView.setText(Core.context().getString(R.string.S_No_Tasks_Title));
    }

    @Override
    public int getLayoutResId() {
      return R.layout.recyclerview_states_empty_tasks;
    }

    /**
     * Binds the views, then re-applies the stored user and date so values set earlier show on the
     * new views.
     */
    @Override
    public void bindEmptyView(View view) {
      ButterKnife.bind(this, view);

      setUser(mUser);
      setDate(mDate);
    }
  }
}
