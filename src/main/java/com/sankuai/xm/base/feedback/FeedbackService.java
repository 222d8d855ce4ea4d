/*
 * Declares a contract for turning feedback on or off and resetting it.
 */
package com.sankuai.xm.base.feedback;

public interface FeedbackService {

    void setFeedbackEnabled(boolean enable);

    void reset();
}
