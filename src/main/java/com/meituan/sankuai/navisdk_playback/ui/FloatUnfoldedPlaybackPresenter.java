/*
 * Builds and drives an expanded floating debug panel for navigation playback. init() clears the
 * helper's container and fills it with sections for task management, GPS seeking, playback layer
 * toggles, TBT message filters, export tools, test actions and time control. Most buttons forward
 * to the ReplayPlayback singleton. Layer toggles also set a static flag in Constants, save it to
 * default SharedPreferences and show or hide the matching map markers. A task-load listener stores
 * the loaded task and refreshes the info text and preview seek bar, while a progress listener
 * posts a formatted summary to the GPS text views. onPresenterDestroy() unregisters the three
 * listeners that init() adds.
 */
package com.meituan.sankuai.navisdk_playback.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.networklog.Logan;
import com.google.android.flexbox.FlexboxLayout;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.CommonData;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebuggerListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;
import com.meituan.sankuai.navisdk.api.inside.model.GpsQualityStatus;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.StartNaviParams;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.playback.PlaybackStorage;
import com.meituan.sankuai.navisdk.playback.data.LocationPlayback;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.playback.data.TbtMsgExtra;
import com.meituan.sankuai.navisdk.playback.data.VersionInfoPlayBack;
import com.meituan.sankuai.navisdk.playback.upload.PlaybackUploadUtils;
import com.meituan.sankuai.navisdk.playback.utils.TimeUtil;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk_playback.Constants;
import com.meituan.sankuai.navisdk_playback.ITaskLoadListener;
import com.meituan.sankuai.navisdk_playback.NaviPlaybackActivity;
import com.meituan.sankuai.navisdk_playback.ReplayPlayback;
import com.meituan.sankuai.navisdk_playback.base.TaskExportUtils;
import com.meituan.sankuai.navisdk_playback.data.PlayBackIntent;
import com.meituan.sankuai.navisdk_playback.data.PlaybackIntentManager;
import com.meituan.sankuai.navisdk_playback.select.LocalPlaybackTaskDialog;
import com.meituan.sankuai.navisdk_playback.select.OnlinePlaybackTaskDialog;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.meituan.sankuai.navisdk_ui.utils.debugger.TestConfigDialog;
import com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat.BaseFloatUnfoldedPresenter;
import com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat.NaviViewUtil;
import com.sankuai.andytools.LogUtils;
import com.sankuai.andyutil.viewutil.java.AndyItemViewHelper;
import com.sankuai.common.utils.ReflectUtils;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Panel presenter that keeps its view references and lazily cached map objects as instance state.
 * Its handlers read the shared playback state from ReplayPlayback.getInstance() each time they
 * run, rather than keeping a copy of it.
 */
public class FloatUnfoldedPlaybackPresenter extends BaseFloatUnfoldedPresenter {

    private static final String LOG_TAG = "FloatUnfoldedPlaybackPresenter";
    private final Context context;
    private final AndyItemViewHelper itemViewHelper;
    /**
     * Kept in a field so that registerTaskLoadListener() and onPresenterDestroy() add and remove
     * the same listener instance.
     */
    private final ITaskLoadListener taskLoadListener = playback -> onTaskLoaded(playback);
    /**
     * Remembers the on/off choice for each TBT message type, so that rebuilt toggles start in
     * their last state. A type with no entry is shown as off.
     */
    private final HashMap<String, Boolean> tbtMsgVisibility = new HashMap<>();
    /**
     * Target of buildTaskInfoText(); it is created in addGpsControls() and cleared on destroy, so
     * refreshTaskInfo() checks it for null.
     */
    private @Nullable TextView taskInfoView;
    /**
     * Last task reported by the task-load listener. The preview seek bar and the TBT section read
     * it. It stays null until a task is loaded.
     */
    private TaskPlayback taskPlayback;
    /**
     * Held so that onPresenterDestroy() can pass the same instance to removeDebuggerListener().
     */
    private INavigateDebuggerListener navigateDebuggerListener;
    /**
     * Preview seek bar holder; refreshTaskInfo() resizes its range to the loaded task's GPS point
     * count.
     */
    private AndyItemViewHelper.SeekBarViewHolder seekBarHolder;
    private TextView gpsInfoView;
    private TextView gpsQualityView;
    /**
     * Cached by getNaviView() and reset to null by unbindPlaybackControl2(), so the next lookup
     * searches the current activity again.
     */
    private NaviView naviView;
    /**
     * Cached by getMap2(); it is cleared together with naviView so that a stale map is not reused
     * after unbinding.
     */
    private MTMap map;

    /**
     * Undoes the registrations made during init(): the debugger listener, the progress listener
     * and the task-load listener. It then drops the view holders and the cached map state, so
     * later callbacks find nulls and do nothing.
     */
    public void onPresenterDestroy() {

        LogUtils.logInfo(LOG_TAG, "onDestroy() called");
        Navigator.getInstance().removeDebuggerListener(navigateDebuggerListener);

        ReplayPlayback.getInstance().removeProgressListener(playbackProgressListener);
        ReplayPlayback.getInstance().removeTaskLoadListener(taskLoadListener);
        taskInfoView = null;
        seekBarHolder = null;
        unbindPlaybackControl2();
    }

    /**
     * Written by onProgress, which may run on a different thread from the posted UI updates.
     * volatile makes each posted runnable read the latest summary.
     */
    private volatile String progressText;
    /**
     * Turns each playback progress report into one summary string and shows it in both the GPS
     * info view and the GPS quality view.
     */
    private final ReplayPlayback.IPlaybackProgress playbackProgressListener =
            new ReplayPlayback.IPlaybackProgress() {

                @Override
                public void onProgress(Long currentIndex, Long targetIndex, @NonNull PlayBackIntent intent) {//可能会调用多次
                    // The target index is reduced by one before formatting. For a target of 200
                    // the summary shows 199 next to the current index, the intent's point index,
                    // the total location count and the play duration.
                    progressText = FloatFoldedPlaybackPresenter.formatSummary(currentIndex, targetIndex - 1 , intent.pointIndex, ReplayPlayback.getInstance().getLocationCount(), ReplayPlayback.playDuration, intent.time);
                    // Text is set through post() so that the view is updated on its own UI thread.
                    // The null check is repeated inside the runnable because onPresenterDestroy()
                    // may clear state in between.
                    if (gpsInfoView != null) {
                        gpsInfoView.post(() -> updateGpsInfoText());
                    }
                    if (gpsQualityView != null) {
                        gpsQualityView.post(() -> updateGpsQualityText());
                    }
                }

                private void updateGpsInfoText() {
                    if (gpsInfoView != null) {
                        gpsInfoView.setText(progressText);
                    }
                }

                private void updateGpsQualityText() {
                    if (gpsQualityView != null) {
                        gpsQualityView.setText(progressText);
                    }
                }
            };

