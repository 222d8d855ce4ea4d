/*
 * Bridge entry called from script: it unpacks a positional argument array, reports the bridge
 * start, invokes the named module method and returns its value, or false if anything throws.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.Value;
import com.dianping.picasso.PicassoLifeCycleManager;
import com.dianping.picassocontroller.annotation.PicassoModuleUtil;

public class PCSBImpl extends JavaScriptInterface {

    @Override
    public Value exec(Value[] args) {
        try {
            // Arguments are container id, module name, method, params and callback id; an array
            // shorter than five throws and yields false.
            String containerId = args[0].string();
            String moduleName = args[1].string();
            String method = args[2].string();
            Value params = args[3];
            String callBackId = args[4].string();

            PicassoLifeCycleManager.notifyBridgeStart(containerId, moduleName, method, callBackId);
            Value returnValue = PicassoModuleUtil.invokeModuleMethod(containerId, moduleName, method, params, callBackId);

            // The end is reported here only for calls made without a callback id.
            if(callBackId == null || callBackId.length() == 0) {
                PicassoLifeCycleManager.notifyBridgeEnd(callBackId);
            }
            return returnValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Value(false);
    }
}
