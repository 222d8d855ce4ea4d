/*
 * Shared string constants for report values: an empty value and fixed zero-range strings.
 */
package com.dianping.shield.component.shielder.base;

public class ReportValues {
    public static final String EMPTY = "";
    public static final String VALUE_NO_CELL = "nc";
    public static final String VALUE_ZERO_RANGE = ",00-00";
    public static final String VALUE_ZERO_RANGE_WIDE = ",000-000";
}
