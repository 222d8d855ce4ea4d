package com.meituan.sankuai.navisdk.shadow;

import android.app.Activity;

import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;
import com.meituan.sankuai.navisdk.shadow.util.MtNaviManagerHelper;

import java.util.Map;

/**
 * Starts transferToNaviMSC in this order: locate check, privacy check, then the internal transfer.
 * The arguments are held unchanged for that final call. Failures at either check are logged only.
 */
class MtNaviManager$22 implements DialogUtil.EnterNaviCallBack {
    final MtNaviManager manager;
    final Activity activity;
    final String source;
    final ApiClass.StartNaviParams params;
    final String tag;
    final Map extras;
    final boolean flag;

    MtNaviManager$22(MtNaviManager manager, Activity activity, String source, ApiClass.StartNaviParams startNaviParams, String tag, Map map, boolean flag) {
        this.manager = manager;
        this.activity = activity;
        this.source = source;
        this.params = startNaviParams;
        this.tag = tag;
        this.extras = map;
        this.flag = flag;
    }

    @Override
    public void onSuccess() {
        // Reached only once the locate check has passed.
        MtNaviManagerHelper.requestEnterNavi(this.activity, new MtNaviManager$22$1(this));
    }

    @Override
    public void onFail() {
        LoganProxy.w("Light-MtNavi-MtNaviManager transferToNaviMSC fail, no locate permission", 3);
    }
}
