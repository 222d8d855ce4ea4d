/*
 * Integer states reported to callers; Converter maps each work status onto one of them.
 */
package com.sankuai.saas.foundation.offline.framework.model;

public interface State {
    int UNKNOWN = 0;
    int RUNNING = 1;
    int SUCCESS = 2;
    int FAILED = 3;
}
