package com.meituan.msi.api;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.meituan.msi.ApiPortal;
import com.meituan.msi.bean.ApiException;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.bean.MsiCustomContext;
import com.meituan.msi.bean.StringRequestData;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.context.IMsiContext;
import com.meituan.msi.util.ParamChekUtil;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One call of an API by name and scope: the parsed body, the callback that receives the outcome
 * and the container the call came from.
 */
public class ApiRequest<T> implements Comparable<ApiRequest<?>> {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public String name;
    public String scope;
    public String source;
    public final transient BodyData<T> bodyData = new BodyData<>();
    public final transient Metrics metrics = new Metrics();
    public transient ApiCallback callback;
    private transient ApiPortal.InnerContext containerContext;
    private transient boolean isExtend;
    private JsonElement args;
    private transient ApiCall apiCall;
    private transient Object originRequestData;
    private final transient long sequence = SEQUENCE.incrementAndGet();

    public static class BodyData<T> {
        public T value;
        public String errorMsg;
    }

    public static class Metrics {
        public long nativeMethodStartTime;
        public long requestElapsedTime;
        public long requestTime;
        public long timeout;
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

    public ApiPortal.InnerContext getContainerContext() {
        return containerContext;
    }

    public void setContainerContext(ApiPortal.InnerContext containerContext) {
        this.containerContext = containerContext;
    }

    /**
     * The id of the container that made the call (for MRN, its bundle name), or null.
     */
    public String getReferrer() {
        if (containerContext == null || containerContext.getContainerInfoContext() == null
                || containerContext.getContainerInfoContext().getContainerInfo() == null) {
            return null;
        }
        return containerContext.getContainerInfoContext().getContainerInfo().containerId;
    }

    public BodyData<T> bodyData() {
        return bodyData;
    }

    /**
     * Finds the API that serves this call and binds it to the request; null when none does.
     */
    public ApiCall attachApiCall(ApiCallManager callManager) throws ApiException {
        apiCall = callManager.createApiCall(this);
        return apiCall;
    }

    public ApiCall getApiCall() {
        return apiCall;
    }

    /**
     * Reads the arguments into the body the API method takes, checking its marked fields. Null
     * when the method takes no body (nothing to check).
     */
    @SuppressWarnings("unchecked")
    public ParamChekUtil.ParseResult<?> pareBody() {
        Class<?> bodyType = apiCall == null ? null : bodyType(apiCall.getMethodNode());
        if (bodyType == null) {
            return null;
        }
        ParamChekUtil.ParseResult<?> result = ParamChekUtil.parse(args, bodyType);
        if (result.isSuccess()) {
            bodyData.value = (T) result.value;
        } else {
            bodyData.errorMsg = result.errorMsg;
        }
        return result;
    }

    private static Class<?> bodyType(MSIMethodNode node) {
        if (node.requestType != null && node.requestType != Void.class) {
            return node.requestType;
        }
        Class<?>[] types = node.method.getParameterTypes();
        if (types.length == 0 || types[0] == MsiContext.class || types[0] == MsiCustomContext.class
                || types[0] == IMsiContext.class) {
            return null;
        }
        return types[0];
    }

    public Activity getActivity() {
        IActivityContext activityContext = containerContext == null ? null : containerContext.getActivityContext();
        return activityContext == null ? null : activityContext.getActivity();
    }

    /**
     * The request as the container sent it, before it was read.
     */
    public Object getOriginRequestData() {
        return originRequestData;
    }

    public void setOriginRequestData(Object originRequestData) {
        this.originRequestData = originRequestData;
    }

    /**
     * When the container sent the call (both clocks) and its timeout.
     */
    public void setExtra(StringRequestData requestData, long elapsedTime, long currentTime) {
        metrics.requestElapsedTime = elapsedTime;
        metrics.requestTime = currentTime;
        metrics.timeout = requestData == null ? 0 : requestData.getTimeout();
    }

    /**
     * Waiting calls run in the order they came.
     */
    @Override
    public int compareTo(ApiRequest<?> other) {
        return Long.compare(sequence, other.sequence);
    }
}
