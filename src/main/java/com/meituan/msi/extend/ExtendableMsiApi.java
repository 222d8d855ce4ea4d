/*
 * Dispatches an API call to a handler that the host registered by name in ApiPortalGlobalEnv.
 * dispatchExtendable checks that the handler matches the expected class, then runs it as async or
 * sync. A missing or unmatched handler gives a result with success false. A run handler gives
 * success true and marks the request as extended.
 */
package com.meituan.msi.extend;

import androidx.annotation.NonNull;

import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.api.IError;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.log.ApiLog;

/**
 * 从ApiPortalGlobalEnv获取宿主注册的可拓展API具体实现
 * 异步API实现必须继承IExtendableApiHandlerAsync，同步API实现必须继承IExtendableApiHandlerSync
 */
public abstract class ExtendableMsiApi implements IMsiApi {

    /**
     * 使用异步机制获取可拓展API
     */
    private <P, R> ExtendableApiHandlerResult<R> runAsync(final IExtendableApiHandlerAsync<P, R> handler, final MsiContext context, P params) {
        // Success is true as soon as the handler is started, and value stays null.
        ExtendableApiHandlerResult<R> result = new ExtendableApiHandlerResult<>(true);

       // The real outcome reaches the caller later, through the context rather than through the
       // returned result.
       handler.invokeAsync(context, params, new IExtendableApiHandlerAsync.CallbackListener<R>() {
            @Override
            public void onSuccess(R value) {
              context.onSuccess(value);
            }

            @Override
            public void onError(String msg, IError IError) {
                context.onAsyncError(msg, IError);
            }
        });
        return result;
    }

    /**
     * 使用同步机制获取可拓展API
     */
    private <P, R> ExtendableApiHandlerResult<R> runSync(IExtendableApiHandlerSync<P, R> handler, final MsiContext context, P params){
        ExtendableApiHandlerResult result = new ExtendableApiHandlerResult(true);
        // The sync value is only stored in the result; this method does not pass it to the
        // context.
        result.value = handler.invokeSync(context, params);
        return result;
    }

    @NonNull
    protected <P, R> ExtendableApiHandlerResult<R> dispatchExtendable(MsiContext context, String apiName, P params, Class<? extends IExtendableApiHandler> apiHandlerClass) {
        // Returns null when no handler is registered under apiName, which leads to a result with
        // success false.
        IExtendableApiHandler iExtendableApiHandler = ApiPortalGlobalEnv.getExtendableApiHandler(apiName);
        ExtendableApiHandlerResult result = null;

        if (iExtendableApiHandler != null) {
            // The class check runs before the async/sync check. A handler of the wrong type is
            // reported as error 2/9986 through the context and the log.
            if (!apiHandlerClass.isAssignableFrom(iExtendableApiHandler.getClass())) {
                String error = iExtendableApiHandler.getClass().getSimpleName() +"\u4e0d\u5408\u6cd5, \u8be5\u57fa\u7840\u6865\u62d3\u5c55\u5b9e\u73b0\u7c7b\u5fc5\u987b\u7ee7\u627f"+apiHandlerClass.getSimpleName();
                context.onError(error,
                        new com.meituan.msi.api.Error(2, 9986));
                ApiLog.logError(error);
                // Returns success true with no value, skipping the setIsExtend step below.
                return new ExtendableApiHandlerResult<>(true);
            }

            //检测api类型
            if (iExtendableApiHandler instanceof IExtendableApiHandlerAsync) {
                // A handler implementing both interfaces takes the async path, since it is tested
                // first.
                result = runAsync((IExtendableApiHandlerAsync<P, R>) iExtendableApiHandler, context, params);
            } else if (iExtendableApiHandler instanceof IExtendableApiHandlerSync) {
                result = runSync((IExtendableApiHandlerSync<P, R>) iExtendableApiHandler, context, params);
            }
        }

        // Still null when no handler is registered or it implements neither interface.
        if (result == null) {
            result = new ExtendableApiHandlerResult<>();
        } else {
            // A request is marked as extended only when a handler actually ran.
            ApiRequest request = context.apiRequest;
            if(request!=null){
                request.setIsExtend(true);
            }
        }
        return result;
    }
}
