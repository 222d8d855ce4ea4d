// Stand-in for the Kwai network engine Aegon's log delegate.
package com.kuaishou.aegon;

public interface j {
    void a(int priority, String tag, String message);
}
