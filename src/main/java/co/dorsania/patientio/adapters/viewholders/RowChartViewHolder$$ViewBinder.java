/*
 * Copies the chart, title, icon and loading indicator of a chart row into the holder's fields, and
 * clears them on unbind.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingProgressBar;
import co.dorsania.patientio.lib.charting.CombinedChart;

public class RowChartViewHolder$$ViewBinder<T extends RowChartViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required and checked against the field's type, so the layout must contain a
   * CombinedChart at chart and a BrandingProgressBar at loading_view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chart, "field 'mChart'");
    target.mChart = finder.castView(view, R.id.chart, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.chart_title, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.chart_title, "field 'mTextView'");
    view = finder.findRequiredView(source, R.id.chart_icon, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.chart_icon, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.loading_view, "field 'mLoadingView'");
  }

  /**
   * Leaves all four fields null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mChart = null;
    target.mTextView = null;
    target.mImageView = null;
    target.mLoadingView = null;
  }
}
