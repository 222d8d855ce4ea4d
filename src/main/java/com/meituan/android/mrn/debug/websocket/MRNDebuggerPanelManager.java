/*
 * Turns the remote debugger panel on and off and, while it is on, sends device metrics to the
 * debugger over the existing JavaScript debugging WebSocket. setPanelEnabled stores the flag in
 * CIP storage and binds a React context from an MRN instance. It reads the socket client and
 * socket out of React Native's dev support objects by reflection, then schedules
 * SendDebugMessageRunnable on a single-thread executor. The runnable builds one WebsocketMessage
 * from the FPS, memory, CPU and MRT readers and sends it as text. Turning the panel off shuts the
 * executor down, drops the connection, clears MRT data and releases the bound context.
 */
package com.meituan.android.mrn.debug.websocket;

import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.ReactCIPStorageCenter;
import com.facebook.react.devsupport.DevSupportManagerBase;
import com.facebook.react.devsupport.JSDebuggerWebSocketClient;
import com.facebook.react.devsupport.WebsocketJavaScriptExecutor;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.debug.websocket.message.CPUParameter;
import com.meituan.android.mrn.debug.websocket.message.FPSParameter;
import com.meituan.android.mrn.debug.websocket.message.MRTParameter;
import com.meituan.android.mrn.debug.websocket.message.MemoryParameter;
import com.meituan.android.mrn.debug.websocket.model.WebsocketMessage;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.MRNUtils;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;

/**
 * 远程调试功能管理类
 */
public final class MRNDebuggerPanelManager {

    /**
     * Storage key under which the panel's on/off flag is kept.
     */
    public static final String panelKey = "mrn_remote_debugger_panel";
    /**
     * Context bound by bindInstance; set to null when the panel is turned off.
     */
    public static ReactContext currentReactContext = null;
    /**
     * Created on the first setPanelEnabled call; until then isPanelEnabled reports false.
     */
    private static CIPStorageCenter storage = null;
    private static SendDebugMessageRunnable sendRunnable = null;
    /**
     * Replaced by startTimer whenever it is missing or has been shut down.
     */
    private static ScheduledExecutorService timerExecutor = null;

    private MRNDebuggerPanelManager() {
    }

    /**
     * 是否允许使用远程调试功能
     * @return
     */
    public static boolean isEnvironmentAllowed() {
        return !Environments.isReleaseEnvironment();
    }

    /**
     * 本地调试面板是否已开启
     * @return
     */
    public static boolean isPanelEnabled() {
        boolean isEnable = false;
        if (storage != null) {
            isEnable = storage.getBoolean(panelKey, false);
        }
        return isEnable;
    }

    /**
     * 是否开启本地调试面板
     * @param isOpen
     * @param reactContext
     * @param callBridgeReactTag
     */
    public static void setPanelEnabled(boolean isOpen,ReactApplicationContext reactContext,String callBridgeReactTag) {
        // Storage is taken from the context passed on the first call and reused afterwards.
        if (storage == null) {
            storage = ReactCIPStorageCenter.a(reactContext);
        }
        storage.setBoolean(panelKey, isOpen);

        // 开启
        if (isOpen) {
            JSDebuggerWebSocketClient client;
            // 关联Native 到 JS 的Bridge调用通道
            if (sendRunnable == null) {
                sendRunnable = SendDebugMessageRunnable.getInstance();
            }
            // A blank tag leaves any previously bound context in place.
            bindInstance(callBridgeReactTag);
            // 连接建立（在debugger_ui开启后才开启相应通道建立）
            client = getWebSocketClient();
            WebSocket socket = getWebSocket(client);
            // 建立JS 到Native 的通道
            sendRunnable.setConnection(client, socket);
            // 发送消息
            startTimer();
        } else {
            // 关闭
            if (timerExecutor != null) {
                // After shutdown, the next opening builds a fresh executor in startTimer.
                timerExecutor.shutdown();
            }
            if (sendRunnable != null) {
                sendRunnable.reset();
            }
            // Clearing both timing maps keeps stale timings out of the average after the panel
            // reopens.
            MRTParameter.getInstance().clear();
            currentReactContext = null;
        }
    }

    /**
     * 关联一次MRN实例，作为Native 到 JS 的Bridge调用通道
     * @param callBridgeReactTag
     */
    public static void bindInstance(String callBridgeReactTag) {
        if (TextUtils.isEmpty(callBridgeReactTag)) {
            return;
        }
        // The tag selects a registered MRN instance; an unknown tag changes nothing.
        MRNInstance instance = MRNInstanceManager.getInstance().getMRNInstance(callBridgeReactTag);
        if (instance != null) {
            currentReactContext = instance.getReactInstanceManager().getCurrentReactContext();
        }
    }

    /**
     * 开启Native 到 JS的有序数据传输通道（数据发送至 Socket 连接队列）
     */
    private static void startTimer() {
        // In a release environment no send is scheduled, though the flag and connection are still
        // set.
        if (!isEnvironmentAllowed()) {
            return;
        }
        // An executor that is still live is left alone, so repeated openings schedule no extra
        // sends.
        if (timerExecutor == null || timerExecutor.isShutdown()) {
            timerExecutor = Jarvis.newSingleThreadScheduledExecutor("mrn_debugger_timer");
            // 立即执行
            timerExecutor.schedule(sendRunnable, 0, TimeUnit.SECONDS);
        }
    }

