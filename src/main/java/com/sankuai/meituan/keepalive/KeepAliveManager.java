package com.sankuai.meituan.keepalive;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sankuai.meituan.keepalive.util.TopAppUtil;
import com.sankuai.meituan.keepalive.wrapper.IIMPushConfig;
import com.sankuai.meituan.keepalive.wrapper.IKeepAliveCallback;
import com.sankuai.meituan.keepalive.wrapper.IKeepAliveConfig;
import com.sankuai.meituan.keepalive.wrapper.KeepAliveStrategy;
import com.sankuai.xm.IMData;
import com.sankuai.xm.coredata.bean.DataMessage;
import com.sankuai.xm.coredata.processor.DataMessageProcessor;
import com.sankuai.xm.login.ConnectionClient;
import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.manager.IConnectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that holds the keep-alive config, the callbacks, the screen receiver and
 * a polling thread.
 */
public class KeepAliveManager {
    public static final String TAG = "KeepAliveManager";

    private static KeepAliveManager instance;

    private Context context = null;
    private IKeepAliveConfig config;
    private IKeepAliveCallback callback;
    private volatile Handler pollingHandler;
    private HandlerThread pollingThread;
    private KeepAliveStrategy strategy;
    private int processType;
    private IIMPushConfig imPushConfig;
    private boolean screenListening = false;
    private boolean sdkInitialized = false;
    private KeepAliveActivity.ScreenBroadcastReceiver screenReceiver;

