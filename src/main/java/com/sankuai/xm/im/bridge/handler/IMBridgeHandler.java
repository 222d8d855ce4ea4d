/*
 * Base for bridge request handlers: a subclass is built reflectively by create, which fills in the
 * request params, the result callback and the handler's own copy of the caller's container. Its
 * handle method then does the work and answers through reportSuccess or reportError. Both report
 * methods forward to the stored callback, so a handler with no callback runs without answering.
 */
package com.sankuai.xm.im.bridge.handler;

import com.sankuai.xm.im.bridge.base.FrontendContainer;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoMethodResult;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;

import org.json.JSONObject;

public abstract class IMBridgeHandler {

    /**
     * 当前operate的FrontendContainer
     */
    final FrontendContainer frontendContainer = new FrontendContainer();

    private JSONObject params;
    private IProtoMethodResult methodResult;

    /**
     * 创建一个处理器并关联到operate
     *
     * @param frontendContainer 容器
     * @param params          参数
     * @param methodResult    callback
     * @return 当前处理器
     */
    public static <T extends IMBridgeHandler> T create(Class<T> clazz,
            FrontendContainer frontendContainer, JSONObject params,
            IProtoMethodResult methodResult) {
        try {
            // newInstance needs an accessible no-argument constructor; if it or any later step
            // throws, the exception is logged and create returns null, so a caller gets either a
            // fully set-up handler or null.
            IMBridgeHandler handler = clazz.newInstance();
            handler.setParams(params);
            handler.setMethodResult(methodResult);
            handler.frontendContainer.copyFrom(frontendContainer);

            return (T) handler;
        } catch (Exception e) {
            BridgeLog.logException(e);
        }

        return null;
    }

    public abstract void handle();

    protected void reportError(int code, final String msg) {
        if (getMethodResult() != null) {
            getMethodResult().onFailure(code, msg);
        }
    }

    protected void reportSuccess(JSONObject data) {
        if (getMethodResult() != null) {
            getMethodResult().onSuccess(data);
        }
    }

    /**
     * 获取与本Operate关联的FrontendContainer
     *
     * @return the container
     */
    public FrontendContainer getFrontendContainer() {
        return frontendContainer;
    }

    public JSONObject getParams() {
        return params;
    }

    public IProtoMethodResult getMethodResult() {
        return methodResult;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setMethodResult(IProtoMethodResult methodResult) {
        this.methodResult = methodResult;
    }

}
