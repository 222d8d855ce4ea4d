/*
 * Receives a scheme Intent, turns its URI query parameters into a PlaybackSchemeHandleData,
 * applies them and finishes at once, both on launch and on reuse through onNewIntent. handleData
 * applies settings in a fixed order: logging, the navigator debug switch, the floating window,
 * loading a playback file from either a fixed auto-playback path or a case id, and finally
 * launching the native playback screen. loadLocalPlayback reads the file, rejects data below
 * version 8, loads it into ReplayPlayback and, when autoStart is set, starts playing on the main
 * looper after a delay. Exceptions raised during handling are logged, not rethrown.
 */
package com.meituan.sankuai.navisdk_playback.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.playback.PlaybackStorage;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk_playback.ReplayPlayback;
import com.meituan.sankuai.navisdk_playback.select.LocalPlaybackTaskDialog;
import com.meituan.sankuai.navisdk_playback.ui.FloatingWindowController;
import com.sankuai.andytools.LogUtils;

import java.io.File;

public class PlaybackSchemeHandleActivity extends Activity {
    private static final String TAG = PlaybackSchemeHandleActivity.class.getSimpleName();
    /**
     * Bound to the main looper, so a delayed play callback posted here still runs on the UI thread
     * after this activity has finished.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        //解析scheme 参数
        if (intent == null) {
            return;
        }
        PlaybackSchemeHandleData handleData = new PlaybackSchemeHandleData(intent);
        handleData(handleData);
        // The activity has no screen of its own and closes right after the data is applied.
        finish();
    }

    private void handleData(PlaybackSchemeHandleData handleData) {
        try {
            // A null value means the URI had no logutils key, so the logging state is left
            // unchanged. true initializes logging and enables console and file output; false
            // disables both.
            if (handleData.useLogutils != null) {
                if (handleData.useLogutils) {
                    LogUtils.init(getApplicationContext());
                    LogUtils.setConsoleLogEnabled(true);
                    LogUtils.setFileLogEnabled(true);
                } else {
                    LogUtils.setConsoleLogEnabled(false);
                    LogUtils.setFileLogEnabled(false);
                }
            }
            // Same three-way rule: the debug switch changes only when naviDebug was present in the
            // URI.
            if (handleData.naviDebug != null) {
                Navigator.getInstance().getDebugger().setDebugEnabled(handleData.naviDebug);
            }
            // This runs after the debug switch above, so a URI carrying both naviDebug=true and
            // floatView=true can show the window in one call.
            if (handleData.floatView) {
                if (Navigator.getInstance().getDebugger().isDebug()) {
                    LogUtils.logInfo(TAG, "parsePlaybackParams() called with: action = [" + handleData.floatView + "]");
                    FloatingWindowController.getInstance().init(getApplicationContext());
                    FloatingWindowController.getInstance().showWindow();
                    FloatingWindowController.getInstance().showInfoPanel();
                } else {
                    // Without debug mode the window is refused with a toast and the activity
                    // finishes.
                    if (!Navigator.getInstance().getDebugger().isDebug()) {
                        ToastUtil.tryToast(this, "debug-导航调试模式禁用，无法使用该页面");
                        finish();
                    }
                }
            }
            // autoPlayback takes precedence: caseId is only looked up when autoPlayback is false.
            if (handleData.autoPlayback) {
                LocalPlaybackTaskDialog.checkStoragePermission(true, this);
                loadLocalPlayback("/sdcard/Download/ExportedTask/MTNavi/uploaded/auto_playback/auto_playback.txt", handleData.autoStart);
            } else if (!TextUtils.isEmpty(handleData.caseId)) {
                String playbackPath = PlaybackStorage.getInstance(getApplicationContext()).findCaseFile(handleData.caseId);
                LogUtils.logInfo(TAG, "handleActionShowPlaybackFloatWindow() called with: playbackHandle = [" + handleData + "]");
                // The file loads only when the returned path contains the case id text. For
                // example, caseId "42" with a returned path ending in "case_42.txt" loads, while a
                // path without "42" is skipped silently.
                if (playbackPath.contains(handleData.caseId)) {
                    loadLocalPlayback(playbackPath, handleData.autoStart);
                }
            }
            // This is independent of the load branches above and passes autoStart on to the
            // launched screen. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
            // application context, not an activity.
            if (handleData.useNativePlayback) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mapdemo://app.example/navisdkplayback"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("autoStart", handleData.autoStart);
                getApplicationContext().startActivity(intent);
            }
            LogUtils.logInfo(TAG, "handleActionShowPlaybackFloatWindow() called with: playbackHandle = [" + handleData + "]");
        } catch (Exception e) {
            LogUtils.logWithThrowable(TAG, "handleActionShowPlaybackFloatWindow() called with: playbackHandle = [" + handleData + "]", e);
        }
    }

    private void loadLocalPlayback(String playbackFilePath, boolean autoStart) {
        // An empty path is ignored without a toast.
        if (TextUtils.isEmpty(playbackFilePath)) {
            return;
        }
        try {
            File file = new File(playbackFilePath);
            // A missing path or a directory does nothing.
            if (file.isFile()) {
                final TaskPlayback playback = PlaybackStorage.readPlayback(file);
                // Data below version 8 is rejected before it reaches ReplayPlayback.
                if (playback.indexInfo.playbackDataVersion < 8) {
                    ToastUtil.tryToast(this, "debug-加载任务为老版本数据，无法利用当前版本回溯工具回溯！！！");
                    return;
                }
                boolean success = ReplayPlayback.getInstance().load2(playback);
                // When loading fails or autoStart is false, the data stays loaded (if it loaded)
                // but playback waits for a manual start.
                if (success && autoStart) {
                    // 从Intent或者分享的文件加载的数据，直接开始播放
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ReplayPlayback.getInstance().play();
                            NaviRaptor.getInstance().reportWithParams("mt_navi_key_playback_load_local", NaviRaptor.getInstance().getCommonParams(), "");
                        }
                    }, 5000);
                }
            }
        } catch (Exception e) {
            // The toast shows the exception message so the failure is visible on the device.
            String msg = "debug-加载任务失败！Exception" + e.getMessage();
            LogUtils.logWithThrowable(TAG, msg, e);
            ToastUtil.tryToast(this, msg);
        }
    }
}