    private KeepAliveManager() {
        // pollingHandler is created on the polling thread once its looper is ready. It is null for
        // a short time after construction, and post() handles that case.
        HandlerThread thread = new HandlerThread("polling") {
            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();
                pollingHandler = new Handler(getLooper());
            }
        };
        thread.start();
        pollingThread = thread;
    }

    public static KeepAliveManager getInstance() {
        // The instance is created on first call. destroy() clears it, so the next call builds a
        // new manager with a new polling thread.
        if (instance == null) {
            synchronized (KeepAliveManager.class) {
                if (instance == null) {
                    instance = new KeepAliveManager();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void init(Context ctx, int processType, @NonNull IKeepAliveConfig config,
            @NonNull IKeepAliveCallback pollingCallback, KeepAliveStrategy strategy,
            @Nullable IIMPushConfig imPushConfig) {

        // ctx must not be null. Only the application context is kept, so a passed-in activity is
        // not retained.
        this.context = ctx.getApplicationContext();
        this.config = config;
        this.callback = pollingCallback;
        this.strategy = strategy;
        this.imPushConfig = imPushConfig;
        this.processType = processType;

        this.callback.onMessage(TAG, "KeepAliveManager init");
        // The screen receiver is registered only if the strategy is enabled at this point. Later
        // changes go through setScreenReceiverEnabled.
        this.screenListening = KeepAliveUtils.isStrategyEnabled();
        if (screenListening) {
            this.screenReceiver = KeepAliveActivity.registerScreenBroadcastReceiver(this.context);
        }

        TopAppUtil.addIgnoredActivity(KeepAliveActivity.class.getName());

        // The cast requires the application context to be an Application instance.
        TopAppUtil.register((Application) ctx.getApplicationContext());

        if (imPushConfig != null) {
            IMData.getInstance().initEnvWithDefaults(this.context, imPushConfig.getAppId(), imPushConfig.getEnvType());
            ConnectionClient.getInstance().addConnectionListener(new IConnectionListener() {
                @Override
                public void onAuthResult(AuthResult authResult) {
                    // Only result code 0 counts as a successful login.
                    if (authResult.getResultCode() == 0) {
                        KeepAliveUtils.logMessage("IM login SUCCESS");
                    } else {
                        KeepAliveUtils.logMessage("IM login fail .ResultCode:" + authResult.getResultCode());
                    }
                }

                @Override
                public void onConnectStatusChanged(int i) {

                }

                @Override
                public void onNetworkChanged(boolean b) {

                }

                @Override
                public void onSessionEvent(long l, int i) {

                }

                @Override
                public void onDataReceived(int i, byte[] bytes) {

                }
            });

            IConnectionListener connectionListener = imPushConfig.getConnectionListener();

            if (connectionListener != null) {
                ConnectionClient.getInstance().addConnectionListener(connectionListener);
            }

            DataMessageProcessor.IDataMessageListener dataMessageListener = imPushConfig.getDataMessageListener();

            if (dataMessageListener != null) {
                // Wraps the caller's listener so that messages already seen are removed before the
                // listener gets the list.
                IMData.getInstance().registerDataMessageListener(new DataMessageProcessor.IDataMessageListener() {
                    @Override
                    public void onReceived(int appId, DataMessage dataMessage) {
                        dataMessageListener.onReceived(appId, dataMessage);
                    }

                    @Override
                    public void onReceived(List<DataMessage> dataMessages, boolean ack) {
                        if (dataMessages != null && dataMessages.size() > 0) {
                            // Works on a copy, so the list passed in is never modified.
                            List<DataMessage> msgs = new ArrayList<>(dataMessages);

                            // drop messages that have already been received
                            for (int i = msgs.size() - 1; i >= 0; i--) {
                                // The loop walks backwards so removing index i does not shift
                                // entries still to be checked. With 3 entries, removing index 2
                                // leaves indices 0 and 1 in place. Null entries are kept and
                                // passed on.
                                if (msgs.get(i) == null) {
                                    continue;
                                }
                                // The payload decoded as UTF-8 text is used as the id checked
                                // against earlier receipts.
                                String imMsgUuid = KeepAliveUtils.toUtf8String(msgs.get(i).getData());
                                if (KeepAliveUtils.isAlreadyReceivedFromIm(context, imMsgUuid)) {
                                    msgs.remove(i);
                                }
                            }

                            dataMessageListener.onReceived(msgs, ack);
                        } else {
                            // A null or empty list is passed through unchanged.
                            dataMessageListener.onReceived(dataMessages, ack);
                        }
                    }
                });
            }
        }

        // Marked initialised before onStart, so setScreenReceiverEnabled calls made from onStart
        // take effect.
        sdkInitialized = true;
        if (config != null && pollingCallback != null) {
            pollingCallback.onStart();
        }
        KeepAliveUtils.logWithArgs("action_init_SDK", new String[]{""});
    }

    public void setScreenReceiverEnabled(Context context, boolean enabled) {
        this.screenListening = enabled;
        // Before init only the flag is stored, and init then overwrites it with the strategy
        // setting.
        if (!sdkInitialized) {
            return;
        }
        // Returns when already in the requested state, so repeated calls never register a second
        // receiver.
        if (enabled && this.screenReceiver != null) {
            return;
        }
        if (!enabled && this.screenReceiver == null) {
            return;
        }
        if (enabled) {
            this.screenReceiver = KeepAliveActivity.registerScreenBroadcastReceiver(this.context);
        } else {
            // When disabling, a showing keep-alive activity is closed first, then the receiver is
            // removed.
            KeepAliveActivity.startFinish(context);
            KeepAliveActivity.safeUnRegisterBroadcastReceiver(this.context, this.screenReceiver);
            this.screenReceiver = null;
        }
    }

    /**
     * Requires init to have run, because callback is used. Unregisters the screen receiver and
     * drops the singleton.
     */
    public void destroy() {
        callback.onMessage(TAG, "KeepAliveManager onDestroy");
        if (this.screenReceiver != null) {
            KeepAliveActivity.safeUnRegisterBroadcastReceiver(this.context, this.screenReceiver);
            this.screenReceiver = null;
        }
        pollingThread.quit();
        instance = null;
    }

    public IKeepAliveConfig getConfig() {
        return config;
    }

    @Nullable
    public IKeepAliveCallback getCallback() {
        return callback;
    }

    public KeepAliveStrategy getStrategy() {
        return strategy;
    }

    public int getProcessType() {
        return processType;
    }

    @Nullable
    public IIMPushConfig getImPushConfig() {
        return imPushConfig;
    }

    /**
     * If the polling looper is not ready, the task is never run. This is logged when keep-alive is
     * enabled and thrown as a RuntimeException otherwise.
     */
    public void post(Runnable task) {
        if (pollingHandler != null) {
            pollingHandler.post(task);
        } else {
            if (KeepAliveUtils.isKeepAliveEnabled()) {
                KeepAliveUtils.logErrorWithTag(TAG, new RuntimeException("PollingHandler is null"));
            } else {
                throw new RuntimeException("PollingHandler is null");
            }
        }
    }

    public void sendData(String uId, String appData) {
        IMData.getInstance().sendData(uId, appData);
    }

    public void resetIM() {
        IMData.getInstance().reset();
    }

    public void sendMessage(DataMessage message) {
        IMData.getInstance().sendMessage(message);
    }

    public void cancelMessage(DataMessage message) {
        IMData.getInstance().cancelMessage(message);
    }
}
