/*
 * Four initialization states, from not started through running to success or failure.
 */
package com.sankuai.saas.foundation.navi.models;

public enum InitStatus {
    UN_INIT,
    INIT_ING,
    INIT_ED,
    INIT_FAIL;
}
