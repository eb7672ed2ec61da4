/*
 * A chart view that loads a task's outcomes for one patient and draws them as bars, bubbles or
 * range lines, one series per named dataset. The data comes either per month or per day.
 * createChart sets up the axes and calls subscribeToDataStreams, which requests the outcomes. When
 * the result arrives, updateChartData reshapes it through
 * recommendedChartingFormatForTaskOutcomesOverTime into lists keyed by series name, builds the
 * library datasets and installs them. Pinch zooming in onChartScale, and sparse data in
 * updateChartData, can change the interval and start a new request. All of this goes through one
 * ChartSettings object, which holds the patient, start date, interval and scale readings.
 */
package co.dorsania.patientio.lib.charting;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import co.dorsania.patientio.R;
import co.dorsania.patientio.provider.data.Core;
import co.dorsania.patientio.sdk.model.Task;
import co.dorsania.patientio.sdk.model.TaskOutcomeDataset;
import co.dorsania.patientio.sdk.model.TaskOutcomesOverTime;
import co.dorsania.patientio.sdk.server.model.IntervalType;
import co.dorsania.patientio.util.SubscriptionUtils;
import co.dorsania.patientio.util.TaskUiUtils;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Registers itself as its own gesture listener in createChart, so that zoom gestures feed back
 * into the choice of interval.
 */
public class CombinedChart extends com.github.mikephil.charting.charts.CombinedChart implements OnChartGestureListener {

    /**
     * Holds the latest emission from the data stream and stays null until the first one arrives.
     * The reshaping method reads it without a check, so it may only run after a successful load.
     */
    private TaskOutcomesOverTime mTaskOutcomesOverTime;
    private Task mTask;
    /**
     * Can be injected through setChartSettings before createChart. Doing so keeps the interval and
     * scale readings across rebuilds, because createChart only creates a new one when this is
     * null.
     */
    private ChartSettings mChartSettings;
    private Context mContext;
    /**
     * Replaced on every request; any previous subscription is cancelled first, so only the newest
     * request can update the chart.
     */
    private Subscription mSubTaskOutcome;
    /**
     * Assigned only in createChart. Both subscribeToDataStreams and updateChartData use it without
     * a null check, so createChart must run before either of them.
     */
    private ProgressBar mProgressBar;

