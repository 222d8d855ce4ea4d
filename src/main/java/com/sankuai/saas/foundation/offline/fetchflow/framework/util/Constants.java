/*
 * Holds one public static task-name string shared across the fetch-flow framework.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.util;

public class Constants {
    public static String FETCH_FLOW_INIT_TASK_NAME = "FETCH_FLOW_INIT_TASK";
}
