// Stand-in for the web container's older bridge base: a titans bridge run by the KNB container as one of its handlers; the page's arguments parsed into the bridge's parameter type, a sync bridge answered at once.
package com.sankuai.titans.protocol.jsbridge;

import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.google.gson.Gson;
import com.sankuai.titans.protocol.utils.ReflectUtils;
import com.sankuai.titans.protocol.webcompat.jshost.AbsJsHost;

import org.json.JSONObject;

import java.lang.reflect.Type;

public abstract class DeprecatedJsBridge<T> extends BaseJsHandler {

    private static final Gson GSON = new Gson();

    /** The page's arguments. */
    protected JSONObject argsJson;

    @Override
    public void exec() {
        argsJson = jsBean().argsJson;
        Object param = parseParam();
        if (isSync(param)) {
            Object result = doExecSync(param);
            if (result instanceof RespResult) {
                jsCallback((RespResult) result);
            } else {
                jsCallback(new RespResult.Builder<>().put("result", result).build());
            }
        } else {
            doExecAsync(param);
        }
    }

    /**
     * The arguments as the bridge's parameter type (the type argument its class binds); none
     * where it binds none.
     */
    private Object parseParam() {
        Type type = ReflectUtils.getGenericTypeArgument(getClass(), 0);
        if (type == Object.class || type == Void.class || argsJson == null) {
            return null;
        }
        return GSON.fromJson(argsJson.toString(), type);
    }

    /** Whether the bridge answers at once, from {@link #doExecSync}. */
    protected boolean isSync(Object param) {
        return false;
    }

    protected Object doExecSync(Object param) {
        return syncResult(param);
    }

    protected RespResult syncResult(Object param) {
        return new RespResult.Builder<>().build();
    }

    protected void doExecAsync(Object param) {
    }

    public void jsCallback(RespResult result) {
        jsCallback(result == null ? null : result.toJson());
    }

    /** The page, as the titans bridges see it. */
    @Override
    public AbsJsHost jsHost() {
        JsHost host = super.jsHost();
        if (host == null || host instanceof AbsJsHost) {
            return (AbsJsHost) host;
        }
        return CompatJsHost.of(host);
    }
}
