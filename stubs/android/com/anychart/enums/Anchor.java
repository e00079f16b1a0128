/*
 * Stand-in for AnyChart's Anchor enum (see com/anychart/AnyChart.java): the constant the app uses.
 */
package com.anychart.enums;

public enum Anchor {
    CENTER_BOTTOM
}
