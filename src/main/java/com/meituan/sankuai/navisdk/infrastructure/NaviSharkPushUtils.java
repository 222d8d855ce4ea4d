/*
 * Registers handlers for four server push commands through SharkProxy once the push channel is
 * ready, and routes each received payload to its consumer: playback upload, engine performance
 * files, location log upload or navigation log upload. init either schedules registration at once
 * when the channel already reports ready, or installs status and tunnel listeners that schedule it
 * on the first ready signal. Registration runs on a single worker thread. cmdMap keeps each
 * command's push id, so registering a command again first unregisters the earlier id. One shared
 * instance is exposed through getInstance.
 */
package com.meituan.sankuai.navisdk.infrastructure;

import android.content.Context;

import androidx.annotation.Keep;

import com.meituan.android.common.pos.LocateController;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviPerfFileManager;
import com.meituan.sankuai.navisdk.log.LogManager;
import com.meituan.sankuai.navisdk.playback.upload.PlaybackUploadUtils;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.SharkProxy;
import com.sankuai.andytools.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

@Keep
public class NaviSharkPushUtils {

    //导航端LOG
    private static final String SHARK_PUSH_NAVI_LOG_CMD = "mt_navi_log";

    private static final String SHARK_PUSH_LOCATION_LOG_CMD = "mt_navi_location_log";

    private static final String SHARK_PUSH_PLAYBACK_CMD = "mt_navi_playback";

    private static final String SHARK_PUSH_PERF_CMD = "mt_navi_perf";

    private static final String TAG_SHARK_PUSH = "SHARK_PUSH";

    /**
     * Maps each command string to the id SharkProxy returned when it was registered;
     * unregisterPush reads it and registerPush replaces it.
     */
    private final Map<String, Integer> cmdMap = new ConcurrentHashMap<>();

    private static final NaviSharkPushUtils instance = new NaviSharkPushUtils();

    /**
     * A single worker thread, so registrations scheduled by several ready signals run one after
     * another rather than at the same time.
     */
    private final ExecutorService executorService = JarvisProxy.newSingleThreadExecutor("NaviSharkPush");

    /**
     * Set by the status listener after it schedules registration; while it is true, every later
     * status change is ignored, a false one included.
     */
    private boolean hasRegister = false;

