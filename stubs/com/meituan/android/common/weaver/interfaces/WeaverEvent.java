// Stand-in for the page-render monitor's event type (the monitor is a stand-in: it raises no events).
package com.meituan.android.common.weaver.interfaces;

public interface WeaverEvent {
}
