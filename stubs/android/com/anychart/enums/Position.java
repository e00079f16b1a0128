/*
 * Stand-in for AnyChart's Position enum (see com/anychart/AnyChart.java): the constant the app uses.
 */
package com.anychart.enums;

public enum Position {
    CENTER_BOTTOM
}
