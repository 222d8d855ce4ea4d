/*
 * Acts as a launch-only screen with no UI. It reads an "ip" parameter, stores it as the debug
 * address in PicassoDebugHelper, refreshes the shared JS engine, and then closes itself.
 */
package com.dianping.picassocontroller;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dianping.picassocontroller.debug.PicassoDebugHelper;
import com.dianping.picassocontroller.jse.PicassoJSEngineManager;

/**
 * 从启动参数读取 ip，设置为调试地址后刷新 js 引擎
 */
@Deprecated
public class PicassoBindDebuggerActivity extends Activity {
    /**
     * An intent extra takes precedence, and the data URI's query parameter is used only when the
     * extra is empty; the result is null when neither source has the parameter.
     */
    protected String getParam(String paramName) {
        String par = getIntent().getStringExtra(paramName);
        if (TextUtils.isEmpty(par)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                par = uri.getQueryParameter(paramName);
            }
        }
        return par;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String placeIdReal = getParam("ip");

        // With no ip, the debug address and engine are left untouched.
        if(!TextUtils.isEmpty(placeIdReal)) {
            PicassoDebugHelper.debugIp = placeIdReal;
            PicassoJSEngineManager.getInstance(getApplicationContext()).getEngine().refresh();
        }
        // Runs on every path, so the activity never stays on screen.
        finish();
    }

}
