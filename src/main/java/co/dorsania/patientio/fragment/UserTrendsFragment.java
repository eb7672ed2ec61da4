/*
 * Shows a patient's completed tasks as charts grouped into titled sections, with a pull-to-refresh
 * control, an error line and a placeholder for the loading and empty states. onCreateView binds
 * the views, brands the refresh layout and attaches the adapter. onResume loads the saved task
 * selection, subscribes to the task value and error streams and shows the spinner; onPause
 * unsubscribes both streams. Each task list that arrives while resumed is marked against the
 * selection, turned by getAdapterRows into sorted header and chart rows, and ends the spinner. The
 * menu either switches the chart interval and rebuilds rows from the last list, or opens the
 * trends settings screen.
 */
package co.dorsania.patientio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.activity.TrendsSettingsActivity;
import co.dorsania.patientio.adapters.StandardListViewAdapter;
import co.dorsania.patientio.branding.BrandingManager;
import co.dorsania.patientio.branding.SwipeRefreshLayoutViewBrander;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.server.model.IntervalType;
import co.dorsania.patientio.util.ArgUtils;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.widget.ListViewChartData;
import co.dorsania.patientio.widget.ListViewHeaderData;
import co.dorsania.patientio.widget.ListViewItemData;
import co.dorsania.patientio.widget.SwipeRefreshLayoutScrollableWatcher;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UserTrendsFragment extends Fragment {
	@Bind(R.id.list_view)
	ListView mListView;

	@Bind(R.id.swipe_container)
	SwipeRefreshLayoutScrollableWatcher mSwipeLayout;

	@Bind(R.id.error_view)
	TextView mErrorView;

	@Bind(R.id.no_data_loading_container)
	LinearLayout mNoDataLoadingContainer;

	@Bind(R.id.no_data_loading_progress_bar)
	ProgressBar mNoDataLoadingProgressBar;

	@Bind(R.id.no_data_loading_message)
	TextView mNoDataLoadingMessage;

	@Bind(R.id.no_data_loading_image_view)
	ImageView mNoDataLoadingImageView;

	private StandardListViewAdapter mAdapter;
	/**
	 * Passed into every chart row; the menu switches it between DAY and MONTH.
	 */
	private IntervalType             mIntervalType = IntervalType.MONTH;
	/**
	 * The last task list received; the menu uses it to rebuild rows without waiting for new data.
	 * It stays null until the first list arrives.
	 */
	private List<Task> mTasks;
	private Subscription mSubTasks;
	private Subscription mSubError;

	private String       mPatientId;
	/**
	 * Null or empty means the tasks' own included-in-trends flags are left untouched.
	 */
	private List<String> mSelectedTaskIds;
	/**
	 * Stays false until the user picks an interval from the menu, and is then passed to every
	 * chart row built afterwards.
	 */
	private boolean      mAnticipatingViewLevelUpdate = false;
	private String       mBrandingPool;

	/**
	 * Stores the patient id in the arguments so that it survives fragment recreation; onCreate
	 * reads it back.
	 */
	public static UserTrendsFragment newInstance(String patientId) {
		UserTrendsFragment fragment = new UserTrendsFragment();
		Bundle args = new Bundle();
		args = ArgUtils.addPatientId(args, patientId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the patient id argument put there by newInstance.
		mPatientId = ArgUtils.getPatientId(getArguments()).get();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container,
	                         final Bundle savedInstance) {
		final View view = inflater.inflate(R.layout.fragment_user_trends, container, false);
		ButterKnife.bind(this, view);
		// Reads the patient id again, this time straight from the bundle key, before it is used to
		// look up the branding pool.
		mPatientId = getArguments().getString("ARG_PATIENT_ID");
		mBrandingPool = BrandingManager.getBrandingPoolForUserId(mPatientId);

		// Branding
		final SwipeRefreshLayoutViewBrander refreshLayoutBrander = new SwipeRefreshLayoutViewBrander(mBrandingPool);
		refreshLayoutBrander.brandView(mSwipeLayout);

		// A pull only asks for fresh data. The new list comes back through the subscription made
		// in subscribeToDataStreams, which also stops the spinner.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Core.data().getCompletedTasks(mPatientId).refreshData(false);
			}
		});
		mAdapter = new StandardListViewAdapter(getActivity(), mPatientId);
		mListView.setAdapter(mAdapter);
		mListView.setItemsCanFocus(false);
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		// The placeholder starts visible with the progress bar and the loading text, and stays
		// that way until getAdapterRows replaces them.
		mNoDataLoadingContainer.setVisibility(View.VISIBLE);
		mNoDataLoadingProgressBar.setVisibility(View.VISIBLE);
		mNoDataLoadingMessage.setText(getString(R.string.S_Loading_Trends));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		/*-------------------*
		 * Get Selected Tasks
		 *-------------------*/
		if (Core.settings().getSelectedTrendsTasks(mPatientId).isPresent()) {
			// Copied into a new list. If no selection is stored, any earlier value of the field is
			// kept.
			mSelectedTaskIds = new ArrayList<>(Core.settings().getSelectedTrendsTasks(mPatientId).get());
		}
		/*-------------------*/


		subscribeToDataStreams();
		// The spinner stays on until the first task list arrives and unsetLoading runs.
		setLoading();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Both subscriptions are released so no callbacks reach a paused fragment; onResume
		// creates them again.
		SubscriptionUtils.unsubscribeSubscriptions(Arrays.asList(mSubTasks,
				mSubError
		));
	}

	private void subscribeToDataStreams() {
		final ArrayList<Observable<Throwable>> errorObservables = new ArrayList<>();
		// Clears and hides any earlier error before subscribing again.
		setErrorViewShowing(null);

		mSubTasks = Core.data().getCompletedTasks(mPatientId).valueStream()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(tasks -> {
					// Lists delivered while the fragment is not resumed are dropped.
					if (isResumed()) {
						mTasks = tasks;

						// If we pick the specific tasks...
						if (mSelectedTaskIds != null && mSelectedTaskIds.size() > 0) {
							for (Task task : tasks) {
								final int taskIdIndex = mSelectedTaskIds.indexOf(task.getTaskId());
								if (taskIdIndex < 0) {
									task.setIncludedInTrends(false);
								} else {
									task.setIncludedInTrends(true);
								}
							}
						}

						mAdapter.setRows(getAdapterRows(tasks));
						unsetLoading();
					}
				}, genErrorAction());
		errorObservables.add(Core.data().getCompletedTasks(mPatientId).errorStream());

		// Errors arrive as ordinary values on the error stream, so the same action handles both
		// the values and a failure of the stream itself.
		mSubError = Observable.merge(errorObservables)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(genErrorAction(), genErrorAction());
	}

	private Action1<Throwable> genErrorAction() {
		return throwable -> {
			setErrorForThrowable(throwable);
		};
	}

	private void setLoading() {
		mSwipeLayout.setRefreshing(true);
	}

	private void unsetLoading() {
		mSwipeLayout.setRefreshing(false);
	}

	/**
	 * Tries the localized message first, then the plain message, then a generic network message.
	 * The generic message is used only while attached to an activity, because getString needs one;
	 * otherwise the view is left as it was.
	 */
	final void setErrorForThrowable(final Throwable throwable) {
		if (!TextUtils.isEmpty(throwable.getLocalizedMessage())) {
			setErrorViewShowing(throwable.getLocalizedMessage());
		} else if (!TextUtils.isEmpty(throwable.getMessage())) {
			setErrorViewShowing(throwable.getMessage());
		} else if (getActivity() != null) {
			setErrorViewShowing(getString(R.string.S_Network_error_MESSAGE));
		}
	}

	/**
	 * An empty or null error clears and hides the view; any other text is shown inside the
	 * request-error format. The null check covers calls made while no views are bound.
	 */
	private void setErrorViewShowing(final String error) {
		if (mErrorView != null) {
			if (!TextUtils.isEmpty(error)) {
				mErrorView.setText(getString(R.string.S_Request_ERROR, error));
			} else {
				mErrorView.setText(null);
			}

			mErrorView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		// Clears the menu first so that only the trends items remain after inflation.
		menu.clear();
		inflater.inflate(R.menu.menu_trends, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.show_weekly:
				// The rows are rebuilt at once only if data has arrived. Otherwise the new
				// interval takes effect when the first list comes in.
				mAnticipatingViewLevelUpdate = true;
				mIntervalType = IntervalType.DAY;
				if (mTasks != null) {
					mAdapter.setRows(getAdapterRows(mTasks));
					mAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.show_monthly:
				mAnticipatingViewLevelUpdate = true;
				mIntervalType = IntervalType.MONTH;
				if (mTasks != null) {
					mAdapter.setRows(getAdapterRows(mTasks));
					mAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.customize:
				// The selection chosen on that screen is read back in onResume when the user
				// returns.
				final Intent intent = TrendsSettingsActivity.createIntent(getActivity(), mPatientId);
				getActivity().startActivity(intent);
				break;

			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Keeps only tasks whose charting method is not NONE and groups them by their lowercased first
	 * tag, or by "other" when a task has no tags. Each group is sorted by lowercased name, and
	 * groups are emitted in key order as a header followed by its included tasks. Example: Walk
	 * and Run tagged Exercise, plus an untagged bp, give the rows exercise, Run, Walk, other, bp.
	 * The method also updates the placeholder views, so it needs bound views.
	 */
	private ArrayList<ListViewItemData> getAdapterRows(final List<Task> tasks) {
		// Group charted tasks by their first tag
		final HashMap<String, List<ListViewChartData>> sectionRows = new HashMap<>();
		final ArrayList<ListViewItemData> rows = new ArrayList<>();
		String tag;
		for (final Task task : tasks) {
			if (task.getChartingMethod() != Task.ChartingMethod.NONE) {
				tag = "other";
				if (task.getTags() != null && task.getTags().size() > 0) {
					tag = task.getTags().get(0).toLowerCase();
				}
				if (!sectionRows.containsKey(tag)) {
					sectionRows.put(tag, new ArrayList<>());
				}
				sectionRows.get(tag).add(new ListViewChartData(task,
						mPatientId,
						mAnticipatingViewLevelUpdate,
						mIntervalType));
			}

		}

		// Sort individual rows
		for (final List<ListViewChartData> listViewCharts : sectionRows.values()) {
			Collections.sort(listViewCharts, (listViewChart, listViewChart2) ->
							listViewChart.getTask().getName().toLowerCase().compareTo(listViewChart2.getTask().getName().toLowerCase())
			);
		}

		// Put everything into a list
		final List<String> sortedKeys = new ArrayList<>();
		sortedKeys.addAll(sectionRows.keySet());
		// Natural String order, so "other" is sorted among the real tags rather than placed last.
		Collections.sort(sortedKeys);
		for (final String key : sortedKeys) {
			rows.add(new ListViewHeaderData(key));
			rows.addAll(
					Stream.of(sectionRows.get(key))
							.filter(dataTask -> dataTask.getTask().isIncludedInTrends())
							.collect(Collectors.<ListViewItemData>toList())
			);

			// Did the last list item turn out to be a header? Remove this header.
			if (rows.get(rows.size() - 1) instanceof ListViewHeaderData) {
				rows.remove(rows.size() - 1);
			}
		}

		// Hide the loader, show the list
		mNoDataLoadingProgressBar.setVisibility(View.GONE);
		// No rows shows the placeholder with its image and the no-trends text instead of the list.
		if (rows.size() == 0) {
			mListView.setVisibility(View.GONE);
			mNoDataLoadingContainer.setVisibility(View.VISIBLE);
			mNoDataLoadingImageView.setVisibility(View.VISIBLE);
			mNoDataLoadingMessage.setText(getString(R.string.S_No_Trends_Title));
		} else {
			mListView.setVisibility(View.VISIBLE);
			mNoDataLoadingImageView.setVisibility(View.GONE);
			mNoDataLoadingContainer.setVisibility(View.GONE);
		}

		return rows;

	}
}
