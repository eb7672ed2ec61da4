/*
 * Holds one survey's tasks and walks them as a chain. The chain starts at the task whose
 * SurveyInfo is marked head, and getNextTask picks each following task from the current task's
 * answers and branching rules. getCurrentSurveyState, getTopTask, getLastTask, getSurveyComplete
 * and getTaskState are all built on getHeadTask and getNextTask. The shared state is mTasks, which
 * setTasks fills and setTask edits in place. Survey id, name and tasks go to and from JSON, and
 * Parcel creation goes through the Data superclass.
 */
package co.dorsania.patientio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.dorsania.patientio.sdk.json.JSONUtils;
import co.dorsania.patientio.sdk.model.Task.State;
import co.dorsania.patientio.sdk.utils.TaskUtils;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Survey extends Data {

	private static final String JSON_SURVEY_ID = "JSON_SURVEY_ID";
	private static final String JSON_SURVEY_NAME = "JSON_SURVEY_NAME";
	private static final String JSON_SURVEY_TASKS = "JSON_SURVEY_TASKS";

	private String mSurveyId;
	private String mSurveyName;
	private List<Task> mTasks;
	/**
	 * Neither toJSONObject nor fromJSONObject writes or reads this flag.
	 */
	private boolean mHasAlertedTask = false;

    public Survey() {
    }

    private Survey(Parcel in) {
        super(in);
    }

    public Survey(Survey original) {
        JSONUtils.jsonableCopy(original, this);
    }

	public String getSurveyId() {
		return mSurveyId;
	}

	public void setSurveyId(String surveyId) {
		this.mSurveyId = surveyId;
	}

	public String getSurveyName() {
		return mSurveyName;
	}

	public void setSurveyName(String surveyName) {
		this.mSurveyName = surveyName;
	}

	public boolean getHasAlertedTask() {
		return mHasAlertedTask;
	}

	public void setHasAlertedTask(boolean hasAlertedTask) {
		this.mHasAlertedTask = hasAlertedTask;
	}

	public List<Task> getTasks() {
		// With no list yet, a fresh empty list is returned, so adding to it stores nothing; after
		// setTasks or setTask the live list is returned.
		return mTasks == null ? new ArrayList<>() : mTasks;
	}

	/**
	 * A survey with no head task counts as complete, since getSurveyComplete never enters its
	 * loop. With head A incomplete, the current state is [A] and its top equals the head, giving
	 * INCOMPLETE. With A complete and B not, the top is B, giving IN_PROGRESS.
	 */
	public State getTaskState() {
		State s;
		if (getSurveyComplete()) {
			s = State.COMPLETE;
		} else {
			Optional<Task> currentTaskO = getTopTask();
			Optional<Task> headTaskO = getHeadTask();
			if (currentTaskO.isPresent()
					&& headTaskO.isPresent()
					&& TaskUtils.tasksMatch(currentTaskO.get(), headTaskO.get())) {
				s = State.INCOMPLETE;
			} else {
				s = State.IN_PROGRESS;
			}
		}
		return s;
	}

	public void setTasks(List<Task> tasks) {
		if (mTasks == null) {
			mTasks = new ArrayList<>();
		}
		// Passing the owned list back would clear it before addAll and lose every task.
		if (tasks == mTasks) {
			return;
		}
		mTasks.clear();
		// Null or empty input leaves mTasks empty rather than null.
		if (tasks != null && tasks.size() > 0) {
			mTasks.addAll(tasks);
		}
	}

	public void setTask(Task updatedTask) {
		if (mTasks == null) {
			mTasks = new ArrayList<>();
		}
		if (updatedTask != null) {
			// Only the first task with the same schedule id is replaced; an update with no match
			// is dropped. The updated task's schedule id must be non-null.
			for(Task oldTask : mTasks) {
				if (updatedTask.getTaskScheduleId().equals(oldTask.getTaskScheduleId())) {
					mTasks.set(mTasks.indexOf(oldTask),updatedTask);
					break;
				}
			}

		}
	}

	/**
	 * Returns the first head in list order, so list order decides if several tasks are flagged.
	 */
	public Optional<Task> getHeadTask(){
		if (mTasks != null && mTasks.size() > 0) {
			for(Task task : mTasks) {
				if (task.getSurveyInfo().isPresent() && task.getSurveyInfo().get().isHead()) {
					Timber.d("getHeadTask:" + task.getName());
					return Optional.of(task);
				}
			}
		}

		return Optional.absent();
	}

	/**
	 * This is the first incomplete task on the chain, or the last task reached when the chain runs
	 * out.
	 */
	public Optional<Task> getTopTask() {
		List<Task> currentSurveyState = getCurrentSurveyState();
		if (currentSurveyState.size() > 0) {
			return Optional.fromNullable(currentSurveyState.get(currentSurveyState.size() - 1));
		} else {
			return Optional.absent();
		}
	}

	/**
	 * Follows getNextTask from the head until no next task resolves. It returns null when there is
	 * no head.
	 */
	public Task getLastTask(){
		Task currentTask = getHeadTask().orNull();
		while(getNextTask(currentTask).orNull() != null){
			currentTask = getNextTask(currentTask).get();
		}
		return currentTask;
	}

	/**
	 * Compares task ids, not schedule ids; task must be non-null.
	 */
	public boolean containsTask(Task task) {
		for(Task surveyTask : getTasks()) {
			if (surveyTask.getTaskId().equals(task.getTaskId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The head is always included, and each next task is added only while the previous one is
	 * complete. For example, with A and B complete and C incomplete, the result is [A, B, C].
	 */
	public List<Task> getCurrentSurveyState(){
		List<Task> completeTasks = new ArrayList<>();
		Optional<Task> currentTaskO = getHeadTask();
		if (currentTaskO.isPresent()) {
			completeTasks.add(currentTaskO.get());
		}
		while (currentTaskO.isPresent() && currentTaskO.get().getState() == State.COMPLETE) {
			currentTaskO = getNextTask(currentTaskO.get());
			if (currentTaskO.isPresent()) {
				completeTasks.add(currentTaskO.get());
			} else {
				break;
			}
		}

		return completeTasks;
	}

	/**
	 * A matching Contains or Equals rule sets the target, and a later match overwrites an earlier
	 * one. The target id is resolved to the first task in list order whose own branchingTaskId
	 * equals it.
	 */
	public Optional<Task> getNextTask(Task currentTask) {
		Optional<Task> taskToReturn = Optional.absent();

		if (currentTask != null) {
			String nextTaskId = null;
			String defaultNextTaskId = null;

			Set<String> taskAnswers = TaskUtils.deserializeChoiceData(currentTask.getData());

			if (currentTask.getSurveyInfo().isPresent()) {
				SurveyInfo currentSurveyInfo = currentTask.getSurveyInfo().get();
				if (currentSurveyInfo.getBranchingInfos() != null && currentSurveyInfo.getBranchingInfos().size() > 0) {
					for (SurveyBranchingInfo branchingInfo : currentSurveyInfo.getBranchingInfos()) {
						if (branchingInfo.getSurveyConditionOperator() != null && branchingInfo.getValues() != null) {
							switch (branchingInfo.getSurveyConditionOperator()) {
								case Contains:
									//If the server's branching values contain all of the user's answers
									if (taskAnswers.size() > 0 && branchingInfo.getValues().size() > 0 && branchingInfo.getValues().containsAll(taskAnswers)) {
										nextTaskId = branchingInfo.getBranchingTaskId();
									}
									break;
								case Equals:
									//If the user's affirmative responses are equal to the server's branching condition
									if (taskAnswers.size() > 0 && branchingInfo.getValues().size() > 0 && taskAnswers.containsAll(branchingInfo.getValues()) && branchingInfo.getValues().containsAll(taskAnswers)) {
										nextTaskId = branchingInfo.getBranchingTaskId();
									}
									break;
								case Default:
									//Fallback target used when no other condition matches
									defaultNextTaskId = branchingInfo.getBranchingTaskId();
									break;
								default:
									break;
							}
						}
					}
				}
			}

			//If the specific operator does not exist, assume the default nextTaskId
			if (nextTaskId == null) {
				nextTaskId = defaultNextTaskId;
			}

			// An empty or null target ends the chain with an absent result.
			if (!TextUtils.isEmpty(nextTaskId)) {
				for (Task surveyTask : getTasks()) {
					if (surveyTask.getSurveyInfo().isPresent()) {
						SurveyInfo surveyInfo = surveyTask.getSurveyInfo().get();
						if (!TextUtils.isEmpty(surveyInfo.getBranchingTaskId()) && surveyInfo.getBranchingTaskId().equals(nextTaskId)) {
							taskToReturn = Optional.of(surveyTask);
							break;
						}
					}
				}
			}
		}

		return taskToReturn;
	}

	/**
	 * Stops at the first task on the chain that is not COMPLETE.
	 */
	public boolean getSurveyComplete() {
		Task currentTask = getHeadTask().orNull();
		boolean surveyComplete = true;
		while(currentTask != null) {
			if (currentTask.getState() != State.COMPLETE){
				surveyComplete = false;
				break;
			}
			currentTask = getNextTask(currentTask).orNull();
		}
		return surveyComplete;
	}

    @Override
    public JSONObject toJSONObject() {
        try {
            JSONObject ret = new JSONObject();
            ret.putOpt(JSON_SURVEY_ID, this.mSurveyId);
            ret.putOpt(JSON_SURVEY_NAME, this.mSurveyName);
            JSONUtils.putJSONableList(ret, JSON_SURVEY_TASKS, mTasks);
            return ret;
        } catch (JSONException e) {
            // Wraps the checked exception so callers need no try block.
            throw new RuntimeException(e);
        }
    }

	@Override
	public void fromJSONObject(JSONObject jsonObject) {
		// optString yields an empty string, not null, for a missing key.
		this.mSurveyId = jsonObject.optString(JSON_SURVEY_ID);
		this.mSurveyName = jsonObject.optString(JSON_SURVEY_NAME);
		// Goes through setTasks so the parsed tasks land in the owned mTasks list.
		this.setTasks(JSONUtils.getJSONableList(jsonObject, JSON_SURVEY_TASKS, Task.class));
	}

	public static final Parcelable.Creator<Survey> CREATOR = new Parcelable.Creator<Survey>() {
        public Survey createFromParcel(Parcel in) {
            return new Survey(in);
        }

        public Survey[] newArray(int size) {
            return new Survey[size];
        }
    };
}
