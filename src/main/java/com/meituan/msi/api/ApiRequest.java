package com.meituan.msi.api;

import com.google.gson.JsonElement;
import com.meituan.msi.context.IMsiContext;

/**
 * One call of an API by name and scope: the parsed body, the callback that receives the outcome
 * and the container the call came from.
 */
public class ApiRequest<T> {
    public String name;
    public String scope;
    public String source;
    public final BodyData<T> bodyData = new BodyData<>();
    public final Metrics metrics = new Metrics();
    public ApiCallback callback;
    private IMsiContext containerContext;
    private boolean isExtend;
    private JsonElement args;

    public static class BodyData<T> {
        public T value;
    }

    public static class Metrics {
        public long nativeMethodStartTime;
    }

    public String getName() {
        return name;
    }

    /**
     * Who made the call (the container kind); null when not told.
     */
    public String getSource() {
        return source;
    }

    public String getScope() {
        return scope;
    }

    public ApiCallback callback() {
        return callback;
    }

    public void setApiCallback(ApiCallback apiCallback) {
        this.callback = apiCallback;
    }

    /**
     * The call's parameters as the page sent them (before they were read into bodyData).
     */
    public JsonElement getArgs() {
        return args;
    }

    public void setArgs(JsonElement args) {
        this.args = args;
    }

    /**
     * Whether a host extension (IExtendableApiHandler) took this call.
     */
    public boolean isExtend() {
        return isExtend;
    }

    public void setIsExtend(boolean isExtend) {
        this.isExtend = isExtend;
    }

    public IMsiContext getContainerContext() {
        return containerContext;
    }

    public void setContainerContext(IMsiContext containerContext) {
        this.containerContext = containerContext;
    }
}
