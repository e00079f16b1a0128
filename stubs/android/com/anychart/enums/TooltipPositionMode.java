/*
 * Stand-in for AnyChart's TooltipPositionMode enum (see com/anychart/AnyChart.java): the constant the app uses.
 */
package com.anychart.enums;

public enum TooltipPositionMode {
    POINT
}
