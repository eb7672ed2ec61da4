/*
 * Connects the seven view fields of UserTrendsFragment to the views in an inflated layout, and
 * later releases them. bind looks up each view by resource id through the ButterKnife finder,
 * requires it to be present, and casts it to the field's declared type. The quoted field name
 * passed with each lookup is used only in the failure message. unbind nulls the same seven fields,
 * so the fragment must not touch those views after it runs.
 */
package co.dorsania.patientio.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.widget.SwipeRefreshLayoutScrollableWatcher;

public class UserTrendsFragment$$ViewBinder<T extends co.dorsania.patientio.fragment.UserTrendsFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder,
	                 final T target,
	                 final Object source) {
		// One local is reused for every lookup. Each lookup is immediately followed by the cast
		// and field assignment for the same id.
		View view;
		// A required lookup fails with an exception instead of leaving the field null when the
		// layout lacks this id.
		view = (View) finder.findRequiredView(source,
				R.id.list_view,
				"field 'mListView'");
		target.mListView = (ListView) finder.castView(view,
				R.id.list_view,
				"field 'mListView'");
		view = (View) finder.findRequiredView(source,
				R.id.swipe_container,
				"field 'mSwipeLayout'");
		// The cast must match the widget class used for swipe_container in the layout, or castView
		// fails here.
		target.mSwipeLayout = (SwipeRefreshLayoutScrollableWatcher) finder.castView(view,
				R.id.swipe_container,
				"field 'mSwipeLayout'");
		view = (View) finder.findRequiredView(source,
				R.id.error_view,
				"field 'mErrorView'");
		target.mErrorView = (TextView) finder.castView(view,
				R.id.error_view,
				"field 'mErrorView'");
		view = (View) finder.findRequiredView(source,
				R.id.no_data_loading_container,
				"field 'mNoDataLoadingContainer'");
		target.mNoDataLoadingContainer = (LinearLayout) finder.castView(view,
				R.id.no_data_loading_container,
				"field 'mNoDataLoadingContainer'");
		view = (View) finder.findRequiredView(source,
				R.id.no_data_loading_progress_bar,
				"field 'mNoDataLoadingProgressBar'");
		target.mNoDataLoadingProgressBar = (ProgressBar) finder.castView(view,
				R.id.no_data_loading_progress_bar,
				"field 'mNoDataLoadingProgressBar'");
		view = (View) finder.findRequiredView(source,
				R.id.no_data_loading_message,
				"field 'mNoDataLoadingMessage'");
		target.mNoDataLoadingMessage = (TextView) finder.castView(view,
				R.id.no_data_loading_message,
				"field 'mNoDataLoadingMessage'");
		view = (View) finder.findRequiredView(source,
				R.id.no_data_loading_image_view,
				"field 'mNoDataLoadingImageView'");
		target.mNoDataLoadingImageView = (ImageView) finder.castView(view,
				R.id.no_data_loading_image_view,
				"field 'mNoDataLoadingImageView'");
	}

	@Override
	public void unbind(final T target) {
		// Clearing every bound field drops the fragment's references to a view hierarchy that is
		// being torn down.
		target.mListView = null;
		target.mSwipeLayout = null;
		target.mErrorView = null;
		target.mNoDataLoadingContainer = null;
		target.mNoDataLoadingProgressBar = null;
		target.mNoDataLoadingMessage = null;
		target.mNoDataLoadingImageView = null;
	}
}
