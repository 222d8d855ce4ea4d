/*
 * Keeps the process-wide Context and an optional report callback that the rest of the library
 * reads through static getters. init stores the Context and starts MapUUID with the token, then
 * applies the monitor ID on every call.
 */
package com.sankuai.meituan.mapfoundation.base;

import android.content.Context;

import com.sankuai.meituan.mapfoundation.babel.IFoundationReport;
import com.sankuai.meituan.mapfoundation.common.FoundationConstants;
import com.sankuai.meituan.mapfoundation.datacollector.DataCollector;
import com.sankuai.meituan.mapfoundation.mapuuid.MapUUID;

/**
 * Foundation初始化类
 */
public final class MapFoundation {

    private static Context context;

    private static IFoundationReport reporter;

    /**
     * 初始化Foundation，内部会处理第一次启动uuid的逻辑
     * @param ctx      上下文
     * @param monitorId Cat监控ID
     */
    public static void init(Context ctx, int monitorId, String preToken){
        // The guard tests the stored field, so a first call with a null ctx stores null, and the
        // next init call stores a Context and runs MapUUID.init again.
        if(context == null) {//仅初始化一次
            if(ctx != null && ctx.getApplicationContext() != null) {//使用ApplicationContext
                context = ctx.getApplicationContext();
            } else {
                context = ctx;
            }
            MapUUID.init(preToken); //初始化Foundation一定要处理uuid逻辑
        }
        // DEFAULT_CODE (-1000) means no monitor ID was given; any other value replaces the custom
        // ID in DataCollector, even on later calls.
        if(monitorId != FoundationConstants.DEFAULT_CODE) {//初始化监控ID
            DataCollector.setMonitorId(monitorId);
        }
    }

    /**
     * 初始化Foundation，内部会处理第一次启动uuid的逻辑
     * @param ctx      上下文
     * @param monitorId Cat监控ID
     */
    public static void init(Context ctx, int monitorId){
        init(ctx, monitorId, FoundationConstants.DEFAULT_VALUE);
    }

    /**
     * 初始化Foundation，内部会处理第一次启动uuid的逻辑
     * @param ctx      上下文
     */
    public static void init(Context ctx){
        init(ctx, FoundationConstants.DEFAULT_CODE, FoundationConstants.DEFAULT_VALUE);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The reporter is set apart from init and can be replaced at any time; passing null clears it.
     */
    public static void setReporter(IFoundationReport r) {
        reporter = r;
    }

    public static IFoundationReport getReporter() {
        return reporter;
    }
}
