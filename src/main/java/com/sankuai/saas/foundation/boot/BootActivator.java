/*
 * Copies three launch strings from the extra JSON object into the shared static fields of the boot
 * Constants class.
 */
package com.sankuai.saas.foundation.boot;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.boot.util.Constants;
import com.sankuai.saas.framework.bundle.BundleActivator;

public final class BootActivator extends BundleActivator {

    @Override
    protected void parseExtra(@NonNull final JSONObject extra) {
        // fastjson's getString returns null for an absent key, so a missing entry overwrites any
        // earlier value with null.
        Constants.LAUNCH_DEFAULT = extra.getString("defaultLaunch");
        Constants.LAUNCH_OUTSIDE = extra.getString("outsideLaunch");
        Constants.LAUNCH_INTERNAL = extra.getString("internalLaunch");
    }

}
