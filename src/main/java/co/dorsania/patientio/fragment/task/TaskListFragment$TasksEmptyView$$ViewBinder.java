package co.dorsania.patientio.fragment.task;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

public class TaskListFragment$TasksEmptyView$$ViewBinder<T extends TaskListFragment.TasksEmptyView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when either id is missing from the empty-view layout, naming the
    // field in the message.
    view = finder.findRequiredView(source, R.id.task_list_no_tasks_container, "field 'mNoTasksContainer'");
    target.mNoTasksContainer = finder.castView(view, R.id.task_list_no_tasks_container, "field 'mNoTasksContainer'");
    view = finder.findRequiredView(source, R.id.no_tasks_title, "field 'mNoTasksTitleView'");
    target.mNoTasksTitleView = finder.castView(view, R.id.no_tasks_title, "field 'mNoTasksTitleView'");
  }

  @Override
  public void unbind(final T target) {
    // Clearing both fields releases the views when the target is unbound.
    target.mNoTasksContainer = null;
    target.mNoTasksTitleView = null;
  }
}
