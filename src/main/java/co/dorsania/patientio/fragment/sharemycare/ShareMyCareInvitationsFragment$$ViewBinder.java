/*
 * Copies the fragment's four layout views into its fields and clears them again. bind looks up
 * each view by id and casts it to the field's type, passing a description of the field that is
 * reported if the view is missing or has the wrong type. unbind nulls the same four fields so the
 * fragment no longer holds its views.
 */
package co.dorsania.patientio.fragment.sharemycare;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.widget.SwipeRefreshLayoutScrollableWatcher;

public class ShareMyCareInvitationsFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.sharemycare.ShareMyCareInvitationsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each lookup; every view is found first, then cast and stored in the
    // matching field of the target.
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeLayout'");
    target.mSwipeLayout = (SwipeRefreshLayoutScrollableWatcher) finder.castView(view, R.id.swipe_container, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.error_view, "field 'mErrorView'");
    target.mErrorView = (TextView) finder.castView(view, R.id.error_view, "field 'mErrorView'");
    view = finder.findRequiredView(source, R.id.no_data_loading_container, "field 'mEmptyContainer'");
    target.mEmptyContainer = (LinearLayout) finder.castView(view, R.id.no_data_loading_container, "field 'mEmptyContainer'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind set.
    target.mListView = null;
    target.mSwipeLayout = null;
    target.mErrorView = null;
    target.mEmptyContainer = null;
  }
}
