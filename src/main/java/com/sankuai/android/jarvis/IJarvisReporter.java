/*
 * Callback contract for passing metric maps and plain message strings outward.
 */
package com.sankuai.android.jarvis;

import java.util.Map;

public interface IJarvisReporter {

    void report(Map<String, Object> metrics);

    void reportMessage(String message);
}
