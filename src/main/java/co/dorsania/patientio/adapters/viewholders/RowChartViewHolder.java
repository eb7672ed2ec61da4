/*
 * Row holder for one chart: the chart itself, its title and icon, and a progress bar shown while
 * data loads.
 */
package co.dorsania.patientio.adapters.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.dorsania.patientio.R;
import co.dorsania.patientio.branding.ui.BrandingProgressBar;
import co.dorsania.patientio.lib.charting.CombinedChart;

public class RowChartViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.chart)
    public CombinedChart mChart;

    @Bind(R.id.chart_title)
    public TextView mTextView;

    @Bind(R.id.chart_icon)
    public ImageView mImageView;

    @Bind(R.id.loading_view)
    public BrandingProgressBar mLoadingView;

    public RowChartViewHolder(View itemView) {

        super(itemView);

        // Fills all four @Bind fields from itemView; they stay null until this returns.
        ButterKnife.bind(this, itemView);

    }

}
