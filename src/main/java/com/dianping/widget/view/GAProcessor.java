/*
 * Callback told each time writeContextEvent writes an event.
 */
package com.dianping.widget.view;

public interface GAProcessor {

    void onEventRecorded(String refElementId, String elementId, GAUserInfo currentGAUserInfo, String eventType);

}