    /**
     * Stores the application context rather than the given one, so that the presenter does not
     * keep an activity alive. The whole panel is then built at once through init().
     */
    public FloatUnfoldedPlaybackPresenter(@NonNull Context context, AndyItemViewHelper itemViewHelper) {
        this.itemViewHelper = itemViewHelper;
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * Each fixed seek button advances the current intent manager by a set number of milliseconds,
     * here 5 × 1000 = 5000. Nothing happens while no task has created an intent manager.
     */
    private static void seekForward5s(View view) {
        if (ReplayPlayback.getInstance().getIntentManager() != null) {
            ReplayPlayback.getInstance().getIntentManager().seek(5 * 1000);
        }
    }

    private static void seekForward15s(View view) {
        if (ReplayPlayback.getInstance().getIntentManager() != null) {
            ReplayPlayback.getInstance().getIntentManager().seek(15 * 1000);
        }
    }

    private static void seekForward30s(View view) {
        if (ReplayPlayback.getInstance().getIntentManager() != null) {
            ReplayPlayback.getInstance().getIntentManager().seek(30 * 1000);
        }
    }

    private static void seekForward60s(View view) {
        if (ReplayPlayback.getInstance().getIntentManager() != null) {
            ReplayPlayback.getInstance().getIntentManager().seek(60 * 1000);
        }
    }

    /**
     * Seeks by the amount last chosen on the fast-forward seek bar and stores it under
     * "FastForwardMS". commit() writes synchronously, unlike the apply() used by
     * saveBooleanPref().
     */
    private static void seekForwardCustom(SharedPreferences s,View view) {
        if (ReplayPlayback.getInstance().getIntentManager() != null) {
            ReplayPlayback.getInstance().getIntentManager().seek(Constants.fastForwardMs);
            s.edit().putInt("FastForwardMS",Constants.fastForwardMs).commit();

        }
    }

    /**
     * Checked resumes and then plays, so playback restarts whether it was paused or not yet
     * started. Unchecked only pauses, which leaves the task loaded.
     */
    private static void onGpsPlayToggled(CompoundButton view, boolean isChecked) {
        if (isChecked) {
            ReplayPlayback.getInstance().resume();
            ReplayPlayback.getInstance().play();
        } else {
            ReplayPlayback.getInstance().pause();
        }
    }

    /**
     * Computes the smallest lat/lng box covering the points from startIndex (inclusive) to
     * endIndex (exclusive), skipping null entries. For points (31.0,121.0), (31.2,121.5) and
     * (30.9,121.3) over 0..3, the result has its south-west corner at (30.9,121.0) and its
     * north-east corner at (31.2,121.5).
     */
    public static LatLngBounds computePlaybackBounds(List<LocationPlayback> playbacks, int startIndex, int endIndex) {

        // Returns null for an empty list, a negative start, a start after the end, or an end past
        // the list size. An end equal to the size is accepted, because the end is exclusive.
        if (ListUtils.isListEmpty(playbacks) || playbacks.size() < endIndex || startIndex > endIndex || startIndex < 0) {
            return null;
        }

        // 初始化边界
        double minLat = 90.0, maxLat = -90.0;
        double minLng = 180.0, maxLng = -180.0;

        // 遍历范围内的点
        for (int i = startIndex; i < playbacks.size() && i < endIndex; i++) {
            LocationPlayback loc = playbacks.get(i);
            if (loc == null) {
                continue;
            }
            double lat = loc.latitude;
            double lng = loc.longitude;

            minLat = Math.min(minLat, lat);
            minLng = Math.min(minLng, lng);
            maxLat = Math.max(maxLat, lat);
            maxLng = Math.max(maxLng, lng);
        }

        LatLng latLng = new LatLng(maxLat, maxLng);
        LatLng latLng1 = new LatLng(minLat, minLng);

        // LatLngBounds is built from the south-west corner first and the north-east corner second.
        return new LatLngBounds(latLng1, latLng);
    }

    /**
     * The seek bar reports whole seconds. A progress of 125 stores 125000 ms in
     * Constants.fastForwardMs and labels the custom button "快进2分5秒" (2 minutes 5 seconds), using
     * integer division and remainder by 60.
     */
    private static void onFastForwardUPdate(Button button, SeekBar seekBar, int progress, boolean fromUser) {
        Constants.fastForwardMs = progress * 1000;
        button.setText("快进" + progress / 60 + "分" + progress % 60 + "秒");
    }

    /**
     * Returns the cached map, or reads it through getNaviView() on the first call. It yields null
     * while no NaviView can be found, and in that case it tries again on the next call.
     */
    private MTMap getMap2() {
        if (map != null) {
            return map;
        }
        map = getNaviView() != null ? getNaviView().getMapView().getMap() : null;
        return map;
    }

    /**
     * Finds the NaviView inside the current activity and caches it. It returns null when
     * refreshActivity() gives no activity or the activity holds no NaviView.
     */
    @Nullable
    private NaviView getNaviView() {
        if (naviView != null) {
            return naviView;
        }
        final Activity activity = refreshActivity();
        naviView = activity != null ? NaviViewUtil.findNaviView(activity) : null;
        return naviView;
    }

    /**
     * Removes the trace preview marker and clears the cached activity, NaviView and map. The next
     * preview then adds a fresh marker to whichever map is found next. A failing marker removal is
     * only logged and does not stop the reset.
     */
    public void unbindPlaybackControl2() {
        try {
            if (traceMarker != null) {
                traceMarker.remove();
                traceMarker = null;
            }
        } catch (Exception e) {
            LogUtils.logInfo(LOG_TAG, "unbindPlaybackControl() called");
        }
        activity = null;
        naviView = null;
        map = null;
    }

    /**
     * Toggles the guidance-started flag on the navigator's common data editor. It reaches the
     * navigator's private "callManager" field by reflection, and only does so when the navigator
     * is a NavigatorInternal. A missing field or a cast failure is caught and logged.
     */
    private void setOpenSdk(boolean enable) {
        try {
            INavigator navigator = Navigator.getInstance();
            if (navigator instanceof NavigatorInternal) {
                CallManager mCallManager = (CallManager) ReflectUtils.getFieldValue(navigator, "callManager");
                if (mCallManager != null) {
                    mCallManager.get(CommonData.CommonDataEditor.class).setGuidanceStarted(enable);
                }
            }
        } catch (Exception e) {
            LogUtils.logFormatted(LOG_TAG, "setIsOpenSDK() called with: isChecked = [" + enable
                    + "]", e);
        }

    }

    /**
     * Callback from ReplayPlayback when a task finishes loading. It saves the task for the seek
     * bar and TBT section, then refreshes the info text and seek bar range.
     */
    private void onTaskLoaded(TaskPlayback playback) {
        this.taskPlayback = playback;
        refreshTaskInfo();

    }

    /**
     * Adds two text lines to the time section. The GPS info line shows the progress summary. The
     * quality line shows the GPS quality of each location the navigator switches to. Both
     * listeners registered here are removed in onPresenterDestroy().
     */
    private void addGpsDebugViews(FlexboxLayout flexboxLayoutExpand) {
        gpsInfoView = new TextView(context);
        gpsInfoView.setTextColor(Color.BLACK);
        ReplayPlayback.getInstance().addProgressListener(playbackProgressListener);

        TextView qualityView = new TextView(context);
        qualityView.setTextColor(Color.BLACK);
        try {
            // Each provider change wraps the new location in a NaviLocation to read its
            // gpsQuality, and shows the matching description text.
            navigateDebuggerListener = new DefaultNavigateDebuggerListener() {
                @Override
                public void onLocationProviderChanged(ILocationManager.LocationProviderType from, MtLocation crtLocation) {
                    NaviLocation location = new NaviLocation(crtLocation);
                    qualityView.setText(GpsQualityStatus.getDescription(location.gpsQuality));
                }
            };
            Navigator.getInstance().addDebuggerListener(navigateDebuggerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Layout params exist only after addView(), so the width is set to MATCH_PARENT after the
        // view is added to the flexbox.
        flexboxLayoutExpand.addView(gpsInfoView);
        ViewGroup.LayoutParams layoutParamsLocation = gpsInfoView.getLayoutParams();
        layoutParamsLocation.width = ViewGroup.LayoutParams.MATCH_PARENT;
        gpsInfoView.setLayoutParams(layoutParamsLocation);
        flexboxLayoutExpand.addView(qualityView);
    }

    /**
     * Records the choice for this message type and applies it to every TBT marker whose tag is a
     * TbtMsgExtra of the same type. Markers of other types and untagged markers keep their
     * visibility.
     */
    private void onTbtMsgCheckedChanged(String msgType, CompoundButton buttonView, boolean isChecked) {
        tbtMsgVisibility.put(msgType, isChecked);
        final List<Marker> tbtMessageMarkers = ReplayPlayback.getInstance().getTbtMarkers();
        if (tbtMessageMarkers != null) {
            for (Marker marker : tbtMessageMarkers) {
                // TextUtils.equals treats two nulls as equal, so a marker whose type is null
                // matches only a toggle for a null type.
                if (marker.getTag() instanceof TbtMsgExtra && TextUtils.equals(((TbtMsgExtra) (marker.getTag())).type, msgType)) {
                    marker.setVisible(isChecked);
                }
            }
        }
    }

    /**
     * Opens the storage test screen through an implicit action. FLAG_ACTIVITY_NEW_TASK is required
     * because the stored context is an application context, not an activity.
     */
    private void openStorageTest(View view) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.meituan.sankuai.navidemo.storageTest");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Logs the current activity and its NaviView, and puts the view into operate mode if one is
     * found.
     */
    private void showNaviViewTest(View view) {
        Activity activity = refreshActivity();
        LogUtils.logInfo(LOG_TAG, "onClick() called with: activity = [" + activity + "]");
        NaviView nav = NaviViewUtil.findNaviView(activity);
        LogUtils.logInfo(LOG_TAG, "onClick() called with: nav = [" + nav + "]");
        if (nav != null) {
            nav.enterOperateMode(-1);
        }
    }

    /**
     * Shows the floating button first. If a task is playing, it is stopped. Otherwise, only when
     * the current screen is the playback activity, that activity is finished and opened again
     * through its deep link.
     */
    private void restartNativePlayback(View view) {
        FloatingWindowController.getInstance().showFloatingButton();
        if (ReplayPlayback.getInstance().getTaskPlayback() != null) {
            ReplayPlayback.getInstance().stop3();
        } else {
            Activity activity = refreshActivity();
            if (activity != null && activity instanceof NaviPlaybackActivity) {
                activity.finish();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mapdemo://www.meituan.com/navisdkplayback"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Sends an upload request covering the last 24 hours (86,400,000 ms before now up to now). It
     * is built as a JSON byte payload and handed to the same handler used for pushed upload
     * commands.
     */
    private void uploadRecentPlaybackFile(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // 最近一天
        String sharkPayload =
                "{ \"enable\": true, \"startTime\": "
                        + (currentTimeMillis - 86400000L)
                        + ", \"endTime\": "
                        + currentTimeMillis
                        + " }\n";
        PlaybackUploadUtils.onSharkPush(
                sharkPayload.getBytes(), context.getApplicationContext(), itemViewHelper.getContainer().getRootView());
    }

    /**
     * Persists the external-storage choice and applies it to the PlaybackStorage instance straight
     * away, so later recordings use the new location without a restart.
     */
    private void switchToExternalStorage(View view) {
            SettingStorage.saveBooleanToNaviStorage("sp_key_playback_storage_is_external_mode", true);
            PlaybackStorage.getInstance(context).setExternal(true);
    }

    private static void crashTest(View v) {
    }

    /**
     * Mirror of the external switch: it writes false under the same key and sets PlaybackStorage
     * back to internal mode.
     */
    private void switchToInternalStorage(View view) {
        SettingStorage.saveBooleanToNaviStorage( "sp_key_playback_storage_is_external_mode", false );
        PlaybackStorage.getInstance(context).setExternal(false);
    }

    /**
     * getUuid() copies the UUID to the clipboard and shows a toast. This handler also logs the
     * incremental-upload flag, version info and UUID, and writes the UUID onto the pressed button
     * as its text.
     */
    private void copyUuid(View v) {
        String uuid = getUuid();
        String logTag = LOG_TAG;
        LogUtils.logInfo(logTag, "⚠️ Logan.isEnableIncrementalUpload() = " + Logan.isEnableIncrementalUpload());
        LogUtils.logInfo(logTag, "⚠️ VersionInfoPlayBack " + GsonUtil.toJson(new VersionInfoPlayBack()));
        LogUtils.logInfo(logTag, "⚠️ UUID " + uuid);
        ( (TextView) v ).setText(uuid);
    }

    /**
     * Sets whether seek-bar previews move the camera, and persists the choice under
     * "is_fast_seek_auto_zoom".
     */
    private void onFastSeekAutoZoomChanged(CompoundButton buttonView, boolean isChecked) {
        Constants.fastSeekAutoZoom = isChecked;
        saveBooleanPref("is_fast_seek_auto_zoom", isChecked);
    }

    /**
     * Opens the test config dialog on the inherited activity field, once refreshActivity() has
     * returned non-null. When no debug environment is present, a warning is logged through
     * LoganProxy instead.
     */
    private void showDebugDialog2(View view) {
        if (refreshActivity() != null) {
            if (!MtNaviManager.getInstance().hasDebugEnv()) {
                LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " showDebugDialog() called hasNoDebugEnv return", 3);
                return;
            }
            new TestConfigDialog(activity).show();
        }
    }

    /**
     * Lists local playback tasks in a dialog on the current activity, after making sure the
     * floating button is visible.
     */
    private void showLocalTaskList(View view) {
        FloatingWindowController.getInstance().showFloatingButton();
        if (refreshActivity() != null) {
            LocalPlaybackTaskDialog.showLocalPlaybackTasks(activity);
        }
    }

    /**
     * Shows online tasks for this device's UUID. ensureNaviInit() runs first, so the dialog can
     * work even when navigation has not been initialised in this process.
     */
    private void showDeviceOnlineTaskList(View view) {
        FloatingWindowController.getInstance().showFloatingButton();
        if (refreshActivity() != null && context != null) {
            ensureNaviInit();
            OnlinePlaybackTaskDialog.showOnlineTaskList(activity, DeviceInfoUtil.getUuid(context));
        }
    }

    /**
     * Initialises navigation and playback storage only when NaviInit has no context yet, so that
     * repeated calls do not initialise them twice.
     */
    private void ensureNaviInit() {
        if (NaviInit.getContext() == null) {
            final Context context = this.context.getApplicationContext();
            NaviInit.init(context);
            PlaybackStorage.getInstance(context).init4(context);
        }
    }

    /**
     * Same preparation as the device list, but opens the favourite task list, which takes no UUID.
     */
    private void showOnlineTaskList(View view) {
        FloatingWindowController.getInstance().showFloatingButton();
        if (refreshActivity() != null && context != null) {
            ensureNaviInit();
            OnlinePlaybackTaskDialog.showFavoriteTaskList(activity);
        }
    }

    /**
     * Each layer toggle follows the same pattern: set the flag in Constants, persist it under its
     * own key, then set every existing marker of that layer to the new flag. Layers with a null
     * marker list are skipped.
     */
    private void onTtsVisibleChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.ttsVisible = isChecked;
        saveBooleanPref("tts_visible", isChecked);
        if (ReplayPlayback.getInstance().getTtsMarkers() != null) {
            for (Marker marker : ReplayPlayback.getInstance().getTtsMarkers()) {
                marker.setVisible(Constants.ttsVisible);
            }
        }
    }


    /**
     * If no navi-path markers exist yet, they are drawn instead of toggled. That first draw
     * depends on Constants.playNaviPathVisible having been set on the line above.
     */
    private void onPlayNaviPathChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.playNaviPathVisible = isChecked;
        saveBooleanPref("is_play_navi_path_visible", isChecked);
        if (ReplayPlayback.getInstance().getNaviPathMarkers().size() > 0) {
            for (Marker marker : ReplayPlayback.getInstance().getNaviPathMarkers()) {
                marker.setVisible(Constants.playNaviPathVisible);
            }
        } else {
            ReplayPlayback.getInstance().drawNaviPathMarkers(context);
        }
    }


    /**
     * Waypoint markers behave like navi-path markers: existing ones are toggled, and an empty list
     * triggers drawing from the current task.
     */
    private void onPlayNaviWaypointChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.playNaviWaypointVisible = isChecked;
        saveBooleanPref("is_play_navi_waypoint_visible", isChecked);
        if (ReplayPlayback.getInstance().getWayPointMarkers().size() > 0) {
            for (Marker marker : ReplayPlayback.getInstance().getWayPointMarkers()) {
                marker.setVisible(Constants.playNaviWaypointVisible);
            }
        } else {
            ReplayPlayback.getInstance().drawWayPointMarkers(context);
        }
    }

    /**
     * Toggles road-condition markers and persists the choice under "road_condition_visible".
     */
    private void onRoadConditionChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.roadConditionVisible = isChecked;
        saveBooleanPref("road_condition_visible", isChecked);
        if (ReplayPlayback.getInstance().getTrafficMarkers() != null) {
            for (Marker marker : ReplayPlayback.getInstance().getTrafficMarkers()) {
                marker.setVisible(Constants.roadConditionVisible);
            }
        }
    }

    /**
     * Toggles RLink markers and persists the choice under "rlink_visible".
     */
    private void onRlinkChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.rlinkVisible = isChecked;
        saveBooleanPref("rlink_visible", isChecked);
        if (ReplayPlayback.getInstance().getRLinkMarkers() != null) {
            for (Marker marker : ReplayPlayback.getInstance().getRLinkMarkers()) {
                marker.setVisible(Constants.rlinkVisible);
            }
        }
    }

