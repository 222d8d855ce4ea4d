package com.meituan.msi.api.calendar;

import com.meituan.msi.BaseMtParam;
import com.meituan.msi.annotations.MsiSupport;

/**
 * A calendar event to add: its text, its time (Unix milliseconds), an optional alarm, whether the
 * system calendar app adds it instead, and the privacy scene token (_mt).
 */
@MsiSupport
public class AddPhoneCalendarParam {
    public String title;
    public String description;
    public String location;
    public long startTime;
    public long endTime;
    public boolean allDay;
    public boolean alarm;
    /** Seconds before the start when the alarm rings. */
    public long alarmOffset;
    public boolean switchToCalendar;
    public BaseMtParam _mt;
}
