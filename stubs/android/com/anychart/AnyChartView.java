/*
 * Stand-in for AnyChart's chart view (see AnyChart.java): a plain View that keeps the chart set on
 * it and hides its progress bar once a chart is there. It draws nothing.
 */
package com.anychart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.anychart.charts.Cartesian;

public class AnyChartView extends View {

    private View progressBar;
    private Cartesian chart;

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    public void setChart(Cartesian chart) {
        this.chart = chart;
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    public Cartesian getChart() {
        return chart;
    }
}