    public CombinedChart(Context context) {
        super(context);
        mContext = context;
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    // Replaces the library renderer with the custom CombinedChartRenderer after setting the data
    @Override
    public void setData(CombinedData data) {
        // Both fields are cleared before the superclass stores the new data. Afterwards the
        // renderer the superclass set up is replaced by the custom one, whose buffers are then
        // sized for the new data.
        mData = null;
        mRenderer = null;
        super.setData(data);
        mRenderer = new CombinedChartRenderer(this, mAnimator, mViewPortHandler);
        mRenderer.initBuffers();
    }

    /**
     * Must run before any other loading method, because it stores the task and progress bar that
     * later steps read. patientId goes into the settings so that later requests use it.
     */
    public void createChart(Task task, String patientId, ProgressBar progressBar) {
        mTask = task;
        mProgressBar = progressBar;

        if (mChartSettings == null) {
            mChartSettings = new ChartSettings();
        }

        mChartSettings.setPatientId(patientId);

        // Resets the window to the past year on every call; updateChartData may later narrow the
        // start to the earliest entry.
        mChartSettings.setStartDate(DateTime.now().minusYears(1)); //Only retrieve past year's data by default

        if (mChartSettings.getIntervalType() == null) {  //The first time the chart is built the default view is monthly
            mChartSettings.setIntervalType(IntervalType.MONTH);
        }

        // Without a pending view-level update, the interval is chosen from the last recorded
        // scales. Total scale 4.5 with a last gesture factor of 1.2 gives DAY. Fresh settings hold
        // 0 for both, so they give MONTH. This branch overrides the default set just above, so
        // that default only survives when an update is anticipated.
        if (!mChartSettings.isAnticipatingViewLevelUpdate()) {  //Whenever the user is moving from one view of data to another, we want to maintain that view rather than showing all the data again.
            if (mChartSettings.getScaleX() > 4 && mChartSettings.getXScaleX() > 1) {
                mChartSettings.setIntervalType(IntervalType.DAY);
            } else {
                mChartSettings.setIntervalType(IntervalType.MONTH);
            }
        }

        setDragEnabled(true);
        setScaleYEnabled(false);
        setPinchZoom(true);
        setDrawGridBackground(false);
        setDrawBorders(false);
        setBorderColor(ContextCompat.getColor(mContext, R.color.chart_line));
        getAxisLeft().setGridColor(ContextCompat.getColor(mContext, R.color.chart_line));
        getAxisRight().setGridColor(ContextCompat.getColor(mContext, R.color.chart_line));
        getAxisRight().setEnabled(false);
        getLegend().setTextSize(9f);
        setDescription("");

        getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        getXAxis().setAvoidFirstLastClipping(true);
        getAxisRight().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        setOnChartGestureListener(this);

        // Bubble charts hide the left axis and keep tap and drag highlighting. All other methods
        // turn highlighting off and show a left axis; updateChartData later decides whether that
        // axis starts at zero.
        if (mTask.getChartingMethod() == Task.ChartingMethod.BUBBLE) {
            getAxisLeft().setEnabled(false);
        } else {
            setHighlightPerTapEnabled(false);
            setHighlightPerDragEnabled(false);

            getAxisLeft().setStartAtZero(false);
            getAxisLeft().setYOffset(-5f);
            getAxisLeft().setEnabled(true);
            getAxisRight().setDrawAxisLine(false);
        }

        // subscribeToDataStreams shows the progress bar and hides the chart; the two following
        // lines put the chart back on screen straight away.
        subscribeToDataStreams();
        mProgressBar.setVisibility(ProgressBar.GONE);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * When no settings are set, returns a new, unattached instance. Changes made to it are lost
     * unless it is passed back through setChartSettings.
     */
    public ChartSettings getChartSettings() {
        if (mChartSettings == null) {
            return new ChartSettings();
        }
        return mChartSettings;
    }

    public void setChartSettings(ChartSettings chartSettings) {
        mChartSettings = chartSettings;
    }

    /**
     * Returns a map with the keys "Dates", "DateLabels", "Minimums", "Maximums" and "Results".
     * Each per-series list lines up by index with "Dates", so index n in every list belongs to the
     * nth domain entry.
     */
    HashMap<String, Object> recommendedChartingFormatForTaskOutcomesOverTime() {
        List<DateTime> dateTimes = new ArrayList<>();
        List<String> dateLabels = new ArrayList<>();

        HashMap<String, Object> result = new HashMap<>();

        DateTimeFormatter dateTimeFormatter;
        DateTimeFormatter dateOutput;

        // Each domain string is parsed first as a full yyyy-MM-dd date, labelled like "MMM dd". If
        // that fails it is parsed as yyyy-MM and labelled with the month abbreviation only. A
        // string matching neither pattern makes the second parse throw, and that exception leaves
        // this method.
        for (String date : mTaskOutcomesOverTime.getDomain()) {
            try {
                dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");    //Attempt to parse date using the form yyyy-MM-dd
                DateTime dateTime = dateTimeFormatter.parseDateTime(date);

                dateOutput = DateTimeFormat.forPattern("MMM dd");
                dateTimes.add(dateTime);
                dateLabels.add(dateOutput.print(dateTime));
            } catch (IllegalArgumentException e1) {
                dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM");    //If attempting to parse it using the form yyyy-MM-dd throws an exception, parse the date using the form yyyy-MM
                DateTime dateTime = dateTimeFormatter.parseDateTime(date);

                dateOutput = DateTimeFormat.forPattern("MMM"); //When using yyyy-MM format, we only show the abbreviated month name
                dateTimes.add(dateTime);
                dateLabels.add(dateOutput.print(dateTime));
            }
        }

        result.put("Dates", dateTimes);
        result.put("DateLabels", dateLabels);

        HashMap<String, List<Object>> minimums = new HashMap<>();
        HashMap<String, List<Object>> maximums = new HashMap<>();
        HashMap<String, List<Object>> results = new HashMap<>();

        result.put("Minimums", minimums);
        result.put("Maximums", maximums);
        result.put("Results", results);

        // Per dataset, one value is taken for each domain date. Series are keyed by series name,
        // so two datasets with the same name keep only the later one. The minimum and maximum
        // lists stay empty except for RANGE_LINE.
        for (TaskOutcomeDataset dataset : mTaskOutcomesOverTime.getDatasets()) {
            List<Object> minData = new ArrayList<>();
            List<Object> maxData = new ArrayList<>();
            List<Object> resultData = new ArrayList<>();
            int iterator;

            for (iterator = 0; iterator < dateTimes.size(); iterator++) {
                // BAR uses record counts for boolean tasks, means for the pain scale unit and sums
                // for other units. RANGE_LINE takes mean, min and max; BUBBLE takes record counts.
                // Every source list needs at least as many entries as there are dates, or get
                // throws IndexOutOfBoundsException.
                switch (mTask.getChartingMethod()) {
                    case BAR:
                        if (mTask.getMeasurementType() == Task.MeasurementType.BOOLEAN) {
                            List<Integer> sourceData = dataset.getRecordCount();
                            resultData.add(sourceData.get(iterator));
                        } else {
                            switch (mTask.getMeasurementUnit()) {
                                case PAIN_SCALE:
                                    List<Double> sourceData = dataset.getMean();
                                    resultData.add(sourceData.get(iterator));
                                    break;
                                default:
                                    sourceData = dataset.getSum();
                                    resultData.add(sourceData.get(iterator));
                                    break;
                            }
                        }
                        break;
                    case RANGE_LINE: {
                        List<Double> sourceData = dataset.getMean();
                        minData.add(dataset.getMin().get(iterator));
                        maxData.add(dataset.getMax().get(iterator));
                        resultData.add(sourceData.get(iterator));
                        break;
                    }
                    case BUBBLE:
                        List<Integer> sourceData = dataset.getRecordCount();
                        resultData.add(sourceData.get(iterator));
                        break;
                }
            }

            minimums.put(dataset.getSeriesName(), minData);
            maximums.put(dataset.getSeriesName(), maxData);
            results.put(dataset.getSeriesName(), resultData);
        }

        return result;
    }

    /**
     * First scans the values for the earliest non-zero index and the smallest non-zero value. It
     * may then switch to the day view and reload instead of drawing. Otherwise it builds one
     * dataset per series, installs the combined data and applies the viewport.
     */
    private void updateChartData() {
        HashMap<String, Object> chartDataMap = recommendedChartingFormatForTaskOutcomesOverTime();

        List<IBarDataSet> barChartDataset = new ArrayList<>();
        List<ILineDataSet> lineChartDatasets = new ArrayList<>();
        List<IBubbleDataSet> bubbleChartDatasets = new ArrayList<>();

        List<DateTime> dateTimes = (List<DateTime>) chartDataMap.get("Dates");
        List<String> dateLabels = (List<String>) chartDataMap.get("DateLabels");

        HashMap<String, List<Object>> results = (HashMap<String, List<Object>>) chartDataMap.get("Results");
        HashMap<String, List<Object>> minimums = (HashMap<String, List<Object>>) chartDataMap.get("Minimums");
        HashMap<String, List<Object>> maximums = (HashMap<String, List<Object>>) chartDataMap.get("Maximums");

        // An index of -1 means no non-zero value was found. The minimum starts at
        // Double.MAX_VALUE, so the first non-zero value replaces it. Zero and null are both
        // treated as "no data" throughout.
        int earliestDateNumber = -1;
        double max = 0;
        mChartSettings.setMinEntryValue(Double.MAX_VALUE);

        // For range lines, the earliest index comes from the means and the minimum from the
        // per-date minimum lists.
        if (mTask.getChartingMethod() == Task.ChartingMethod.RANGE_LINE) {
            for (List<Object> values : results.values()) {  //find date of earliest entry
                int yearNum = 0;
                for (Object val : values) {
                    // Going through String.valueOf and then Double.valueOf lets the Integer counts
                    // and the Double means share one parse path; null becomes "0".
                    String result = val != null ? String.valueOf(val) : "0";
                    double value = Double.valueOf(result);
                    if (value != 0 && (earliestDateNumber < 0 || yearNum < earliestDateNumber)) {
                        earliestDateNumber = yearNum;
                    }
                    yearNum++;
                }
            }

            for (List<Object> values : minimums.values()) {  //find min
                for (Object val : values) {
                    String result = val != null ? String.valueOf(val) : "0";
                    double value = Double.valueOf(result);
                    if (value != 0) {
                        if (mChartSettings.getMinEntryValue() > value) {
                            mChartSettings.setMinEntryValue(value);
                        }
                    }
                }
            }

            for (List<Object> values : maximums.values()) {  //find max
                for (Object val : values) {
                    String result = val != null ? String.valueOf(val) : "0";
                    double value = Double.valueOf(result);
                    if (value != 0) {
                        if (max < value) {
                            max = value;
                        }
                    }
                }
            }
        } else {
            // For bars and bubbles, the same non-zero result values give both the minimum and the
            // earliest index.
            for (List<Object> values : results.values()) {
                int yearNum = 0;
                for (Object val : values) {
                    String result = val != null ? String.valueOf(val) : "0";
                    double value = Double.valueOf(result);
                    if (value != 0) {
                        if (mChartSettings.getMinEntryValue() > value) {
                            mChartSettings.setMinEntryValue(value);
                        }

                        if (earliestDateNumber < 0 || yearNum < earliestDateNumber) {
                            earliestDateNumber = yearNum;
                        }
                    }
                    yearNum++;
                }
            }
        }

        // Example: the earliest non-zero value is at index 2, and that date plus four months is
        // still after now. The flag becomes false, and a month view restarts as a day view from
        // that date. The method returns, and drawing waits for the new emission. That emission
        // arrives with DAY, so this branch is not taken again.
        if (earliestDateNumber > -1) {
            DateTime earliestDate = dateTimes.get(earliestDateNumber);
            mChartSettings.setDataForMonthsBoolean(earliestDate.plusMonths(4).isBefore(new DateTime()));

            //With less than four months of data, switch to the daily view starting at the earliest entry
            if (mChartSettings.getIntervalType() == IntervalType.MONTH && !mChartSettings.getDataForMonthsBoolean()) {
                mChartSettings.setStartDate(earliestDate);
                mChartSettings.setIntervalType(IntervalType.DAY);
                subscribeToDataStreams();
                return;
            }
        }

        // Month view takes its start date from the first domain date, so at least one date must be
        // present here.
        if (mChartSettings.getIntervalType() == IntervalType.MONTH) {    //In month view the start date is the first date returned
            mChartSettings.setStartDate(dateTimes.get(0));
        }

        int i = 0;

        // i counts series in HashMap key order and picks the colour resource "chartColor" plus i.
        // Colours therefore follow that iteration order, and a colour resource must exist for
        // every series index.
        for (String resultKey : results.keySet()) {
            List<Object> resultValues = results.get(resultKey);
            List<Object> minimumValues = minimums.get(resultKey);
            List<Object> maximumValues = maximums.get(resultKey);
            int colorId = mContext.getResources().getIdentifier(String.format("chartColor%d", i), "color", mContext.getPackageName());
            int color = ContextCompat.getColor(mContext, colorId);
            int counter = 0;
            List<BarEntry> barChartEntry = new ArrayList<>();
            List<BubbleEntry> bubbleChartEntry = new ArrayList<>();
            List<Entry> lineChartEntry = new ArrayList<>();
            float goalValue = 0;

            for (Object yValue : resultValues) {
                Object minValue = null;
                Object maxValue = null;

                // Zero points are skipped. For the Goal series, the last non-zero mean is kept as
                // goalValue rather than plotted. For other series, each point carries mean, min
                // and max at x index counter; min and max must be numeric and non-null there.
                if (mTask.getChartingMethod() == Task.ChartingMethod.RANGE_LINE) {
                    minValue = minimumValues.get(counter);
                    maxValue = maximumValues.get(counter);

                    String lineValue = yValue != null ? String.valueOf(yValue) : "0";

                    if (Double.valueOf(lineValue) != 0) {
                        if (resultKey.equals(mContext.getString(R.string.S_Goal))) {
                            goalValue = Double.valueOf(lineValue).floatValue();
                        } else {
                            RangeLineEntry rangeEntry = new RangeLineEntry(Double.valueOf(lineValue).floatValue(), ((Number) minValue).floatValue(),
                                    ((Number) maxValue).floatValue(), counter);
                            lineChartEntry.add(rangeEntry);
                        }
                    }
                } else {
                    String result = yValue != null ? String.valueOf(yValue) : "0";
                    double value = Double.valueOf(result);

                    // Bars get the value at x index counter. Bubbles get x = counter and y = i +
                    // 0.5, so each series sits in its own row (the third series at 2.5), with the
                    // value as the bubble size.
                    if (value != 0) {
                        if (mTask.getChartingMethod() == Task.ChartingMethod.BAR) {
                            if (resultKey.equals(mContext.getString(R.string.S_Goal))) {
                                goalValue = (float) value;
                            } else {
                                BarEntry barEntry = new BarEntry((float) value, counter);
                                barChartEntry.add(barEntry);
                            }
                        } else if (value != 0) {
                            if (mTask.getChartingMethod() == Task.ChartingMethod.BUBBLE) {
                                BubbleEntry bubbleEntry = new BubbleEntry(counter, (float) (i + .5), (float) value);
                                bubbleChartEntry.add(bubbleEntry);
                            }
                        }
                    }
                }

                counter++;
            }

            // The goal becomes a flat two-point line from the first to the last x index. With 12
            // dates and a goal of 8, the points are (0, 8) and (11, 8).
            if (resultKey.equals(mContext.getString(R.string.S_Goal))) {
                lineChartEntry.add(new RangeLineEntry(goalValue, goalValue, goalValue, 0));
                lineChartEntry.add(new RangeLineEntry(goalValue, goalValue, goalValue, resultValues.size() - 1));
            }

            // In bar charts the goal is drawn as a dashed line over the bars. Every other series
            // becomes a bar set on the left axis with its value labels hidden.
            if (mTask.getChartingMethod() == Task.ChartingMethod.BAR) {
                if (resultKey.equals(mContext.getString(R.string.S_Goal))) {
                    lineChartDatasets.add(createRangeLineDataSet(lineChartEntry, resultKey, color));
                } else {
                    BarDataSet barChartDS = new BarDataSet(barChartEntry, resultKey);
                    barChartDS.setAxisDependency(YAxis.AxisDependency.LEFT);
                    barChartDS.setColor(color); //For Bar Chart
                    barChartDS.setValueFormatter(new AxisValueFormatter(mContext, mTask)); //For Bar Chart
                    barChartDS.setValueTextColor(ContextCompat.getColor(mContext, R.color.black)); //For Bar Chart
                    barChartDS.setDrawValues(false); //For Bar Chart
                    barChartDataset.add(barChartDS);
                }
            } else if (mTask.getChartingMethod() == Task.ChartingMethod.BUBBLE) {
                BubbleDataSet bubbleChartDS = new BubbleDataSet(bubbleChartEntry, resultKey);
                bubbleChartDS.setColor(color); //For Bubble Chart
                bubbleChartDS.setValueFormatter(new AxisValueFormatter(mContext, mTask)); //For Bubble Chart
                bubbleChartDS.setValueTextColor(ContextCompat.getColor(mContext, R.color.white)); //For Bubble Chart
                bubbleChartDS.setValueTextSize(8f); //For Bubble Chart
                bubbleChartDS.setDrawValues(true); //For Bubble Chart
                bubbleChartDatasets.add(bubbleChartDS);
            } else if (mTask.getChartingMethod() == Task.ChartingMethod.RANGE_LINE) {
                RangeLineDataSet rangeDS = createRangeLineDataSet(lineChartEntry, resultKey, color);

                // The day view turns off the linear range drawing that the month view turns on.
                if (mChartSettings.getIntervalType() == IntervalType.DAY) {
                    rangeDS.setDrawLinearRange(false);
                } else {
                    rangeDS.setDrawLinearRange(true);
                }

                lineChartDatasets.add(rangeDS);
            }

            // This depends only on the minimum found before the loop, so every pass sets the same
            // value. A minimum of 25 keeps the axis off zero; 5 starts it at zero. With no
            // non-zero data the minimum stays at Double.MAX_VALUE, so the axis does not start at
            // zero.
            getAxisLeft().setStartAtZero(mChartSettings.getMinEntryValue() < 20);    //If min value is sufficiently large, we don't set to zero so as to show more detail in the line/bar shapes
            getAxisLeft().setValueFormatter(new AxisValueFormatter(mContext, mTask));

            i++;
        }

        // Each chart type is added only when it has datasets. The legend shows only when that type
        // has more than one dataset, and the last type checked sets it. A bar chart with a goal
        // line therefore shows the legend based on the bar count.
        CombinedData data = new CombinedData(dateLabels);

        if (lineChartDatasets.size() > 0) {
            LineData lineData = new LineData(dateLabels, lineChartDatasets);
            data.setData(lineData);
            getLegend().setEnabled(lineChartDatasets.size() > 1);
        }

        if (barChartDataset.size() > 0) {
            BarData barData = new BarData(dateLabels, barChartDataset);
            data.setData(barData);
            getLegend().setEnabled(barChartDataset.size() > 1);
        }

        if (bubbleChartDatasets.size() > 0) {
            BubbleData bubbleData = new BubbleData(dateLabels, bubbleChartDatasets);
            data.setData(bubbleData);
            getLegend().setEnabled(bubbleChartDatasets.size() > 1);
        }

        // The overridden setData installs the custom renderer. The settings then keep the data and
        // current scale, and updateViewport applies a zoom only when a view-level update is
        // anticipated.
        this.setData(data);
        this.invalidate();
        mChartSettings.setChartData(data);
        mChartSettings.setScaleX(this.getViewPortHandler().getScaleX());
        updateViewport();

        mProgressBar.setVisibility(ProgressBar.GONE);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Needs the task plus the patient, start date and interval in the settings. It requests
     * outcomes from the start date to today at the interval's name. The first value is handled on
     * the main thread and then the subscription ends, so each request draws at most once. The
     * error path only logs and unsubscribes.
     */
    protected void subscribeToDataStreams() {
        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        this.setVisibility(View.GONE);

        if (mSubTaskOutcome != null) {
            mSubTaskOutcome.unsubscribe();
        }
        mSubTaskOutcome = Core.data().getTaskOutcomesForTask(mChartSettings.getPatientId(), mTask.getTaskId(), mChartSettings.getStartDate().toLocalDate(), LocalDate.now(), mChartSettings.getIntervalType().name()).valueStream()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(taskOutcomesOverTime -> {
                    mTaskOutcomesOverTime = taskOutcomesOverTime;
                    SubscriptionUtils.unsubscribeSubscriptions(Collections.singletonList(mSubTaskOutcome));
                    updateChartData();
                }, throwable -> {
                    Timber.e(throwable, "Failure in mSubTaskOutcome");
                    SubscriptionUtils.unsubscribeSubscriptions(Collections.singletonList(mSubTaskOutcome));
                });
    }

    /**
     * In the day view the zoom is reset and then the x axis is scaled by 4.01 from the origin.
     * That is just above the total scale of 4 that onChartScale and createChart use as the day
     * threshold. The view then moves to x 300. The month view is simply fitted to the screen.
     */
    protected void updateViewport() {
        if (mChartSettings.isAnticipatingViewLevelUpdate()) {
            if (mChartSettings.getIntervalType() == IntervalType.DAY) {
                fitScreen();
                Matrix chartMatrix = this.getViewPortHandler().zoom(4.01f, 1, 0, 0);
                this.getViewPortHandler().refresh(chartMatrix, this, true);
                this.moveViewToX(300);
            } else {
                this.invalidate();
                this.fitScreen();
            }
        }
    }

    /**
     * The fill is fully transparent (alpha 0), so only the line and hole-less circles show. The
     * Goal series alone is dashed, with 6-pixel dashes and gaps.
     */
    private RangeLineDataSet createRangeLineDataSet(List<Entry> entries, String resultKey, int color) {
        RangeLineDataSet rangeLineDataSet = new RangeLineDataSet(entries, resultKey);
        rangeLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        rangeLineDataSet.setColor(color);
        rangeLineDataSet.setCircleColor(color);
        rangeLineDataSet.setCircleRadius(2f);

        if (resultKey.equals(mContext.getString(R.string.S_Goal))) {
            rangeLineDataSet.enableDashedLine(6f, 6f, 0);
        }

        rangeLineDataSet.setLineWidth(2f);
        rangeLineDataSet.setFillAlpha(0);
        rangeLineDataSet.setFillColor(color);
        rangeLineDataSet.setHighLightColor(color);
        rangeLineDataSet.setDrawCircleHole(false);
        rangeLineDataSet.setDrawValues(false);
        return rangeLineDataSet;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    /**
     * Records the viewport's total x scale and this gesture's factor. Example: in month view, a
     * total of 4.2 with factor 1.05 switches to DAY and reloads. Zooming out of the day view below
     * a total of 4 with a factor under 1 returns to MONTH. That only happens when at least four
     * months of data exist, the same flag that made updateChartData choose DAY.
     */
    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        mChartSettings.setScaleX(this.getViewPortHandler().getScaleX());
        mChartSettings.setXScaleX(scaleX);

        if (mChartSettings.getIntervalType() == IntervalType.MONTH && scaleX > 1 && mChartSettings.getScaleX() > 4) {
            mChartSettings.setIntervalType(IntervalType.DAY);
            subscribeToDataStreams();
        } else if (mChartSettings.getIntervalType() == IntervalType.DAY && mChartSettings.getDataForMonthsBoolean() && scaleX < 1 && mChartSettings.getScaleX() < 4) {
            mChartSettings.setIntervalType(IntervalType.MONTH);
            subscribeToDataStreams();
        }
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    /**
     * The pattern groups thousands and keeps at most one decimal, so 1234.56 prints as "1,234.6",
     * followed by the task's unit label.
     */
    public class AxisValueFormatter implements YAxisValueFormatter, ValueFormatter {

        private DecimalFormat mFormat;
        private String mUnitLabel;

        public AxisValueFormatter(Context context, Task task) {
            mFormat = new DecimalFormat("###,###,##0.#");
            mUnitLabel = TaskUiUtils.getTaskUnitLabel(context, task);
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            float toConvert = value;

            // Float.compare tells -0f apart from 0f, so only negative zero is turned positive
            // here; this keeps "-0" off the axis labels.
            if (Float.compare(-0f, value) == 0) {
                toConvert = Math.abs(value);
            }

            return mFormat.format(toConvert) + mUnitLabel;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value) + mUnitLabel;
        }
    }

    /**
     * Mutable state shared by the loading, drawing and gesture code; it can be handed between
     * chart instances through the getter and setter.
     */
    public class ChartSettings {
        /**
         * The viewport's total x scale, read after each build and each scale gesture; the default
         * is 0.
         */
        float mScaleX;
        /**
         * The scale factor of the most recent pinch gesture, compared against 1 to tell zooming in
         * from zooming out.
         */
        float mXScaleX;
        String mPatientId;
        DateTime mStartDate;
        /**
         * Null until updateChartData finds a non-zero entry; the getter reports null as false.
         */
        Boolean mDataForMonthsBoolean;
        IntervalType mIntervalType;
        double mMinEntryValue;
        boolean mIsWeeklyView;
        /**
         * When true, createChart keeps the current interval and updateViewport applies the zoom
         * for that interval.
         */
        boolean mAnticipatingViewLevelUpdate;
        Object mChartData;

        public String getPatientId() {
            return mPatientId;
        }

        public void setPatientId(String patientId) {
            this.mPatientId = patientId;
        }

        public Boolean getDataForMonthsBoolean() {
            if (mDataForMonthsBoolean != null) {
                return mDataForMonthsBoolean;
            }
            return Boolean.FALSE;
        }

        public void setDataForMonthsBoolean(Boolean bData) {
            this.mDataForMonthsBoolean = bData;
        }

        public float getScaleX() {
            return mScaleX;
        }

        public void setScaleX(float scaleX) {
            this.mScaleX = scaleX;
        }

        public double getMinEntryValue() {
            return mMinEntryValue;
        }

        public void setMinEntryValue(double mMinEntryValue) {
            this.mMinEntryValue = mMinEntryValue;
        }

        public float getXScaleX() {
            return mXScaleX;
        }

        public void setXScaleX(float x) {
            this.mXScaleX = x;
        }

        public boolean isWeeklyView() {
            return mIsWeeklyView;
        }

        public void setWeeklyView(boolean bViews) {
            this.mIsWeeklyView = bViews;
        }

        public boolean isAnticipatingViewLevelUpdate() {
            return mAnticipatingViewLevelUpdate;
        }

        public void setAnticipatingViewLevelUpdate(boolean mAnticipatingViewLevelUpdate) {
            this.mAnticipatingViewLevelUpdate = mAnticipatingViewLevelUpdate;
        }

        public IntervalType getIntervalType() {
            return mIntervalType;
        }

        public void setIntervalType(IntervalType intervalType) {
            this.mIntervalType = intervalType;
        }

        public Object getChartData() {
            return mChartData;
        }

        public void setChartData(Object chartData) {
            this.mChartData = chartData;
        }

        public DateTime getStartDate() {
            return mStartDate;
        }

        public void setStartDate(DateTime startDate) {
            this.mStartDate = startDate;
        }
    }
}
