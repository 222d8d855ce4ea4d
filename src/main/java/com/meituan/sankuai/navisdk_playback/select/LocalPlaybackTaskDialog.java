/*
 * Builds and shows a debug dialog listing the playback recordings stored on the device, newest
 * first, and acts on the item events the dialog reports. showLocalPlaybackTasks reloads the record
 * manager and turns each case's extra info into a RecordTaskItem. It then sorts the items and
 * hands them to BaseListDialog with a listener. The listener handles item events by loading and
 * playing a task, uploading its folder, deleting it, rebuilding the list, or offering to switch
 * between internal and external storage. checkStoragePermission gates that switch, and the static
 * taskDialog field lets later toasts and the upload call attach to the dialog currently on screen.
 */
package com.meituan.sankuai.navisdk_playback.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.playback.PlaybackStorage;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.playback.data.TitlePlayback;
import com.meituan.sankuai.navisdk.playback.upload.PlaybackUploadUtils;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordCaseExtraInfo;
import com.meituan.sankuai.navisdk.playback.utils.CaseExtraInfoUtil;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.RecordFileUtil;
import com.meituan.sankuai.navisdk_playback.ReplayPlayback;
import com.meituan.sankuai.navisdk_playback.select.base.BaseListDialog;
import com.meituan.sankuai.navisdk_playback.select.data.RecordTaskItem;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalPlaybackTaskDialog {

    /**
     * Holds the dialog from the latest showLocalPlaybackTasks call. The listener reads it for
     * toasts and the upload view, so rebuilding the list through event 6 retargets them to the new
     * dialog.
     */
    private static AlertDialog taskDialog;
    private static final String LOG_TAG = "RecordListDialog";

    /**
     * Returns false only when external mode is requested on API 23 or later, the guard reports a
     * state other than 2, and the context is an Activity. In that case it also requests storage
     * write permission and asks the user to retry. Every other combination returns true without
     * requesting anything.
     */
    public static boolean checkStoragePermission(boolean isExternalMode, Context context) {
        //需要检查权限
        if (isExternalMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = Privacy.createPermissionGuard().checkPermission(
                    context, "Storage.write",
                    TokenHolder.getBizId());
            if (permissionState != 2 && context instanceof Activity) {
                Privacy.createPermissionGuard().requestPermission((Activity) context, "Storage.write",
                        TokenHolder.getNaviBizToken(), null);
                ToastUtil.tryToast(context, "debug-允许存储权限后，重试刚才操作");
                return false;
            }
        }
        return true;
    }

    public static void showLocalPlaybackTasks(final Context context) {
        // The storage singleton is built from the application context, and reload runs first so
        // the list reflects what is currently on disk.
        final PlaybackStorage playbackStorage = PlaybackStorage.getInstance(context.getApplicationContext());
        playbackStorage.getRecordManager().reload();

        List<BaseRecordCaseExtraInfo> recordCaseExtraInfoList = CaseExtraInfoUtil.getCaseExtraInfoList(playbackStorage.getRecordManager().getRecordManager(), playbackStorage.isExternal());
        final List<RecordTaskItem> baseItems = new ArrayList<>();
        if (recordCaseExtraInfoList != null) {
            for (BaseRecordCaseExtraInfo info : recordCaseExtraInfoList) {
                PlaybackUploadUtils.UploadDataInfo dataInfo =
                        PlaybackUploadUtils.getUploadDataInfo2(context, info.caseId, info.mDesc);
                // Cases with no upload data or no parsed playback are left out of the list rather
                // than shown as broken entries.
                if (dataInfo != null && dataInfo.playback != null) {
                    TitlePlayback playback = dataInfo.playback;
                    RecordTaskItem item = new RecordTaskItem(dataInfo.file, info.mDesc);
                    item.uuid = PlaybackConstants.APIConstants.buildTaskUrl(
                            DeviceInfoUtil.getDeviceId(context), playback.startTime, playback.endTime);
                    item.dataServerVersion = playback.naviType;
                    item.naviID = info.caseId;
                    item.startTime = playback.startTime;

                    // The title is the playback's own title followed by "#" and whatever
                    // deviceType the new item already holds, since it is not assigned here.
                    item.taskName = playback.buildTitle() + "#" + item.deviceType;
                    baseItems.add(item);
                }
            }
        }

        // Orders items by startTime descending, so a task starting at 200 is listed before one
        // starting at 100. Null entries sort ahead of all non-null ones.
        Collections.sort(baseItems, new Comparator<RecordTaskItem>() {
            @Override
            public int compare(RecordTaskItem lhs, RecordTaskItem rhs) {
                if (lhs == null && rhs == null) {
                    return 0;
                } else if (lhs == null) {
                    return -1;
                } else if (rhs == null) {
                    return 1;
                }
                return Long.compare(rhs.startTime, lhs.startTime);
            }
        });
        // Read once when the dialog is built. The listener and switchStorageMode capture this
        // value, so it stays fixed until the list is rebuilt.
        final boolean isExternalMode = SettingStorage.getBooleanFromNaviStorage("sp_key_playback_storage_is_external_mode", false);

        taskDialog = new BaseListDialog().showDialog(context, "本地回溯任务列表",
                baseItems, new BaseListDialog.SimpleDialogItemEvent() {
                    @Override
                    public void onDialogItemEvent2(BaseListDialog.BaseItem item, int event) {
                        // The parent handler runs first for every event before the cases below
                        // act.
                        super.onDialogItemEvent2(item, event);
                        switch (event) {
                            case 1:
                                try {
                                    // Event 1 reads the task file at the item's path. A null
                                    // result, an old data version or a failed load each show a
                                    // toast inside the list dialog instead of playing.
                                    TaskPlayback taskPlayback = PlaybackStorage.readPlayback(new File(item.getPath()));
                                    if(taskPlayback==null){
                                        ToastUtil.showInDialog(taskDialog, "debug-数据加载失败" + item.getPath());
                                        return;
                                    }
                                    // Data versions below 8 are refused. For example, version 7
                                    // only shows the old-version toast, while version 8 goes on to
                                    // load2 and then play.
                                    if(taskPlayback.indexInfo.playbackDataVersion<8){
                                        ToastUtil.showInDialog(taskDialog, "debug-加载任务为老版本数据，无法利用当前版本回溯工具回溯！！！");
                                    }else if(ReplayPlayback.getInstance().load2(taskPlayback)){
                                        // The load is reported to monitoring only after load2
                                        // succeeds and just before playback starts.
                                        NaviRaptor.getInstance().reportWithParams("mt_navi_key_playback_load_local", NaviRaptor.getInstance().getCommonParams(), "");
                                        ReplayPlayback.getInstance().play();
                                    } else {
                                        ToastUtil.showInDialog(taskDialog, "debug-加载任务失败！！");
                                    }
                                } catch (Exception e) {
                                    LogUtils.logWithThrowable(LOG_TAG, "parseTaskPlayback Exception: " + e.getMessage(), e);
                                    ToastUtil.showInDialog(taskDialog, "debug-数据加载失败" + item.getPath() + " error:" + e);
                                }
                                break;
                            case 2:
                                File file = new File(item.getPath());
                                item.getName();
                                if (item instanceof RecordTaskItem) {
                                    LogUtils.logInfo(LOG_TAG, "taskCheckUrl: " + ((RecordTaskItem) item).uuid);
                                    // Event 2 uploads the task's whole parent folder rather than
                                    // the single file. The dialog's decor view is passed along, so
                                    // taskDialog must still be the showing dialog.
                                    PlaybackUploadUtils.uploadFileAsync(context, file.getParentFile(), taskDialog.getWindow().getDecorView());
                                }
                                break;
                            case 3:
                                //删除任务
                                if(item instanceof RecordTaskItem){
                                    file = new File(((RecordTaskItem)item).filePath);
                                    // Deletes only when the path is an existing regular file whose
                                    // name contains its folder's name. For example,
                                    // abc/abc_task.json passes and removes the whole abc folder,
                                    // while a file not named after its folder is left alone.
                                    if (file.isFile() && file.exists() && file.getName().contains(file.getParentFile().getName())) {
                                        LogUtils.logInfo(LOG_TAG, "onDialogItemDelete() called with: item = [" + file.getParentFile() + "]");
                                        RecordFileUtil.deleteRecursively(file.getParentFile());
                                    }
                                }
                                break;
                            case 5:
                                //删除任务
                                if(item instanceof RecordTaskItem){
                                    file = new File(((RecordTaskItem)item).filePath);
                                    if (file.isFile() && file.exists() && file.getName().contains(file.getParentFile().getName())) {
                                        LogUtils.logInfo(LOG_TAG, "onDialogItemDelete() called with: item = [" + file.getParentFile() + "]");
                                        // Event 5 uses the same guard as event 3 but removes the
                                        // folder through the record manager instead of deleting
                                        // the files directly.
                                        playbackStorage.getRecordManager().deleteRecord(file.getParentFile(), true);
                                    }
                                }
                                break;
                            case 6:
                                // Event 6 rebuilds the list from scratch, reloading storage and
                                // showing a fresh dialog that replaces taskDialog.
                                showLocalPlaybackTasks(context);
                                break;
                            case 7:
                                try {
                                    boolean isAllow = checkStoragePermission(isExternalMode, context);
                                    // look for tasks in the other storage
                                    List<BaseRecordCaseExtraInfo> targetList = CaseExtraInfoUtil.getCaseExtraInfoList(PlaybackStorage.getInstance(context.getApplicationContext()).getRecordManager().getRecordManager(), !isExternalMode);
                                    //无数据返回
                                    if (targetList == null || targetList.size() <= 0) {
                                        // If the other storage has no tasks, nothing is shown and
                                        // the handler ends silently.
                                        return;
                                    }
                                    // With permission allowed in external mode, the title says
                                    // external storage is empty, internal storage has tasks, and
                                    // asks whether to switch. Without permission it instead opens
                                    // by saying external storage permission is missing.
                                    String alertTitle = (isAllow ? (isExternalMode ? "外置" : "内置") + "存储回溯任务为空，" : (isExternalMode ? "无外置存储权限，" : ""))
                                            + "检查到" + (isExternalMode ? "内置" : "外置") + "存储有回溯任务，是否需要切换。";
                                    new AlertDialog.Builder(context)
                                            .setTitle(alertTitle)
                                            .setPositiveButton("确定", (di, i) -> {
                                                switchStorageMode();
                                            })
                                            .setNegativeButton("取消", (di, i) -> {
                                            })
                                            .show();

                                    // Returns right after showing the confirmation, so the break
                                    // below runs only when an exception was caught and logged.
                                    return;
                                } catch (Exception e) {
                                    LogUtils.logWithThrowable(LOG_TAG, "onDialogItemEvent() called with: item = [" + item + "], event = [" + event + "]", e);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    public void switchStorageMode() {
                        // Only the confirmation's positive button reaches this. It asks the parent
                        // to change to the opposite of the mode captured when the dialog was
                        // built.
                        super.onExternalModeChanged(context.getApplicationContext(), !isExternalMode);
                    }
                }, true);

    }
}
