// Stand-in for the analytics SDK's data center: it keeps no event counts here, so there is none to add.
package com.meituan.android.common.statistics.datacenter;

import android.content.Context;

import org.json.JSONObject;

public final class DatacenterManageImpl {

    private static final DatacenterManageImpl INSTANCE = new DatacenterManageImpl();

    public static DatacenterManageImpl getInstance(Context context) {
        return INSTANCE;
    }

    public JSONObject getDcCount() {
        return null;
    }
}
