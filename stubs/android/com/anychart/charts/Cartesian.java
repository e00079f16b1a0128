/*
 * Stand-in for AnyChart's cartesian chart (see com/anychart/AnyChart.java). It keeps the series
 * data it is given; the styling calls the app chains (tooltip, axes, scale, interactivity) are
 * accepted by Setelan and change nothing, since nothing is drawn.
 */
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.enums.Anchor;
import com.anychart.enums.HoverMode;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;

import java.util.ArrayList;
import java.util.List;

public class Cartesian {

    private final List<DataEntry> data = new ArrayList<>();
    private final Setelan setelan = new Setelan();

    public Setelan column(List<DataEntry> data) {
        this.data.clear();
        this.data.addAll(data);
        return setelan;
    }

    public List<DataEntry> getData() {
        return data;
    }

    public void animation(Boolean enabled) {
    }

    public void title(String title) {
    }

    public Setelan yScale() {
        return setelan;
    }

    public Setelan yAxis(Number index) {
        return setelan;
    }

    public Setelan xAxis(Number index) {
        return setelan;
    }

    public Setelan tooltip() {
        return setelan;
    }

    public Setelan interactivity() {
        return setelan;
    }

    public static class Setelan {
        public Setelan tooltip() { return this; }
        public Setelan labels() { return this; }
        public Setelan titleFormat(String format) { return this; }
        public Setelan format(String format) { return this; }
        public Setelan position(Position position) { return this; }
        public Setelan anchor(Anchor anchor) { return this; }
        public Setelan offsetX(Number offset) { return this; }
        public Setelan offsetY(Number offset) { return this; }
        public Setelan minimum(Number minimum) { return this; }
        public Setelan title(String title) { return this; }
        public Setelan positionMode(TooltipPositionMode mode) { return this; }
        public Setelan hoverMode(HoverMode mode) { return this; }
    }
}
