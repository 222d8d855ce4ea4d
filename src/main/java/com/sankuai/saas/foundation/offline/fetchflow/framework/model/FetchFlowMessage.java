/*
 * Carries only a message type string, and @Keep keeps the class through code shrinking.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.model;

import androidx.annotation.Keep;

@Keep
public class FetchFlowMessage {
    public String type;

    public FetchFlowMessage(String type) {
        this.type = type;
    }
}
