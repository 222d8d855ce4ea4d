// Stand-in for the hot-patch engine's app parameters: the app tells the engine who asks for patches
// (device, user, channel, version) and where to report.
package com.meituan.robust.assistant.report;

import android.content.Context;

import com.meituan.robust.RobustCallBack;

import java.util.HashMap;

public abstract class RobustParamsProvider {

    /**
     * Extra parameters for the patch request, added to the given ones.
     */
    protected HashMap<String, String> getOtherParams(HashMap<String, String> map) {
        return map;
    }

    public abstract RobustCallBack getRobustCallBack();

    public abstract String getUUID(Context context);

    public abstract long getUserID(Context context);

    public abstract String getChannel(Context context);

    public abstract String getVersionName(Context context);
}
