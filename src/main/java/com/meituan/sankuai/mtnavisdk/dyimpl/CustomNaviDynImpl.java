/*
 * Callback through which the host invokes custom navigation actions by numeric method id. Both
 * entry points first join the arguments into one space-separated string and log it. The async path
 * then dispatches on the id: it answers id 1 at once with success, and for id 3 it registers a
 * navigator result listener that later relays failure or success to the caller's listener. The
 * sync path only logs and returns null, and the async path logs other ids and then ignores them.
 */
package com.meituan.sankuai.mtnavisdk.dyimpl;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.api.ICustomNaviCallback;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

/**
 * 自定义功能实现类
 */
@Keep
public class CustomNaviDynImpl implements ICustomNaviCallback {
    private static final String TAG = "CustomNaviDynImpl";

    @Override
    public void invokeASyncMethod(int methodId, final IActionCallbackListener actionResultListener, Object... args) {
        StringBuilder s = new StringBuilder();
        try {
            if (args != null) {
                for (Object arg : args) {
                    // StringBuilder.append(Object) prints null arguments as "null", so args (5,
                    // null) produce "5 null ".
                    s.append(arg).append(" ");
                }
            }
            LoganProxy.w("Shadow-MtNavi-"+ TAG + " invokeASyncMethod() called with: methodType = [" + methodId + "], args = [" + s + "]", 3);
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-"+ TAG + " invokeASyncMethod() error with: methodType = [" + methodId + "], args = [" + s + "]" + e.getMessage(), 3);
        }
        // Exceptions raised during dispatch, including any from the caller's listener, are caught
        // and logged with the method id rather than thrown back to the host.
        try {
            LoganProxy.w("Shadow-MtNavi-"+ TAG + " invokeASyncMethod() called with: methodType = [" + methodId + "], actionResultListener = ["
                    + actionResultListener + "], args = [" + s + "]", 3);

            switch (methodId) {
                case 1:
                    actionResultListener.onSuccess(methodId, null);
                    break;
                case 3:
                    // This replaces whatever result listener the navigator held. The answer
                    // arrives later, and success is reported with the fixed id 3 and no payload.
                    Navigator.getInstance().setActionResultListener(new IActionResultListener() {
                        @Override
                        public void onFailure(String reason) {
                            actionResultListener.onFailure(reason);
                        }

                        @Override
                        public void onSuccess() {
                            actionResultListener.onSuccess(3, null);
                        }
                    });
                    break;
                default:
                    break;

            }

        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " invokeASyncMethod() error with: methodType = [" + methodId + "], args = [" + s + "]" + e.getMessage(), 3);
        }
    }

    @Override
    public Object invokeSyncMethod(int methodId, Object... args) {
        StringBuilder s = new StringBuilder();
        try {
            if (args != null) {
                for (Object arg : args) {
                    s.append(arg).append(" ");
                }
            }
            LoganProxy.w("Shadow-MtNavi-"+ TAG + " invokeSyncMethod() called with: methodType = [" + methodId + "], args = [" + s + "]", 3);

        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-"+ TAG + " invokeSyncMethod() error with: methodType = [" + methodId + "], args = [" + s + "]" + e.getMessage(), 3);
        }
        // No synchronous method is handled, so the result is null for every id.
        return null;
    }
}
