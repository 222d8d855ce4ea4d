/*
 * Bundle activator that reads a class name from the bundle's extra JSON under
 * "webViewInjectHandler". It creates that class through ClzUtils as an IExMRNWebViewInjectHandler
 * and stores the result in a static field on Constants, where it can be read globally.
 */
package com.sankuai.saas.extension.mrn;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.reflect.ClzUtils;
import com.sankuai.saas.extension.mrn.handler.IExMRNWebViewInjectHandler;
import com.sankuai.saas.extension.mrn.utils.Constants;
import com.sankuai.saas.framework.bundle.BundleActivator;

public class ExMRNActivator extends BundleActivator {

    @Override
    protected void parseExtra(@NonNull JSONObject extraJson) {
        String handlerClz = extraJson.getString("webViewInjectHandler");
        // This replaces any handler already stored. The string arguments are log tags and the
        // message used if creation goes wrong.
        Constants.webViewInjectHandler = ClzUtils.createInstanceLogged(
            handlerClz,
            IExMRNWebViewInjectHandler.class,
            "ex_mrn",
            "int_ex_mrn",
            "load mrn webview inject handler fail"
        );
    }
}
