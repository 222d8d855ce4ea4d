/*
 * Returns app details to the page synchronously. isSync defers to isAlwaysSync, which returns true
 * here, and both the sync result and the sync execution build the same reply through getAppInfo.
 * That reply gathers the app id, the version name, the package name, a fixed TitansX version
 * string and a scheme built from the container adapter.
 */
package com.sankuai.titans.jsbridges.base.device;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.titans.protocol.jsbridge.DeprecatedJsBridge;
import com.sankuai.titans.protocol.jsbridge.RespResult;
import com.sankuai.titans.protocol.services.IContainerAdapter;
import com.sankuai.titans.protocol.utils.AppUtils;

/**
 * <pre>
 * api 作用：获取应用信息
 * 接口参数：{}
 * </pre>
 */
@SuppressWarnings("unused")
public class GetAppInfoJsHandler extends DeprecatedJsBridge {

    @Override
    protected Object doExecSync(Object param) {
        return getAppInfo((Void) param);
    }

    @Override
    protected boolean isSync(Object param) {
        return isAlwaysSync((Void) param);
    }

    @Override
    protected RespResult syncResult(Object param) {
        return getAppInfo((Void) param);
    }

    protected RespResult getAppInfo(Void param) {
        Context ctx = jsHost().getContext();
        String pname = AppUtils.getPackageName(ctx);
        String vname = AppUtils.getVersionName(ctx);

        String tscheme;
        IContainerAdapter adapter = jsHost().getPageContext().getServiceManager().getContainerAdapter();
        String mtscheme = adapter.getAppScheme();
        String scheme = adapter.getSchemeQuery();
        if (!TextUtils.isEmpty(mtscheme)) {
            if (mtscheme.contains("?")) {
                mtscheme = mtscheme + "&" + scheme;
            } else {
                mtscheme = mtscheme + "?" + scheme;
            }
        }
        tscheme = mtscheme;

        RespResult.Builder<Object> builder = new RespResult.Builder<>();
        builder.put("appid", jsHost().getTitansContext().getAppConfig().getAppId())
                .put("version", vname)
                .put("package", pname)
                .put("TitansX", "20.5.2")
                .put("scheme", tscheme);
        return builder.build();
    }

    protected boolean isAlwaysSync(Void param) {
        return true;
    }
}
