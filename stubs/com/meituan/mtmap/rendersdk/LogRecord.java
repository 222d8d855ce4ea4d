// Stand-in for the native map renderer SDK's log hook: the renderer hands each record of its log to the
// LogRecord that the map registers (severity and event as the ordinals of the enums below).
package com.meituan.mtmap.rendersdk;

public abstract class LogRecord {

    public enum EventSeverity {
        Debug, Info, Warning, Error
    }

    public enum Event {
        General, Style, Tile
    }

    public abstract void onRecord(int severity, int event, long code, String name);

    public abstract void onAlarmRecord(int severity, int event, long code, String name, String message);
}
