/*
 * Stand-in for AnyChart's value entry (see com/anychart/AnyChart.java).
 */
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {

    public ValueDataEntry(String x, Number value) {
        super(x, value);
    }
}
