/*
 * A callback with no arguments, so listeners learn only that something changed.
 */
package com.sankuai.xm.base.feedback;

public interface IfeedbackListener {
    void onFeedbackChanged();
}
