/*
 * Sends results from native module code back to a script callback named by a host id and callback
 * name. Every public method funnels into dispatchJson or dispatchValue. These look up the host on
 * each call, drop the result if the host is gone, and otherwise pass the value and a
 * CallBackConstants tag to PicassoJSControllerManager.invokeCallback.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.jse.PicassoJSControllerManager;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostManager;

import org.json.JSONObject;

public class PCSCallback {

    private final String hostId;

    private final String callbackName;

    public PCSCallback(final String hostId, final String callbackName) {
        this.hostId = hostId;
        this.callbackName = callbackName;
    }

    /**
     * Only the host id is stored, so a callback that outlives its host turns into a no-op.
     */
    private void dispatchValue(final Value value, final String type) {
        final PCSHost host = PCSHostManager.getHost(hostId);
        if(host == null) {
            return;
        }
        PicassoJSControllerManager.invokeCallback(host,
                callbackName, value, type);
    }

    private void dispatchJson(final JSONObject jsonObject, final String type) {
        final PCSHost host = PCSHostManager.getHost(hostId);
        if(host == null) {
            return;
        }

        // A null payload is sent as an empty JSON object, so the script gets an object rather than
        // null.
        final JSONObject json = jsonObject == null ? new JSONObject() : jsonObject;
        final Value value = new Value(json);

        PicassoJSControllerManager.invokeCallback(host,
                callbackName, value, type);
    }

    /**
     * Packs the code, message and info into errCode, errMsg and info fields and sends them with
     * the fail tag.
     */
    public void reportError(final int errorCode, final String errorMsg, final String info) {
        dispatchJson(new JSONBuilder()
                .put("errCode", errorCode)
                .put("errMsg", errorMsg)
                .put("info", info)
                .toJSONObject(), CallBackConstants.FAIL);
    }

    public String getCallbackName(){
        return callbackName;
    }

    /** 回调错误<p>
     * @param jsonObject 用于表示错误信息，可为空
     */
    public void fail(final JSONObject jsonObject) {
        dispatchJson(jsonObject, CallBackConstants.FAIL);
    }

    /** 事件通知
     */
    public void notifyAction(final JSONObject jsonObject) {
        dispatchJson(jsonObject, CallBackConstants.ACTION);
    }

    /** 回调结束
     * 等同于notifySuccessComplete方法
     */
    public void complete(final JSONObject jsonObject) {
        notifySuccessComplete(jsonObject);
    }

    /** 回调结束, 以字符串值回调
     */
    public void completeWithValue(final String result, boolean raw) {
        // raw is handed to Value unchanged, and the result carries the same final tag as
        // notifySuccessComplete.
        dispatchValue(new Value(result, raw), CallBackConstants.SUCCESS_COMPLETE);
    }

    /** 结束一个回调方法<p>
     * @param jsonObject 用于表示操作结果
     */
    public void notifySuccessComplete(final JSONObject jsonObject) {
        dispatchJson(jsonObject, CallBackConstants.SUCCESS_COMPLETE);

    }

    /**
     * Tagged success_next rather than success_complete, which marks an intermediate result.
     */
    public void notifySuccessNext(final JSONObject jsonObject) {
        dispatchJson(jsonObject, CallBackConstants.SUCCESS_NEXT);
    }
}
