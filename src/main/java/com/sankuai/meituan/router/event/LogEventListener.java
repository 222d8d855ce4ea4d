/*
 * Callback that receives each completed LogEvent from ReportEventManager.
 */
package com.sankuai.meituan.router.event;

public interface LogEventListener {

  void onLogEvent(LogEvent event);
}
