/*
 * Callbacks for the start, success and failure of a live load.
 */
package com.dianping.picassocontroller.debug;

public interface LiveLoadStatueListener {
    void onLoadStart();
    void onLoadSuccess();
    void onLoadFailed();
}
