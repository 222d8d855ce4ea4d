/*
 * Source-only int annotation for five state constants. The numbers do not follow declaration
 * order, because INIT_FAIL is 2 and PREPARED is 3. Compare states by constant and not by numeric
 * order.
 */
package com.sankuai.saas.foundation.xunfei.enumeration;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({IATState.UNINIT, IATState.INITIALIZING, IATState.PREPARED, IATState.INIT_FAIL, IATState.LISTENING})
public @interface IATState {

    int UNINIT = 0;

    int INITIALIZING = 1;

    int PREPARED = 3;

    /**
     * 初始化失败
     */
    int INIT_FAIL = 2;

    int LISTENING = 4;
}
