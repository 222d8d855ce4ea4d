package com.sankuai.saas.framework.bundle.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @description bundle state enumeration
 * @see com.sankuai.saas.framework.bundle.IBundle#getState()
 */
@IntDef(value = {
        BundleState.TERMINAL,
        BundleState.STARTING,
        BundleState.RUNNING,
})
@Retention(RetentionPolicy.SOURCE)
public @interface BundleState {
    /**
     * terminal state
     *
     * @see com.sankuai.saas.framework.bundle.IBundle#stop()
     */
    int TERMINAL = 0x01;
    /**
     * starting state
     *
     * @see com.sankuai.saas.framework.bundle.IBundle#start()
     */
    int STARTING = 0x02;
    /**
     * running state
     *
     * @see com.sankuai.saas.framework.bundle.IBundle#start()
     */
    int RUNNING = 0x03;
}
