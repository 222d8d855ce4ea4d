/*
 * Bundle service contract for pushing a JSON event into the KNB JavaScript bridge; it also names
 * the KNB init task.
 */
package com.sankuai.saas.foundation.knb;

import com.google.gson.JsonObject;
import com.sankuai.saas.framework.service.annotation.DefBoolean;

public interface KNBService {
    public static final String KNB_INIT_TASK_NAME = "KNB_INIT_TASK_NAME";

    @DefBoolean
    boolean publish(JsonObject jsonObject);
}
