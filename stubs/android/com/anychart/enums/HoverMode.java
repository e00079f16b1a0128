/*
 * Stand-in for AnyChart's HoverMode enum (see com/anychart/AnyChart.java): the constant the app uses.
 */
package com.anychart.enums;

public enum HoverMode {
    BY_X
}