    /**
     * Toggles overview markers and persists the choice under "overview_visible".
     */
    private void onOverviewChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.overviewVisible = isChecked;
        saveBooleanPref("overview_visible", isChecked);
        if (ReplayPlayback.getInstance().getOverviewMarkers() != null) {
            for (Marker marker : ReplayPlayback.getInstance().getOverviewMarkers()) {
                marker.setVisible(Constants.overviewVisible);
            }
        }
    }

    /**
     * Toggles issue markers and persists the choice under "issue_visible".
     */
    private void onIssueChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.issueVisible = isChecked;
        saveBooleanPref("issue_visible", isChecked);
        if (ReplayPlayback.getInstance().getIssueMarkers() != null) {
            for (Marker marker : ReplayPlayback.getInstance().getIssueMarkers()) {
                marker.setVisible(Constants.issueVisible);
            }
        }
    }


    /**
     * Toggles the markers for manual voice-broadcast taps and persists the choice under
     * "is_play_navi_manual_visible".
     */
    private void onPlayNaviManualChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.playNaviManualVisible = isChecked;
        saveBooleanPref("is_play_navi_manual_visible", isChecked);

        if (ReplayPlayback.getInstance().getPlayNaviManualMarkers() != null) {
            for (Marker marker : ReplayPlayback.getInstance().getPlayNaviManualMarkers()) {
                marker.setVisible(Constants.playNaviManualVisible);
            }
        }
    }

    /**
     * Toggles parallel-road markers and persists the choice under "parallel_visible".
     */
    private void onParallelChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.parallelVisible = isChecked;
        saveBooleanPref("parallel_visible", isChecked);
        if (ReplayPlayback.getInstance().getParallelRouteMarkers() != null) {
            for (Marker marker : ReplayPlayback.getInstance().getParallelRouteMarkers()) {
                marker.setVisible(Constants.parallelVisible);
            }
        }
    }

    /**
     * Toggles alternative-route markers and persists the choice under "multi_path_visible".
     */
    private void onMultiPathChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.multiPathVisible = isChecked;
        saveBooleanPref("multi_path_visible", isChecked);
        if (ReplayPlayback.getInstance().getMultiPathMarkers() != null) {
            for (Marker marker : ReplayPlayback.getInstance().getMultiPathMarkers()) {
                marker.setVisible(Constants.multiPathVisible);
            }
        }
    }

    /**
     * Toggles dark-mode markers and persists the choice under "dark_mode_visible".
     */
    private void onDarkModeChanged(CompoundButton compoundButton, boolean isChecked) {
        Constants.darkModeVisible = isChecked;
        saveBooleanPref("dark_mode_visible", isChecked);
        if (ReplayPlayback.getInstance().getDarkModeMarkers() != null) {
            for (Marker marker : ReplayPlayback.getInstance().getDarkModeMarkers()) {
                marker.setVisible(Constants.darkModeVisible);
            }
        }
    }



    /**
     * Opens the playback page through its deep link. If no activity handles the link, the
     * exception is caught and logged instead of crashing the panel.
     */
    private void openPlaybackPage(View view) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mapdemo://www.meituan.com/navisdkplayback"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logWithThrowable(LOG_TAG, "启动自研回溯页面; 如果没有集成 mtnavi-playback module，则无法调起", e);
        }
    }

    /**
     * The track is one polyline rather than a marker list, so only that polyline's visibility is
     * changed.
     */
    private void onPolylineChanged(CompoundButton buttonView, boolean isChecked) {
        Constants.polylineVisible = isChecked;
        saveBooleanPref("polyline_visible", isChecked);
        if (ReplayPlayback.getInstance().getTrackPolyline() != null) {
            ReplayPlayback.getInstance().getTrackPolyline().setVisible(Constants.polylineVisible);
        }
    }

    /**
     * Initialises the navigator and then opens the in-app navigation page. The intent is limited
     * to this package, and a StartNaviParams JSON string is passed as the "START_NAVI_PARAMS"
     * extra.
     */
    private void openNativeNavi(View view) {
        if (context != null) {
            try {
                FloatPlaybackUIBinder.initNavigator(context.getApplicationContext());
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "imeituan://www.meituan.com/mapchannel/navi/navigation"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(context.getPackageName());
                StartNaviParams startNaviParams = new StartNaviParams();
                startNaviParams.setNaviType(2);
                String naviParams = startNaviParams.toGsonString();
                Log.e("naviParamsJson",naviParams);
                intent.putExtra("START_NAVI_PARAMS", naviParams);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.logWithThrowable(LOG_TAG, "自研导航页面 called 如果没有集成 mtnavi-app module，则无法调起", e);
            }
        }
    }

    /**
     * Panel transparency is progress divided by the bar's maximum. With a maximum of 100, a
     * progress of 90 gives an alpha of 0.9.
     */
    private void onAlphaChanged(SeekBar seekBar, int progress, boolean fromUser) {
        itemViewHelper.getContainer().setAlpha((float) progress * 1.0f / seekBar.getMax());
    }

    /**
     * Binds and unbinds playback control through FloatPlaybackUIBinder, passing null as the
     * argument.
     */
    private static void bindMap(View v) {
        FloatPlaybackUIBinder.bindPlaybackControl(null);
    }

    private static void unbindMap(View view) {
        FloatPlaybackUIBinder.unbindPlaybackControl(null);
    }

    /**
     * Returns an empty string until a task with index info is loaded. Otherwise it returns four
     * lines: start date and duration, uuid, system, and the GPS point count with the navigation
     * type name. A null location list counts as 0 points.
     */
    public String buildTaskInfoText(@Nullable TaskPlayback taskPlayback) {
        if (taskPlayback == null || taskPlayback.indexInfo == null) {
            return "";
        }
        return TimeUtil.formatDate(taskPlayback.indexInfo.startNaviPlayback)
                + ", 耗时 "
                + TimeUtil.formatDuration(
                        taskPlayback.indexInfo.startNaviPlayback, taskPlayback.indexInfo.stopNaviPlayback)
                + "\nuuid:"
                + taskPlayback.indexInfo.uuid
                + "\nsystem:"
                + taskPlayback.indexInfo.system
                + "\n"
                + (taskPlayback.locationPlaybacks != null ? taskPlayback.locationPlaybacks.size() : 0)
                + "个GPS, "
                + PlaybackConstants.getNaviTypeName(taskPlayback.indexInfo.naviType);
    }

    private void registerTaskLoadListener() {
        ReplayPlayback.getInstance().addTaskLoadListener(taskLoadListener);
    }

    /**
     * Safe to call before the views exist, because each view is checked. The seek bar maximum
     * becomes the number of GPS points, and it stays at 1 when no points are loaded, so the bar
     * always has a valid range.
     */
    private void refreshTaskInfo() {
        if (taskInfoView != null) {
            taskInfoView.setText(buildTaskInfoText(taskPlayback));
        }
        if (seekBarHolder != null) {
            int max = 1;
            if (taskPlayback != null&&taskPlayback.locationPlaybacks!= null&&!taskPlayback.locationPlaybacks.isEmpty()) {
                max = taskPlayback.locationPlaybacks.size();
            }
            seekBarHolder.seekBar.setMax(max);
        }
    }

    /**
     * The order matters. Visibility settings are loaded before the toggles read Constants for
     * their initial states. The task-load listener is registered before the views are built.
     * refreshTaskInfo() runs last, after addGpsControls() has created taskInfoView and
     * seekBarHolder.
     */
    public void init() {
        Constants.loadVisibilitySettings(context);
        itemViewHelper.clearContainer();
        registerTaskLoadListener();
        //写入View

        addTaskControls();

        // addGpsControls() assigns gpsQualityView, seekBarHolder and taskInfoView, which later
        // sections and refreshTaskInfo() rely on.
        addGpsControls();

        addPlaybackViewControls();

        addTbtMsgControls();

        addToolsControls();

        addTestControls();

        addTimeControls();

        refreshTaskInfo();
    }

    /**
     * The first row shows the host package name. Below it, a task management section holds buttons
     * for local and favourite online task lists.
     */
    private void addTaskControls() {
        itemViewHelper.addTextView(itemViewHelper.getContainer(), context != null ? context.getPackageName():"", 10);

        FlexboxLayout flexboxLayout = itemViewHelper.addBtnContainer("任务管理", true, false, true,null);
        itemViewHelper.addDefaultButton(flexboxLayout, "本地回溯任务列表", v -> showLocalTaskList(v));

        itemViewHelper.addDefaultButton(flexboxLayout, "在线收藏回溯", v -> showOnlineTaskList(v));
    }

    /**
     * Builds the GPS section: a play/pause toggle, a jump button, the auto-zoom toggle, the shared
     * quality/progress line, the preview seek bar and finally the task info text.
     */
    private void addGpsControls() {
        ViewGroup viewGroup = itemViewHelper.addBtnContainer("GPS快进", false, true, true,null);
        itemViewHelper.addLabeledToggleButton(viewGroup, "继续", "暂停",
                false, (compoundButton, b) -> onGpsPlayToggled(compoundButton, b));
        itemViewHelper.addDefaultButton(viewGroup, "快进到GPS点", v1 -> jumpToGpsPoint(v1));
        itemViewHelper.addLabeledToggleButton(viewGroup,"快进自动视角","快进不动",Constants.fastSeekAutoZoom,(c,b)->onFastSeekAutoZoomChanged(c,b));
        gpsQualityView = new TextView(context);
        gpsQualityView.setTextColor(Color.BLACK);
        viewGroup.addView(gpsQualityView);
        ViewGroup.LayoutParams layoutParamsLocation = gpsQualityView.getLayoutParams();
        layoutParamsLocation.width = ViewGroup.LayoutParams.MATCH_PARENT;
        gpsQualityView.setLayoutParams(layoutParamsLocation);
        // The bar starts with range 0..1. refreshTaskInfo() later widens it to the task's point
        // count, so each progress value is a GPS point index.
        seekBarHolder = itemViewHelper.addSeekBar(viewGroup, "预览GPS", 0, 1, 1, 0, new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores positions outside the loaded points. A valid position is remembered for
                // jumpToGpsPoint(), shown as a date and marked on the map with the trace marker.
                if (taskPlayback != null && taskPlayback.locationPlaybacks != null && !taskPlayback.locationPlaybacks.isEmpty() && taskPlayback.locationPlaybacks.size() > progress) {
                    LocationPlayback locationPlayback = taskPlayback.locationPlaybacks.get(progress);
                    progressIndex = progress;
                    long time = locationPlayback.time;
                    seekBarHolder.textView2.setText(TimeUtil.formatDate(time));
                    updateTracePreview(locationPlayback);

                    Pair<Long, Long> progress1 = ReplayPlayback.getInstance().getCurrentProgress();
                    // Camera fitting only happens with auto-zoom on and a preview ahead of the
                    // current playback position. For current 100 and progress 250, the camera
                    // frames points 100..249 with 20 dp padding on every side.
                    if(Constants.fastSeekAutoZoom&&progress> progress1.first){
                        // Math.toIntExact throws ArithmeticException if the current index does not
                        // fit in an int.
                        LatLngBounds latLngBounds = computePlaybackBounds(taskPlayback.locationPlaybacks, Math.toIntExact(progress1.first), progress);
                        if (latLngBounds!=null && getMap2() != null){
                            int p = PhoneUtils.dp2px(20);
                            CameraUpdate update = CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, p, p, p, p);
                            getMap2().moveCamera(update);
                        }
                    }
                }
            }
        });

        //taskInfoView
        taskInfoView = itemViewHelper.addTextView(itemViewHelper.getContainer(), "", -1);
    }

    /**
     * Last valid position chosen on the preview seek bar; it starts at 0.
     */
    private int progressIndex = 0;

    /**
     * A single marker that is reused for every preview position. unbindPlaybackControl2() removes
     * it and sets it back to null.
     */
    private Marker traceMarker = null;

    /**
     * Creates the trace marker on the first preview and moves it on later previews. It does
     * nothing while no map is found, and any map error is logged.
     */
    private void updateTracePreview(LocationPlayback loc) {

        try {
            if (getMap2() != null) {
                if (traceMarker == null) {
                    MarkerOptions options = new MarkerOptions();
                    options.position(loc.getLatLng()).anchor(0.5f, 0.87f).icon(BitmapUtils.createPoiMarkerIcon(context, "mtnv_plan_way_point", "迹", 12f)).zIndex(UiConstants.MarkerIndex.zIndexTopPoi + 60000).clickable(false).flat(false).allowOverlap(true);
                    traceMarker = getMap2().addMarker(options);
                } else {
                    traceMarker.setPosition(loc.getLatLng());
                }
            }
        } catch (Exception e) {
            LogUtils.logFormatted(LOG_TAG, "updateTracePreview() called with: loc = [" + loc + "]", e);
        }
    }

    private void jumpToGpsPoint(View v1) {
        if (ReplayPlayback.getInstance().getIntentManager() != null) {
            ReplayPlayback.getInstance().getIntentManager().hasIntentAt(progressIndex);
        }
    }

    /**
     * Builds the tools section: three export targets, UUID copy, and a local playback entry that
     * browses the playback root directory from the current activity.
     */
    private void addToolsControls() {
        FlexboxLayout flexboxLayoutExpand = itemViewHelper.addBtnContainer("工具联动",false,true,true,null);

        itemViewHelper.addDefaultButton(flexboxLayoutExpand,"导出到回溯文件PostV2", v->exportPostV2(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand,"导出到评测工具",v->exportEvalTool(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand,"获取UUID", v->copyUuid(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand,"导出到位置助手-文件", v->exportLocationAssistant(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand,"本地回溯", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingWindowController.getInstance().showFloatingButton();
                final Activity activity = refreshActivity();
                OnlinePlaybackTaskDialog.showRootDirectory(activity);
            }
        });
    }

    /**
     * Each export passes the currently playing task and the panel's root view to TaskExportUtils,
     * which uses the view to show its result.
     */
    private void exportPostV2(View v) {
        TaskExportUtils.exportTask(
                ReplayPlayback.getInstance().getTaskPlayback(),
                itemViewHelper.getContainer().getRootView());
    }

    private void exportEvalTool(View v) {
        TaskExportUtils.exportTaskInfo(
                ReplayPlayback.getInstance().getTaskPlayback(),
                itemViewHelper.getContainer().getRootView());
    }

    private void exportLocationAssistant(View v) {
        TaskExportUtils.exportLocations(
                ReplayPlayback.getInstance().getTaskPlayback(),
                itemViewHelper.getContainer().getRootView());
    }

    /**
     * Builds the time section. addGpsDebugViews() registers the progress and debugger listeners
     * here, and is the only place where that happens.
     */
    private void addTimeControls() {
        FlexboxLayout flexboxLayoutExpand = itemViewHelper.addBtnContainer("时间进度控制",false,true,true,null);
        //Location info
        addGpsDebugViews(flexboxLayoutExpand);
        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "快速模式",
                "正常模式",
                Constants.fastMode,
                (compoundButton, b) -> onFastModeChanged(compoundButton, b));
        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "快速Issue", v -> onFastIssueClicked(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "快进5s", v -> seekForward5s(v));
        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "快进15s", v -> seekForward15s(v));
        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "快进30s", v -> seekForward30s(v));
        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "快进60s", v -> seekForward60s(v));

        // The custom seek button and the seek bar share Constants.fastForwardMs. The bar writes it
        // in seconds × 1000, and the button reads it and saves it on each press.
        SharedPreferences spCustom = PreferenceManager.getDefaultSharedPreferences(context);
        Button buttonCustom = itemViewHelper.addDefaultButton(flexboxLayoutExpand, "自定义快进", v -> seekForwardCustom(spCustom,v));
        // The bar covers 5 seconds to 10 minutes (600 seconds), with a step of 10. Its start value
        // is the current fastForwardMs converted back to seconds.
        itemViewHelper.addSeekBar(flexboxLayoutExpand, "快进秒数", 5, 10 * 60, 10,Constants.fastForwardMs/1000,
                (seekBar, progress, fromUser) -> onFastForwardUPdate(buttonCustom, seekBar, progress, fromUser));
    }

    /**
     * Builds the layer management section. Each toggle starts from its Constants flag and writes
     * it back through its handler.
     */
    private FlexboxLayout addPlaybackViewControls() {
        FlexboxLayout flexboxLayoutExpand = itemViewHelper.addBtnContainer("回溯视图管理",false,true,true,null);

        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "启动自研回溯页面", v -> openPlaybackPage(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "绑定地图", v -> bindMap(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "地图解绑", v -> unbindMap(v));

        // Applies the saved mode to the navigator once at build time, so that the navigator state
        // matches the toggle's initial position before any tap.
        setOpenSdk(Constants.qcsMode);
        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand, "打车配置", "天行健配置",
                Constants.qcsMode, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        saveBooleanPref("is_qcs_mode", isChecked);
                        setOpenSdk(isChecked);
                    }
                });
        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "轨迹线显示",
                "轨迹线关闭",
                Constants.polylineVisible,
                (compoundButton, b) -> onPolylineChanged(compoundButton, b));
        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "TTS显示",
                "TTS关闭",
                Constants.ttsVisible,
                (compoundButton, b) -> onTtsVisibleChanged(compoundButton, b));

        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "算路显示",
                "算路关闭",
                Constants.playNaviPathVisible,
                (compoundButton, b) -> onPlayNaviPathChanged(compoundButton, b));

        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "路况显示",
                "路况关闭",
                Constants.roadConditionVisible,
                (compoundButton, b) -> onRoadConditionChanged(compoundButton, b));

        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "RLink显示",
                "RLink关闭",
                Constants.rlinkVisible,
                (compoundButton, b) -> onRlinkChanged(compoundButton, b));

        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "全览显示",
                "全览关闭",
                Constants.overviewVisible,
                (compoundButton, b) -> onOverviewChanged(compoundButton, b));

        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "问题显示",
                "问题关闭",
                Constants.issueVisible,
                (compoundButton, b) -> onIssueChanged(compoundButton, b));

        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "点击语音播报显示",
                "点击语音播报关闭",
                Constants.playNaviManualVisible,
                (compoundButton, b) -> onPlayNaviManualChanged(compoundButton, b));

        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "途经点事件显示",
                "途经点事件关闭",
                Constants.playNaviWaypointVisible,
                (compoundButton, b) -> onPlayNaviWaypointChanged(compoundButton, b));

        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "平行路显示",
                "平行路关闭",
                Constants.parallelVisible,
                (compoundButton, b) -> onParallelChanged(compoundButton, b));

        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "多备选路线显示",
                "多备选路线关闭",
                Constants.multiPathVisible,
                (compoundButton, b) -> onMultiPathChanged(compoundButton, b));

        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand,
                "夜间模式打开",
                "夜间模式关闭",
                Constants.darkModeVisible,
                (compoundButton, b) -> onDarkModeChanged(compoundButton, b));

        // Transparency slider from 10 to 100, starting at 90; its changes go to onAlphaChanged().
        itemViewHelper.addSeekBar(flexboxLayoutExpand, "透明度", 10, 100, 10, 90,
                (seekBar, progress, fromUser) -> onAlphaChanged(seekBar, progress, fromUser));
        return flexboxLayoutExpand;
    }

    /**
     * Stores the fast-mode flag in Constants and persists it under "isFastMode".
     */
    private void onFastModeChanged(CompoundButton compoundButton, boolean b) {
        Constants.fastMode = b;
        saveBooleanPref("isFastMode", b);
    }

    /**
     * Pauses the intent producer on the current task. Without a task, a debug toast reports that
     * the task is not initialised.
     */
    private void onFastIssueClicked(View v) {
        PlaybackIntentManager intentManager = ReplayPlayback.getInstance().getIntentManager();
        if (intentManager != null) {
            intentManager.pauseProducer();
        } else {
            ToastUtil.showInView(itemViewHelper.getContainer().getRootView(), "debug-任务未初始化");
        }
    }

    /**
     * Builds the test section. The alternative-route toggle starts from isTbtReady() but writes
     * setSimulateEnabled() when changed.
     */
    private void addTestControls() {
        FlexboxLayout flexboxLayoutExpand = itemViewHelper.addBtnContainer("测试按钮",false,true,true,null);
        itemViewHelper.addDefaultToggleButton(flexboxLayoutExpand, "备选路线业务开关", Navigator.getInstance().isTbtReady(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Navigator.getInstance().setSimulateEnabled(isChecked);
            }
        });

        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "存储测试", v -> openStorageTest(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "自研导航页面", v -> openNativeNavi(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "导航视图测试", v -> showNaviViewTest(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "重启Native回溯页面", v -> restartNativePlayback(v));

        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "上传最近一天的回溯文件", v -> uploadRecentPlaybackFile(v));

        // The storage switch buttons are only added when a context is present, since both switches
        // call PlaybackStorage.getInstance(context).
        if (context != null) {
                itemViewHelper.addDefaultButton(flexboxLayoutExpand, "切外置", v -> switchToExternalStorage(v));

                itemViewHelper.addDefaultButton(flexboxLayoutExpand, "切内置", v -> switchToInternalStorage(v));
        }

        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "调试弹窗", v -> showDebugDialog2(v));
        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "开始", v -> startPlayback(v));
        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "停止", v -> stopPlayback(v));
        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "本设备在线任务列表", v -> showDeviceOnlineTaskList(v));

        // A short tap runs crashTest(). The long press divides by zero, which throws
        // ArithmeticException to exercise the crash path.
        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "长按 测试crash", v -> crashTest(v))
                .setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int x = 5 / 0;
                        LogUtils.logInfo(LOG_TAG, "测试crash,方便验证crash场景" + x);
                        return true;
                    }
                });
        itemViewHelper.addDefaultButton(flexboxLayoutExpand, "开关状态", v -> showSwitchStatus(v));
    }

    /**
     * Shows the two upload switch values in a toast on the current activity.
     */
    private void showSwitchStatus(View v) {
        String msg =
                "PlaybackConstants.isUploadErrorNavWhenFinishEnable():"
                        + PlaybackConstants.isUploadErrorNavEnabled()
                        + "\nPlaybackConstants.isUploadWhenFinishEnable():"
                        + PlaybackConstants.isUploadEnabled();
        ToastUtil.tryToast(refreshActivity(), msg);
    }

    /**
     * Adds one show/hide toggle per distinct TBT message type of the held task. With no task or no
     * messages, the section stays empty.
     */
    private FlexboxLayout addTbtMsgControls() {
        FlexboxLayout flexboxLayoutExpand = itemViewHelper.addBtnContainer("TBT MSG",false,true,true,null);
        {
            if (taskPlayback != null && taskPlayback.extraMsg != null && taskPlayback.extraMsg.tbtMsgExtras != null && taskPlayback.extraMsg.tbtMsgExtras.size() > 0) {
                // TreeSet removes duplicate types and sorts them, so each type gets one toggle and
                // the toggles appear in alphabetical order.
                final TreeSet<String> msgTypeSet = new TreeSet<>();
                for (TbtMsgExtra tbtMsgExtra : taskPlayback.extraMsg.tbtMsgExtras) {
                    msgTypeSet.add(tbtMsgExtra.type);
                }
                for (String msgType : msgTypeSet) {
                    // HashMap.getOrDefault exists only from API 24. On older devices no toggles
                    // are added.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        itemViewHelper.addLabeledToggleButton(flexboxLayoutExpand, msgType + " 显示", msgType + " 关闭", tbtMsgVisibility.getOrDefault(msgType, false), (compoundButton, b) -> onTbtMsgCheckedChanged(msgType, compoundButton, b));
                    }
                }
            }
        }
        return flexboxLayoutExpand;
    }


    /**
     * 获取本地UUID
     */
    public String getUuid() {
        // Returns null without a context. Otherwise the UUID is also copied to the clipboard,
        // through a privacy-wrapped manager keyed by the navigator's biz id, and confirmed with a
        // toast.
        if (context == null) {
            return null;
        }

        String uuid = DeviceInfoUtil.getUuid(context.getApplicationContext());
        // 复制UUID到剪切板
        Privacy.createClipboardManager(
                        context.getApplicationContext(), Navigator.getInstance().getInfoProvider().getBizId())
                .setText(uuid);
        ToastUtil.showInView(itemViewHelper.getContainer().getRootView(), "debug-UUID已复制");
        Log.d(LOG_TAG, "uuid:" + uuid);
        return uuid;
    }

    /**
     * Writes into the default SharedPreferences with apply(), which saves asynchronously and does
     * not report failure.
     */
    public void saveBooleanPref(String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Starts playback of the loaded task through ReplayPlayback.
     */
    private static void startPlayback(View v) {
        ReplayPlayback.getInstance().play();
    }

    /**
     * Uses the same stop3() call that restartNativePlayback() uses for a running task.
     */
    private static void stopPlayback(View view) {
        ReplayPlayback.getInstance().stop3();
    }

}
