/*
 * Supplies fixed host values to the base library's IHostContext, with the application taken from
 * the Context given to the constructor.
 */
package com.meituan.banma.matrix.wifi.config;

import android.app.Application;
import android.content.Context;

import com.meituan.banma.base.common.IHostContext;

public class BaseHostConfig implements IHostContext {

    private Context context;

    public BaseHostConfig(Context context) {
        this.context = context;
    }

    @Override
    public String getChannelId() {
        return "bm";
    }

    @Override
    public Application getApplication() {
        return (Application) context.getApplicationContext();
    }

    @Override
    public int getAppType() {
        return 3;
    }

    @Override
    public String getAppName() {
        // Gives an empty name only when the constructor was handed a null Context; any non-null
        // Context yields the same fixed name.
        return context != null? "iot" : "";
    }
}
