/*
 * Single-method callback through which callers hand an Exception to an implementer.
 */
package com.dianping.picassocontroller.monitor;

public interface ExceptionCatcher {
    public void onException(Exception e);
}
