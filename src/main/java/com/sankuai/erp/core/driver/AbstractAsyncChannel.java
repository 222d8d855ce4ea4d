/*
 * Base for asynchronous channels whose queryErrorReason always returns null.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.ErrorReason;

public abstract class AbstractAsyncChannel implements AsyncChannel {
    @Override
    public ErrorReason queryErrorReason() {
        return null;
    }
}
