/*
 * Routes string commands between the Java side and the Chromium kernel, using a channel that
 * report() marks as connected or disconnected. sendCommand registers an optional callback keyed by
 * module plus command. It then either sends the command right away through a reflectively loaded
 * bridge class or queues it while mojoConnected is false; onMojoConnect flushes that queue under
 * pendingLock. Kernel messages arriving through report() either fire and remove the matching
 * callback or go to reporters and the log, depending on module. Each connect also sends a verify
 * message and reports a channel failure if its echo is not seen within 10 seconds.
 */
package com.meituan.mtwebkit.internal.channel;

import androidx.annotation.NonNull;

import com.meituan.mtwebkit.MTValueCallback;
import com.meituan.mtwebkit.MTWebView;
import com.meituan.mtwebkit.internal.Hack;
import com.meituan.mtwebkit.internal.LogUtil;
import com.meituan.mtwebkit.internal.MTWebViewConfigManager;
import com.meituan.mtwebkit.internal.MTWebViewFeatureList;
import com.meituan.mtwebkit.internal.reporter.MTWebViewReporterManager;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MTWebViewMessageChannelManager {
    private static final String TAG = "MessageChannelManager";
    private static final String CHANNEL_VERIFY = "channel verify";
    private static final String CHROMIUM_BRIDGE_CLASS = "com.meituan.mtwebview.chromium.reporter.MTWebKitMessageChannelBridge";

    // 以 module + command 为 key 存放的回调
    private static final ConcurrentHashMap<String, MTValueCallback<String>> callbacks = new ConcurrentHashMap<String, MTValueCallback<String>>();

    // mojo未连接时待发送的消息
    private static final List<MTWebViewMessage> pendingMessages = new LinkedList<>();
    /**
     * Guards pendingMessages, which is a plain LinkedList, and the mojoConnected check that
     * decides between queueing and sending in sendCommand.
     */
    private static final Object pendingLock = new Object();

    // 调用反射实现与Channel的交流
    private static volatile Hack bridge;
    private static volatile Method cachedBridgeMethod;
    /**
     * Set to true before the class lookup, so the lookup is attempted at most once and later sends
     * reuse bridge.
     */
    private static volatile boolean bridgeInitialized = false;
    private static volatile boolean mojoConnected = false;

    // 用于channel校验
    private static int verifyCounter = 0;
    /**
     * Holds verify names that the kernel echoed back through report("channelReport",
     * "channelVerify", name); the delayed task in scheduleChannelVerify reads it.
     */
    private static volatile List<String> verifiedChannels = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Skipped unless the remote feature is on. Sends a uniquely named verify command and schedules
     * a one-off check 10 seconds later on its own executor. The executor shuts itself down after
     * the check and reports status "0" if the name never came back.
     */
    private static void scheduleChannelVerify() throws ExecutionException, InterruptedException {

        if (!MTWebViewFeatureList.checkRemoteIfSupport("feature_mtwebview_message_channel_report")) {
            return;
        }

        // The counter makes each round's name distinct, e.g. "channel verify0", then "channel
        // verify1", so an old echo cannot satisfy a new check.
        final String verifyName = CHANNEL_VERIFY + (verifyCounter++);
        sendToChromium("channelVerify", verifyName);
        // 10秒内未收到校验回报则上报通道异常
        final ScheduledExecutorService verifyExecutor = Jarvis.newSingleThreadScheduledExecutor(TAG);
        verifyExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!verifiedChannels.contains(verifyName)) {
                        MTWebViewReporterManager.reportChannel("MTWebViewChannelStatusReport", "0");
                    }
                } finally {
                    verifyExecutor.shutdown();
                }
            }
        }, 10000, TimeUnit.MILLISECONDS);
    }

    /**
     * Return codes: 1 sent now, 2 queued until connect, 3 dropped because the queue is full, 4 a
     * callback is already registered for this key, 5 the remote feature is off.
     */
    public static int sendCommand(@NonNull String commandId, String command, MTValueCallback<String> callback) {
        LogUtil.log(TAG, "commandId: " + commandId + ", cmd: " + command);

        boolean bSupport = MTWebViewFeatureList.checkRemoteIfSupport("feature_mtwebview_double_channel");
        if (bSupport) {
            boolean bSucessRegist = registerCallback(commandId, command, callback);
            if (bSucessRegist) {
                synchronized (pendingLock) {
                    if (!mojoConnected) {
                        // The check uses <=, so with a maximum of 2 the sizes 0, 1 and 2 all admit
                        // a message and the queue can hold 3.
                        if (pendingMessages.size() <= MTWebViewConfigManager.getMaxPendingMessageCount()) {
                            pendingMessages.add(new MTWebViewMessage(commandId, command));
                            return 2;
                        } else {
                            // mojo未连接且待发送消息已达上限，丢弃消息
                            if (callback != null) {
                                // Removing the callback of a dropped message lets a later retry
                                // with the same key register again instead of getting code 4.
                                removeCallback(commandId + command);
                            }
                            return 3;
                        }
                    }
                }
                // Sent outside the lock once connected; any sending failure is handled inside
                // sendToChromiumChannel, so this path still returns 1.
                sendToChromium(commandId, command);
                LogUtil.log(TAG, "command执行成功,命令发送完成");
                return 1;
            } else {
                LogUtil.log(TAG, "callback不为空的方法调用重复");
                return 4;
            }
        } else {
            LogUtil.log(TAG, "自研内核包不支持该功能");
            return 5;
        }
    }

    /*
    * 回调 module + command 对应的已注册回调，并将其移除
    */
    public static void dispatchCallback(@NonNull String module, String command, String result) {
        // Rebuilds the key the same way registerCallback does, e.g. module "netTraffic" plus
        // command "x" gives "netTrafficx".
        String commandId = module + command;
        Iterator<Map.Entry<String, MTValueCallback<String>>> iter = callbacks.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, MTValueCallback<String>> entry = iter.next();
            if (commandId != null && commandId.equals(entry.getKey())) {
                // Removed right after it is invoked, so each registration is answered at most
                // once; a result with no matching key is silently dropped.
                entry.getValue().onReceiveValue(result);
                removeCallback(commandId);
                break;
            }
        }
    }

    /*
    * 通过反射调用内核侧的 MTWebKitMessageChannelBridge 发送命令
    */
    private static void sendToChromiumChannel(String commandId, String command) {
        try {
            // The bridge class is looked up through the WebView class loader on the first send
            // rather than at class load.
            if (!bridgeInitialized) {
                bridgeInitialized = true;
                bridge = Hack.forName(CHROMIUM_BRIDGE_CLASS, MTWebView.getWebViewClassLoader());
            }
            LogUtil.log(TAG, "mtwebkitToChromiumChannel 开始调用");
            // Invokes the bridge's static commandFromJava(String, String) on every send.
            bridge.staticMethod("commandFromJava", Hack.param(commandId, String.class), Hack.param(command, String.class)).invoke();
        } catch (Throwable e) {
            LogUtil.log(TAG, "mtwebkitToChromiumChannel 调用失败");
            MTWebViewReporterManager.reportChannel("MTWebViewChannelStatusReport", "1");
            e.printStackTrace();
        }
    }

    public static void onMojoConnect() {
        mojoConnected = true;
        // Verify errors are ignored so that queued messages are still flushed.
        try {
            scheduleChannelVerify();
        } catch (Exception ignore) {
        }
        synchronized (pendingLock) {
            // Flushed in enqueue order while holding pendingLock, so sendCommand cannot append to
            // the list during the loop.
            for (MTWebViewMessage message : pendingMessages) {
                LogUtil.log(TAG, "onMojoConnect " + message.commandId + " " + message.command);
                sendToChromium(message.getCommandId(), message.getCommand());
            }
            pendingMessages.clear();
        }
    }

    public static void onMojoDisconnect() {
        // After this, sendCommand queues messages again until the next connect; status "4" records
        // the disconnect.
        mojoConnected = false;
        MTWebViewReporterManager.reportChannel("MTWebViewChannelStatusReport", "4");
    }

    // callback 为空时无需注册；同一 commandId 已注册时返回 false
    private static boolean registerCallback(@NonNull String module, String command, MTValueCallback<String> callback) {
        // A null callback means no reply is expected; nothing is stored, so repeated sends without
        // a callback are never rejected as duplicates.
        if (callback == null) {
            return true;
        }

        String commandId = module + command;
        if (callbacks.putIfAbsent(commandId, callback) == null) {
            LogUtil.log(TAG, "registerChannelCallBack" + commandId);
            return true;
        } else {
            return false;
        }
    }

    private static void removeCallback(@NonNull String key) {
        LogUtil.log(TAG, "removeFromChannelCallBack: " + key);
        callbacks.remove(key);
    }

    /**
     * Entry point for kernel messages, dispatched by module name; modules not listed here are
     * ignored.
     */
    public static void report(String module, String command, String data) {
        LogUtil.log(TAG, "Report: " + module + " " + command + " " + data);
        if ("mojoConnect".equals(module)) {
            if ("connect".equals(command)) {
                // 连接
                MTWebViewMessageChannelManager.onMojoConnect();
            } else if ("disconnect".equals(command)) {
                MTWebViewMessageChannelManager.onMojoDisconnect();
            }
        } else if ("mtwebviewTest".equals(module) || "netTraffic".equals(module)) {
            MTWebViewMessageChannelManager.dispatchCallback(module, command, data);
        } else if ("babel".equals(module)) {
            MTWebViewReporterManager.reportBabel(command, data);
        } else if ("logan".equals(module)) {
            LogUtil.log(command, data);
        } else if ("channelReport".equals(module)) {
            // For verify echoes, data carries the name that scheduleChannelVerify sent.
            if (command.equals("channelVerify")) {
                verifiedChannels.add(data);
            } else {
                MTWebViewReporterManager.reportChannel(command, data);
            }
        } else if ("netTrafficReport".equals(module)) {
            MTWebViewReporterManager.reportNetTraffic(command, data);
        } else if ("hyperPluginReport".equals(module)) {
            MTWebViewReporterManager.reportHyperPlugin(command, data);
        }
    }

    /*
    * mtwebview<->chromium通信发送命令
    */
    private static void sendToChromium(@NonNull String commandId, String command) {
        sendToChromiumChannel(commandId, command);
    }

    public static boolean isMojoConnected() {
        return mojoConnected;
    }

    /**
     * Holds a queued command until onMojoConnect sends it.
     */
    static class MTWebViewMessage {
        private String commandId;
        private String command;

        public MTWebViewMessage(String commandId, String command) {
            this.commandId = commandId;
            this.command = command;
        }

        public String getCommandId() {
            return commandId;
        }

        public String getCommand() {
            return command;
        }
    }
}
