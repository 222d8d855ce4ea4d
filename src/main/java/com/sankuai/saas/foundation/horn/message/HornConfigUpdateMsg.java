/*
 * Immutable event carrying a namespace and whether its config changed; @Keep preserves it.
 */
package com.sankuai.saas.foundation.horn.message;

import androidx.annotation.Keep;

@Keep
public class HornConfigUpdateMsg {
    public final String nameSpace;
    public final boolean isChange;

    public HornConfigUpdateMsg(String nameSpace, boolean isChange) {
        this.nameSpace = nameSpace;
        this.isChange = isChange;
    }
}
