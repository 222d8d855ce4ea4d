// Stand-in for the native map renderer SDK's query observer: the renderer answers a feature query
// (by the payload it returned) with the handle of its result.
package com.meituan.mtmap.rendersdk;

public interface QueryObserver {
    void onQuery(long payload, long handle);
}
