/*
 * Base channel that reports whatever error reason has been stored in its public mErrorReason
 * field, null until set.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.ErrorReason;

/**
 * Channel 抽象类
 */
public abstract class AbstractChannel implements Channel {

    public ErrorReason mErrorReason;

    @Override
    public ErrorReason queryErrorReason() {
        return mErrorReason;
    }
}
