/*
 * Looks up the empty-task layout's container and title views through the ButterKnife finder and
 * stores them on a TasksEmptyView. unbind clears both fields so the target no longer refers to
 * those views.
 */
package co.dorsania.patientio.fragment.task;

import android.view.View;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;

/**
 * Binds the two views of the empty task list layout.
 */
public class TaskListFragment$TasksEmptyView$$ViewBinder<T extends TaskListFragment.TasksEmptyView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source layout instead of returning
    // null; the quoted field name is what that failure reports.
    view = finder.findRequiredView(source, R.id.task_list_no_tasks_container, "field 'mNoTasksContainer'");
    target.mNoTasksContainer = finder.castView(view, R.id.task_list_no_tasks_container, "field 'mNoTasksContainer'");
    view = finder.findRequiredView(source, R.id.no_tasks_title, "field 'mNoTasksTitleView'");
    target.mNoTasksTitleView = finder.castView(view, R.id.no_tasks_title, "field 'mNoTasksTitleView'");
  }

  @Override
  public void unbind(T target) {
    target.mNoTasksContainer = null;
    target.mNoTasksTitleView = null;
  }
}
