/*
 * Provides one shared monitoring service built on BaseMonitorService. getInstance creates it
 * lazily from the application context, getUnionid supplies the identifier the base class asks for,
 * and sendPv forwards a page-view record.
 */
package com.dianping.picassocontroller.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.monitor.impl.BaseMonitorService;
import com.dianping.picasso.PicassoEnvironment;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;

public class CatMonitorService extends BaseMonitorService {


    /**
     * Cached identifier that starts empty. It is filled by the local lookup or by the getOneId
     * callback, so it can change after a call has already returned.
     */
    private String unionId = "";

    private CatMonitorService(Context context, int appId) {
        super(context, appId);
    }

    /**
     * Only the first call's context is used; later calls return the stored instance and ignore
     * their argument.
     */
    public static CatMonitorService getInstance(Context context) {
        if (null == Inner.instance) {
            Inner.instance = new CatMonitorService(context.getApplicationContext(), getAppId(context));
        }
        return Inner.instance;
    }

    @Override
    protected String getUnionid() {
        OneIdHandler oneIdHandler = OneIdHandler.getInstance(PicassoEnvironment.globalContext);
        oneIdHandler.init();
        if (TextUtils.isEmpty(unionId)) {
            unionId = oneIdHandler.getOneIdFromLocal();
        }
        if (TextUtils.isEmpty(unionId)) {
            oneIdHandler.getOneId(new IOneIdCallback() {
                @Override
                public void call(String s) {
                    unionId = s;
                }
            });
        }
        // Reads the field once so that the null check and the return see the same value, even if
        // the callback writes the field in between.
        String result = unionId;
        return null == result ? "" : result;
    }

    private static int getAppId(Context context) {
        PicassoEnvironment picassoEnvironment = PicassoEnvironment.getPicassoEnvironment(context);
        // Maps 0 to 1 and 1 to 10; any other appID passes through unchanged.
        switch (picassoEnvironment.appID) {
            case 0:
                return 1;
            case 1:
                return 10;
            default:
                return picassoEnvironment.appID;
        }
    }

    private static class Inner {
        private static CatMonitorService instance;
    }

    public void sendPv(String url, int source, int duration) {
        pv(0, url, 0, 0, duration, 0, 0, source);
    }
}