    public void init(Context context) {
        // Any exception while setting up listeners or registering is caught and dropped, so init
        // never throws to its caller.
        try {
            final SharkProxy.StatusListener listener = new SharkProxy.StatusListener() {
                @Override
                public void onChange(boolean status) {
                    //status true sharkReady false sharkhide
                    LogUtils.logInfo(TAG_SHARK_PUSH, "onChange : " + status);
                    // Once registration has been scheduled the listener does nothing more, so
                    // repeated ready events do not queue duplicate registrations.
                    if (hasRegister) {
                        return;
                    }
                    if (status) {
                        registerPushInThread(context);
                        hasRegister = true;
                    } else {
                        hasRegister = false;
                    }
                }
            };
            //sharkReady
            boolean isReady = SharkProxy.isSharkPushReady();
            LogUtils.logInfo(TAG_SHARK_PUSH, "sharkPushReady : " + isReady);
            // When the channel is not ready yet, the status listener and the tunnel listener feed
            // the same handler, so whichever signals ready first triggers the registration.
            if (!isReady) {
                SharkProxy.addStatusListener(listener);
                SharkProxy.addTunnelStateListener(new SharkProxy.TunnelStateListener() {
                    @Override
                    public void onTunnelClosed() {
                        listener.onChange(false);
                    }

                    @Override
                    public void onTunnelReady() {
                        listener.onChange(true);
                    }
                });
            } else {
                //注册推送
                registerPushInThread(context);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on the worker thread and registers the four commands in turn. Each callback checks that
     * the received cmd matches its own command before handing the raw bytes to its handler, and it
     * only logs errors.
     */
    private void registerSharkPush(final Context context) {
        LogUtils.logInfo(TAG_SHARK_PUSH, "registerPlaybackPush : " + SHARK_PUSH_PLAYBACK_CMD);
        //播单推送回调
        registerPush(SHARK_PUSH_PLAYBACK_CMD, new SharkProxy.PushCallback() {
                    @Override
                    public void onReceive(String cmd, byte[] content) {
                        // The payload is decoded with the platform default charset for logging
                        // only; the handler still receives the original bytes.
                        LogUtils.logInfo(TAG_SHARK_PUSH, "receive shark push cmd: " + cmd + " content：" + new String(content));
                        if (SHARK_PUSH_PLAYBACK_CMD.equals(cmd)) {
                            PlaybackUploadUtils.onSharkPush(content, context, null);
                        }
                    }

                    @Override
                    public void onError(String cmd, int errorCode, String errMsg) {
                        LogUtils.logInfo(TAG_SHARK_PUSH, "error message:" + cmd + " code:" + errorCode + "extra:" + errMsg);
                    }
                }
        );

        //性能监控，针对对线上引擎性能分析
        registerPush(SHARK_PUSH_PERF_CMD, new SharkProxy.PushCallback() {
            @Override
            public void onReceive(String cmd, byte[] content) {
                LogUtils.logInfo(TAG_SHARK_PUSH, "receive perf push cmd: " + cmd + " content：" + new String(content));
                if (SHARK_PUSH_PERF_CMD.equals(cmd)) {
                    // The bytes are passed through unparsed; reading the command is left to
                    // NaviPerfFileManager.
                    NaviPerfFileManager.getInstance().onPerfCommand(context, content);
                }
            }

            @Override
            public void onError(String cmd, int errorCode, String errMsg) {
                LogUtils.logInfo(TAG_SHARK_PUSH, "error message:" + cmd + " code:" + errorCode + "extra:" + errMsg);
            }
        });

        registerPush(SHARK_PUSH_LOCATION_LOG_CMD, new SharkProxy.PushCallback() {
            @Override
            public void onReceive(String cmd, byte[] content) {
                LogUtils.logInfo(TAG_SHARK_PUSH, "receive perf push cmd: " + cmd + " content：" + new String(content));
                if (SHARK_PUSH_LOCATION_LOG_CMD.equals(cmd)) {
                    sendToLocationLog(context, content);
                }
            }

            @Override
            public void onError(String cmd, int errorCode, String errMsg) {
                LogUtils.logInfo(TAG_SHARK_PUSH, "error message:" + cmd + " code:" + errorCode + "extra:" + errMsg);
            }
        });

        //接收端
        registerPush(SHARK_PUSH_NAVI_LOG_CMD, new SharkProxy.PushCallback() {
            @Override
            public void onReceive(String cmd, byte[] content) {
                LogUtils.logInfo(TAG_SHARK_PUSH, "receive perf push cmd: " + cmd + " content：" + new String(content));
                if (SHARK_PUSH_NAVI_LOG_CMD.equals(cmd)) {
                    // The log upload receives the raw pushed bytes without decoding.
                    LogManager.getInstance().uploadLog(content);
                }
            }

            @Override
            public void onError(String cmd, int errorCode, String errMsg) {
                LogUtils.logInfo(TAG_SHARK_PUSH, "error message:" + cmd + " code:" + errorCode + "extra:" + errMsg);
            }
        });
    }


    /**
     * Replaces any earlier registration for the same command: the old push id is unregistered
     * before the new id is stored. If SharkProxy throws, the exception is dropped and cmdMap keeps
     * no entry for cmd, because the old entry was already removed.
     */
    public void registerPush(String cmd, SharkProxy.PushCallback callback) {
        try {
            unregisterPush(cmd);
            int pushId = SharkProxy.registerPush(cmd, callback);
            cmdMap.put(cmd, pushId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Decodes the pushed bytes as text, records the text as a statistic and passes it to
     * LocateController to start uploading location log files. A failure is recorded as a statistic
     * with the exception message and printed, not thrown.
     */
    public void sendToLocationLog(Context context, byte[] content) {
        try {
            String msg = new String(content);
            Statistic.ofString("sendToLocationLog", "msg:" + msg)
                    .logEntry("navisdk");
            LocateController.getInstance().startUploadLocationLogFiles(context, msg);
            LogUtils.logInfo(TAG_SHARK_PUSH, "msg:" + msg);

        } catch (Exception e) {
            Statistic.ofString("sendToLocationLog", "Exception e:" + e.getMessage())
                    .logEntry("navisdk");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a command that was never registered or was already removed.
     */
    public void unregisterPush(String cmd) {
        if (cmdMap.containsKey(cmd)) {
            int pushId = cmdMap.get(cmd);
            SharkProxy.unRegisterPush(pushId);
            cmdMap.remove(cmd);
        }
    }

    public static NaviSharkPushUtils getInstance() {
        return instance;
    }

    /**
     * Moves registration off the calling thread onto the worker thread; the caller does not wait
     * for it to finish.
     */
    private void registerPushInThread(final Context context) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                registerSharkPush(context);
            }
        });

    }
}
