/*
 * Callback through which a caller dispatches numbered methods. invokeSyncMethod returns a value at
 * once, while invokeASyncMethod reports later through the IActionCallbackListener passed to it.
 * MethodType limits the number to 1, 2 or 3.
 */
package com.meituan.sankuai.navisdk.shadow.api;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public interface ICustomNaviCallback {
    /**
     * 提供客户端调用方法，这里的内容称为对外SDK客户端方法
     *
     * @param methodName    要调用的方法名，和对外SDK客户端IMapStatusUpdateListener接口的方法名相同
     * @param args          要调用的方法的参数列表
     * @return 在此方法内立即返回结果的为同步方法
     */
    Object invokeSyncMethod(@MethodType int methodName, Object... args);

    /**
     * @param methodName     要调用的方法名，和对外SDK客户端IMapStatusUpdateListener接口的方法名相同
     * @param args           要调用的方法的参数列表
     *                       <p>
     *                       在此方法内没有结果返回值的为异步方法，通过onSuccess或者onFailure回调返回结果
     */
    void invokeASyncMethod(@MethodType int methodName, IActionCallbackListener actionCallback, Object... args);

    /**
     * SOURCE retention keeps this IntDef check to lint at build time only; at run time any int
     * reaches the methods.
     */
    @IntDef({MethodType.METHOD_TYPE_1, MethodType.METHOD_TYPE_2, MethodType.METHOD_TYPE_3})
    @Retention(RetentionPolicy.SOURCE)
    @interface MethodType {
        int METHOD_TYPE_1 = 1;
        int METHOD_TYPE_2 = 2;
        int METHOD_TYPE_3 = 3;
    }

    /**
     * Declared inside an interface, so it is implicitly public and static; its default methods
     * only log, and subclasses override them to handle results.
     */
    @Keep
    class IActionCallbackListener {
        private static final String TAG = "IActionCallbackListener";

        @Keep
        public void onSuccess(int methodType, Object result) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " onSuccess() methodType:" + methodType + "result:" + result, 3);
        }

        @Keep
        public void onFailure(String error) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " onFailure() called with: errorMsg = [" + error + "]", 3);
        }
    }
}
