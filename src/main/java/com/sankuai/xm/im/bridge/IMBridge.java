/*
 * Process-wide holder for two hooks the bridge layer installs: a BridgeMessageCallback that
 * transforms a Message, and an IMClient send pre-processing callback. It also offers a static
 * helper that serializes a Message to a protocol JSON string. The single instance is created
 * lazily through a holder class. Both hooks are plain unsynchronized fields that stay null until
 * their setters run.
 */
package com.sankuai.xm.im.bridge;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.bridge.business.proto.im.ProtoUtil;
import com.sankuai.xm.im.message.bean.Message;

import org.json.JSONObject;

public class IMBridge {

    private BridgeMessageCallback messageCallback = null;

    private IMClient.SendMessagePreProcessableCallback preProcessCallback = null;

    public BridgeMessageCallback getMessageCallback() {
        return messageCallback;
    }

    public IMClient.SendMessagePreProcessableCallback getPreProcessCallback() {
        return preProcessCallback;
    }

    /**
     * 处理转换jsb的消息
     */
    public interface BridgeMessageCallback {
        Message processMessage(Message msg);
    }

    /**
     * The JVM initializes BridgeHolder once, on the first getInstance call, so every caller gets
     * the same instance without explicit locking.
     */
    private static class BridgeHolder {
        private static final IMBridge INSTANCE = new IMBridge();
    }

    public static IMBridge getInstance() {
        return BridgeHolder.INSTANCE;
    }

    public void setMessageCallback(BridgeMessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    public void setPreProcessCallback(IMClient.SendMessagePreProcessableCallback preProcessCallback) {
        this.preProcessCallback = preProcessCallback;
    }

    public static String messageToProtoString(Message msg) {
        // Any Throwable from the conversion is logged at debug level and swallowed. A null JSON
        // result and a failure both end in the empty string, so callers cannot tell the two cases
        // apart.
        try {
            JSONObject jsonObject = ProtoUtil.toProtoJson(msg, null);
            if (jsonObject != null) {
                return jsonObject.toString();
            }
        } catch (Throwable th) {
            BridgeLog.logDebug("IMBridge::messageToProtoString exception: " + th);
        }
        return "";
    }

}
