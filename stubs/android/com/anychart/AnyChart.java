/*
 * Stand-in for the AnyChart library (com.anychart), which no registry here serves. AnyChart draws
 * through a WebView and a JavaScript library, a renderer that is not rebuilt here: these classes
 * only keep what the app gives them, so the chart and its values can be read back.
 */
package com.anychart;

import com.anychart.charts.Cartesian;

public class AnyChart {

    public static Cartesian column() {
        return new Cartesian();
    }
}
