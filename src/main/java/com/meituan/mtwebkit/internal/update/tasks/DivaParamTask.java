/*
 * Builds the ordered list of extra parameters given to the mtwebview loader: OS release, user id,
 * uuid, city id, device model, manufacturer and app version code. The three user fields come from
 * MTWebViewEnvInfoTask's result. The remaining fields come from Build and from the current
 * application's PackageManager.
 */
package com.meituan.mtwebkit.internal.update.tasks;

import android.content.Context;
import android.os.Build;

import com.meituan.met.mercury.load.bean.ExtraParamsBean;
import com.meituan.mtwebkit.internal.AndroidReflectHelper;
import com.meituan.mtwebkit.internal.task.Depend;
import com.meituan.mtwebkit.internal.task.StreamTask;

import java.util.ArrayList;
import java.util.List;

public class DivaParamTask extends StreamTask<List<ExtraParamsBean>> {
    @Depend
    private MTWebViewEnvInfoTask envInfoTask;

    @Override
    protected List<ExtraParamsBean> execute() throws Throwable {
        Context context = AndroidReflectHelper.getCurrentApplication();
        List<ExtraParamsBean> list = new ArrayList<>();
        // 添加系统版本
        list.add(new ExtraParamsBean("osVersion", Build.VERSION.RELEASE));
        // 添加用户Id
        list.add(new ExtraParamsBean("userid", envInfoTask.getResult().getUserID()));
        // 添加Uuid
        list.add(new ExtraParamsBean("uuid", envInfoTask.getResult().getUUID()));
        // 添加CityId
        list.add(new ExtraParamsBean("cityid", String.valueOf(envInfoTask.getResult().getCityID())));
        // 添加机型信息
        list.add(new ExtraParamsBean("deviceModel", Build.MODEL));
        // 添加厂商信息
        list.add(new ExtraParamsBean("manufacturer", Build.MANUFACTURER));
        // 添加App versionCode
        list.add(new ExtraParamsBean("appVersionCode", String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)));
        return list;
    }
}
