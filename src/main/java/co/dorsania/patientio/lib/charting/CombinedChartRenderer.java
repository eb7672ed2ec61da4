/*
 * Builds the per-type renderers for a combined chart, walking the chart's draw order and adding
 * one renderer for each data type that has data. Line data is drawn by RangeLineChartRenderer, so
 * range lines appear in combined charts as well. The list order is the order the base class draws
 * in, so later entries paint over earlier ones.
 */
package co.dorsania.patientio.lib.charting;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.BubbleChartRenderer;
import com.github.mikephil.charting.renderer.CandleStickChartRenderer;
import com.github.mikephil.charting.renderer.ScatterChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

public class CombinedChartRenderer extends com.github.mikephil.charting.renderer.CombinedChartRenderer {

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void createRenderers(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        // Rebuilt from scratch on each call, so renderers for data that has since been removed are
        // dropped.
        mRenderers = new ArrayList<>();

        // For example, the order BAR, LINE with both data present yields a bar renderer then a
        // range-line renderer, drawing lines over bars.
        CombinedChart.DrawOrder[] orders = chart.getDrawOrder();

        for (CombinedChart.DrawOrder order : orders) {

            switch (order) {
                case BAR:
                    // Each type is skipped when its data is null, so no renderer is left without
                    // data to draw.
                    if (chart.getBarData() != null)
                        mRenderers.add(new BarChartRenderer(chart, animator, viewPortHandler));
                    break;

                case BUBBLE:
                    if (chart.getBubbleData() != null)
                        mRenderers.add(new BubbleChartRenderer(chart, animator, viewPortHandler));
                    break;

                case LINE:
                    if (chart.getLineData() != null)
                        mRenderers.add(new RangeLineChartRenderer(chart, animator, viewPortHandler));
                    break;

                case CANDLE:
                    if (chart.getCandleData() != null)
                        mRenderers.add(new CandleStickChartRenderer(chart, animator, viewPortHandler));
                    break;

                case SCATTER:
                    if (chart.getScatterData() != null)
                        mRenderers.add(new ScatterChartRenderer(chart, animator, viewPortHandler));
                    break;
            }
        }
    }
}