    /**
     * Returns the debugger client, or null when there is no top MRN scene or any step of the chain
     * fails.
     */
    public static JSDebuggerWebSocketClient getWebSocketClient() {
        JSDebuggerWebSocketClient webSocketClient = null;
        try {
            IMRNScene mrnScene = MRNUtils.getTopScene();
            if (mrnScene == null) {
                return null;
            }
            // If the dev support manager is not a DevSupportManagerBase, the cast throws and the
            // catch turns it into null.
            DevSupportManagerBase managerBase = (DevSupportManagerBase) mrnScene.getReactRootView().getReactInstanceManager().getDevSupportManager();
            // The private fields "executor" and "mWebSocketClient" are read by reflection; if the
            // first read gives null, the second also gives null.
            WebsocketJavaScriptExecutor websocketExecutor = (WebsocketJavaScriptExecutor) getFieldValue("executor", managerBase);
            webSocketClient = (JSDebuggerWebSocketClient) getFieldValue("mWebSocketClient", websocketExecutor);
        } catch (Throwable t) {
        }
        return webSocketClient;
    }

    public static WebSocket getWebSocket(JSDebuggerWebSocketClient client) {
        WebSocket webSocket = null;
        if (client == null) {
            return null;
        }
        try {
            webSocket = (WebSocket) getFieldValue("mWebSocket", client);
        } catch (Throwable t) {
        }
        return webSocket;
    }

    /**
     * 通过反射获取相应类成员变量的值
     * @param name
     * @param instance
     * @return
     */
    private static Object getFieldValue(String name, Object instance) {
        // Any lookup or access failure, including a null instance, is printed and turned into
        // null.
        try {
            Field field = findField(name, instance.getClass());
            field.setAccessible(true);
            return field.get(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches declared fields from the given class up through its superclasses, stopping before
     * Object, so a field in a subclass hides one of the same name higher up.
     */
    private static Field findField(String name, Class clazz) throws NoSuchFieldException {
        Class tempClass = clazz;
        while (tempClass != Object.class) {
            Field[] fields = tempClass.getDeclaredFields();
            for (Field field : fields) {
                if (name.equals(field.getName())) {
                    return field;
                }
            }
            tempClass = tempClass.getSuperclass();
        }
        throw new NoSuchFieldException("Field " + name + " not found for class " + clazz);
    }

    /**
     * Runnable instance
     */
    public static class SendDebugMessageRunnable implements Runnable {
        /**
         * Set by setConnection and cleared by reset.
         */
        private JSDebuggerWebSocketClient client;
        private WebSocket socket;
        private MemoryParameter memory = new MemoryParameter();
        private CPUParameter cpu = new CPUParameter();
        /**
         * Created in the constructor if a React context exists, otherwise on the first run that
         * finds one.
         */
        private FPSParameter fps;
        private MRTParameter mrt;

        public void setConnection(JSDebuggerWebSocketClient client, WebSocket socket) {
            this.client = client;
            this.socket = socket;
        }

        /**
         * Keeps the single instance in the outer sendRunnable field, which setPanelEnabled shares.
         */
        public static SendDebugMessageRunnable getInstance() {
            if (sendRunnable == null) {
                synchronized (SendDebugMessageRunnable.class) {
                    if (sendRunnable == null) {
                        sendRunnable = new SendDebugMessageRunnable();
                    }
                }
            }
            return sendRunnable;
        }

        private SendDebugMessageRunnable() {
            ReactContext context = getReactContext();
            if (context != null) {
                this.fps = new FPSParameter(context);
            }
            this.mrt = MRTParameter.getInstance();
        }

        /**
         * Keeps the metric readers, so the same instance is reused on the next opening.
         */
        public void reset() {
            socket = null;
            client = null;
        }

        /**
         * Walks from the top scene to the root view and then the instance manager, returning null
         * at the first missing link.
         */
        public ReactContext getReactContext() {
            IMRNScene mrnScene = MRNUtils.getTopScene();
            if (mrnScene == null) {
                return null;
            }
            ReactRootView rootView = mrnScene.getReactRootView();
            if (rootView == null) {
                return null;
            }
            ReactInstanceManager instanceManager = rootView.getReactInstanceManager();
            if (instanceManager != null) {
                return instanceManager.getCurrentReactContext();
            }
            return null;
        }

        @Override
        public void run() {
            try {
                socket = getWebSocket(client);
                // Without a socket nothing is sent; the client is looked up again for a later run.
                if (socket == null) {
                    client = getWebSocketClient();
                    return;
                }
                if (fps == null && getReactContext() != null) {
                    this.fps = new FPSParameter(getReactContext());
                }
                WebsocketMessage message = new WebsocketMessage();
                message.mrnKey = "mrntest";
                WebsocketMessage.Argument argument = new WebsocketMessage.Argument();
                String fpsValue = fps.getValue();
                // The value has the form "js,ui", for example "58,60", which gives js 58 and
                // ui 60. An empty value or a missing part gives "0".
                String fpsStrArray[] = fpsValue.split(",");
                argument.js = TextUtils.isEmpty(fpsValue) || fpsStrArray.length <= 0 ? "0" : String.valueOf(fpsStrArray[0]);
                argument.ui = TextUtils.isEmpty(fpsValue) || fpsStrArray.length <= 1 ? "0" : String.valueOf(fpsStrArray[1]);
                // Memory is in MB, CPU is the per-core figure, and jsToNativeTime is the average
                // MRT duration; reading MRT uses up the start and end pairs it matches.
                argument.memory = memory.getValue();
                argument.cpu = cpu.getValue();
                argument.jsToNativeTime = mrt.getValue();

                message.argument = argument;
                // Below API level KITKAT the message is built but not sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    socket.send(message.toString());
                }
            } catch (Exception e) {
            }
        }
    }
}
