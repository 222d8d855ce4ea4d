/*
 * Default action config: it always returns null, so no custom action is supplied.
 */
package com.meituan.msi.defaultcontext;

import com.meituan.msi.context.IIntentActionConfig;

public class InnerIntentActionConfig implements IIntentActionConfig{
    @Override
    public String getAction() {
        return null;
    }
}
