// Stand-in for the MSI SDK's date picker parameter bean: which fields to pick (year, month or day), the allowed range and the current date, as the page passes them.
package com.meituan.msi.api.component.picker.bean;

public class DatePickerParam {

    /** "year", "month" or "day". */
    public String fields;
    /** The selected date, in the format the fields give (yyyy, yyyy-MM or yyyy-MM-dd). */
    public String current;
    public Range range;

    public static class Range {
        public String start;
        public String end;
    }
}
