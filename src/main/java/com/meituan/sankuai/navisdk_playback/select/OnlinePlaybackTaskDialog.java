/*
 * Lets a debug user pick a playback task from the server (the device's uncollected list or the
 * collected list) or from local storage, then replay or upload it. The list callbacks fetch a
 * task's details and pass them to handleTaskResponse. That method either replays the task directly
 * or, when the task points at an S3 archive, downloads it, unzips it under the playback directory
 * and hands the folder to showDirectory. showRootDirectory and showDirectory browse the record
 * directories as single-choice dialogs, and showDirectory's buttons upload, replay or open the
 * selected entry. The static dialog field is the only shared state: it keeps the last online list
 * dialog so later toasts can be shown inside it.
 */
package com.meituan.sankuai.navisdk_playback.select;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.playback.PlaybackStorage;
import com.meituan.sankuai.navisdk.playback.data.CommonInfoPlayback;
import com.meituan.sankuai.navisdk.playback.data.IssueReportPlayback;
import com.meituan.sankuai.navisdk.playback.data.TaskPlayback;
import com.meituan.sankuai.navisdk.playback.upload.PlaybackUploadUtils;
import com.meituan.sankuai.navisdk.record.BaseRecordManager;
import com.meituan.sankuai.navisdk.s3.S3DownloadHelper;
import com.meituan.sankuai.navisdk.s3.ZipUtils;
import com.meituan.sankuai.navisdk.shadow.proxy.S3Proxy;
import com.meituan.sankuai.navisdk_playback.ReplayPlayback;
import com.meituan.sankuai.navisdk_playback.net.PlayBackBaseResponse;
import com.meituan.sankuai.navisdk_playback.net.PlaybackTaskListFactory;
import com.meituan.sankuai.navisdk_playback.select.base.BaseListDialog;
import com.meituan.sankuai.navisdk_playback.select.base.DialogStackManager;
import com.meituan.sankuai.navisdk_playback.select.data.OnlinePageTask;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Objects;

public class OnlinePlaybackTaskDialog {
    private static final String TAG = "TaskListDialog";

    /**
     * Only showOnlineTaskList assigns this, when its list dialog opens. Until then it holds null,
     * and each toast in that method goes through whatever it holds at that moment, which can be a
     * dialog from an earlier call.
     */
    static AlertDialog dialog;

    /**
     * Requests the tasks not yet collected for the given uuid and shows them in a list dialog.
     * Only event 4 does real work: it fetches the task's detail by the item's name and passes the
     * response to handleTaskResponse. Events 1, 2, 3 and 5 are only logged, and any other code is
     * ignored.
     */
    public static void showOnlineTaskList(final Context context, String uuid) {

        PlaybackTaskListFactory.getUncollectedTaskList(uuid).enqueue(new Callback<PlayBackBaseResponse<OnlinePageTask>>() {

            @Override
            public void onResponse(Call<PlayBackBaseResponse<OnlinePageTask>> call, Response<PlayBackBaseResponse<OnlinePageTask>> response) {
                // A body with non-null data counts as success here. A response without a body or
                // data falls through to the failure toast.
                if (response.body() != null && response.body().data != null) {
                    dialog = new BaseListDialog().showDialog(context, "本设备在线任务列表", response.body().data.list, new BaseListDialog.SimpleDialogItemEvent() {
                        @Override
                        public void onDialogItemEvent2(BaseListDialog.BaseItem item, int event) {
                            super.onDialogItemEvent2(item, event);
                            switch (event) {
                                case 1:
                                    LogUtils.logInfo(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = LOAD");
                                    break;
                                case 2:
                                    LogUtils.logInfo(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = UPLOAD");
                                    break;
                                case 4:
                                    LogUtils.logInfo(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = CLICK");
                                    // enqueue returns at once, so DialogStackManager.clearDialogs
                                    // below runs before this request's response arrives, not after
                                    // it.
                                    PlaybackTaskListFactory.getTaskData2(item.getName()).enqueue(new Callback<PlayBackBaseResponse<TaskPlayback>>() {
                                        @Override
                                        public void onResponse(Call<PlayBackBaseResponse<TaskPlayback>> call, Response<PlayBackBaseResponse<TaskPlayback>> response) {
                                            handleTaskResponse(response ,context);
                                        }

                                        @Override
                                        public void onFailure(Call<PlayBackBaseResponse<TaskPlayback>> call, Throwable t) {
                                            LogUtils.logInfo(TAG, "⚠️onFailure() called with: call = [" + call + "], t = [" + t + "]");
                                            // The toast is hosted by the static dialog, which is
                                            // the list dialog this item belongs to unless a later
                                            // call to showOnlineTaskList has replaced it.
                                            ToastUtil.showInDialog(dialog, "debug-获取任务详情失败！" + t.getMessage());
                                        }
                                    });
                                    //清除前置对话框
                                    DialogStackManager.clearDialogs();
                                    break;
                                case 3:
                                    LogUtils.logInfo(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = DELETE");
                                    break;
                                case 5:
                                    LogUtils.logInfo(TAG, "onDialogItemEvent() called with: item = [" + item + "], event = DERIVE");
                                    break;
                            }
                        }
                    }, false);
                } else {
                    ToastUtil.showInDialog(dialog, "debug-获取设备任务列表失败！");
                }
            }

            @Override
            public void onFailure(Call<PlayBackBaseResponse<OnlinePageTask>> call, Throwable t) {

                // A transport failure shows the same message as a response without data, so the
                // toast cannot tell the two cases apart.
                ToastUtil.showInDialog(dialog, "debug-获取设备任务列表失败！");
            }
        });

    }

    /**
     * Same flow as showOnlineTaskList, but for the collected tasks of the navigator debugger's own
     * UUID. The dialog is not stored in the static field, so its toasts go through the context
     * instead, and only event 4 is handled.
     */
    public static void showFavoriteTaskList(final Context context) {
        PlaybackTaskListFactory.getCollectedTaskList(Navigator.getInstance().getDebugger().getUUID()).enqueue(new Callback<PlayBackBaseResponse<OnlinePageTask>>() {

            @Override
            public void onResponse(Call<PlayBackBaseResponse<OnlinePageTask>> call, Response<PlayBackBaseResponse<OnlinePageTask>> response) {
                if (response.body() != null && response.body().data != null) {
                    new BaseListDialog().showDialog(context, "收藏任务列表", response.body().data.list, new BaseListDialog.SimpleDialogItemEvent() {
                        @Override
                        public void onDialogItemEvent2(BaseListDialog.BaseItem item, int event) {
                            super.onDialogItemEvent2(item, event);
                            switch (event) {
                                case 4:
                                    PlaybackTaskListFactory.getTaskData2(item.getName()).enqueue(new Callback<PlayBackBaseResponse<TaskPlayback>>() {
                                        @Override
                                        public void onResponse(Call<PlayBackBaseResponse<TaskPlayback>> call, Response<PlayBackBaseResponse<TaskPlayback>> response) {
                                            handleTaskResponse(response ,context);
                                        }

                                        @Override
                                        public void onFailure(Call<PlayBackBaseResponse<TaskPlayback>> call, Throwable t) {
                                            // Here a failed detail request is only logged with its
                                            // throwable; unlike the online list, no toast is
                                            // shown.
                                            LogUtils.logWithThrowable(TAG, "⚠️onFailure() called with: call = [" + call + "], t = [" + t + "]", t);
                                        }
                                    });
                                    //清除前置对话框
                                    DialogStackManager.clearDialogs();
                                    break;
                            }
                        }
                    }, false);
                } else {
                    ToastUtil.tryToast(context, "debug-获取收藏任务列表失败！");
                }
            }

            @Override
            public void onFailure(Call<PlayBackBaseResponse<OnlinePageTask>> call, Throwable t) {

                ToastUtil.tryToast(context, "debug-获取收藏任务列表失败！");
            }
        });
    }

    /**
     * Returns true as soon as an S3 download has been started, not when it finishes, because the
     * download result arrives later in the listener. Otherwise it returns what load2 reported for
     * direct replay. A missing body or data shows a toast with the response message and returns
     * false.
     */
    static boolean handleTaskResponse(Response<PlayBackBaseResponse<TaskPlayback>> response, Context context) {
        if (response.body() != null && response.body().data != null) {
            LogUtils.logInfo(TAG, "⚠️onResponse() called with: TaskPlayBack = " + response.body().data);
            TaskPlayback taskPlayback = response.body().data;
            final CommonInfoPlayback commonInfoPlayback = taskPlayback.indexInfo;
            // A task that carries S3 info is treated as archived: its data is downloaded and
            // unpacked instead of being replayed from this response.
            if (null != commonInfoPlayback && null != commonInfoPlayback.s3Date) {
                LogUtils.logInfo("playback_s3", "准备下载s3文件:" + commonInfoPlayback.s3Date.toJson());
                PlaybackStorage playbackStorage = PlaybackStorage.getInstance(context.getApplicationContext());
                BaseRecordManager baseRecordManager = playbackStorage.getRecordManager().getRecordManager();
                // Only the last path segment of the S3 file name is kept, so "records/abc" becomes
                // "abc.zip". The archive is saved into the "zip_download" type directory.
                String downloadName = new File(commonInfoPlayback.s3Date.fileName).getName() + ".zip";
                S3DownloadHelper.getInstance(context.getApplicationContext()).downloadFile(commonInfoPlayback.s3Date.s3Bucket, commonInfoPlayback.s3Date.s3Object, baseRecordManager.getTypeDir(baseRecordManager.isExternal(), "zip_download"), downloadName, new S3Proxy.S3DownloadResultListener() {

                    @Override
                    public void onDownloadFail(String error) {
                        LogUtils.logInfo("playback_s3", "文件下载失败：" + error);
                        ToastUtil.tryToast(context, "debug-文件下载失败：" + error);
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        if (file != null && file.exists()) {
                            LogUtils.logInfo("playback_s3", "文件下载成功:" + file.getAbsolutePath());
                            // contains rather than endsWith, so any name with ".zip" anywhere in
                            // it is treated as an archive.
                            if (file.getName().contains(".zip")) {
                                try {
                                    PlaybackStorage playbackStorage = PlaybackStorage.getInstance(context);
                                    BaseRecordManager baseRecordManager = playbackStorage.getRecordManager().getRecordManager();
                                    String playbackDir = baseRecordManager.getTypeDir(baseRecordManager.isExternal(), "playback");
                                    // replace strips every ".zip" occurrence, so "abc.zip" unzips
                                    // into playback/abc and "a.zip.zip" into playback/a.
                                    String downLoadFilePath = playbackDir + File.separator + file.getName().replace(".zip", "");
                                    // The target must resolve strictly below the playback
                                    // directory. A name that is only ".zip" yields playbackDir
                                    // plus a separator, whose canonical path equals the base, so
                                    // it is rejected.
                                    if (!isInsideDir(playbackDir, downLoadFilePath)) {
                                        ToastUtil.tryToast(context, "debug-文件下载失败：无法获取正确路径");
                                        return;
                                    }
                                    ZipUtils.unzip(new FileInputStream(file), downLoadFilePath);
                                    LogUtils.logInfo("playback_s3", "解压完成：" + downLoadFilePath);
                                    // The unzipped folder is opened for browsing, where the user
                                    // chooses what to replay or upload.
                                    OnlinePlaybackTaskDialog.showDirectory(context, downLoadFilePath);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    ToastUtil.tryToast(context, "debug-文件解压失败：" + e.getMessage());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastUtil.tryToast(context, "debug-文件解压失败：" + e.getMessage());
                                }
                            } else {
                                ToastUtil.tryToast(context, "debug-下载的文件非压缩包，请自行操作");
                            }
                        } else {
                            ToastUtil.tryToast(context, "debug-文件下载失败：无法获取正确路径");
                        }
                    }
                });
                return true;
            } else {
                // Before direct replay, each issue report is linked to its location through
                // pointIndex. Each pointIndex must be a valid index into the location list, or get
                // throws.
                for (IssueReportPlayback issuesLocation : taskPlayback.getIssueReportPlaybacks()) {
                    issuesLocation.issuesLocation = taskPlayback.getLocationPlaybacks().get(issuesLocation.pointIndex);
                }
                boolean b = ReplayPlayback.getInstance().load2(taskPlayback);
                if (b) {
                    // Playing and the network-load report happen only when load2 accepted the
                    // task.
                    ReplayPlayback.getInstance().play();

                    NaviRaptor.getInstance().reportWithParams("mt_navi_key_playback_load_net", NaviRaptor.getInstance().getCommonParams(), "");
                }
                return b;
            }
        } else {
            ToastUtil.tryToast(context, "debug-该任务有异常！" + response.message());
        }
        return false;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The base
     * always gets a trailing separator before the prefix test. With base "/d/playback",
     * "/d/playback/abc" passes, while "/d/playback2/x" fails because it does not start with
     * "/d/playback/". Canonicalisation can throw IOException, which the unzip handler's catch
     * turns into a toast.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }


    /**
     * 打开根目录
     *
     * @param context 上下文
     */
    public static void showRootDirectory(final Context context) {
        // Lists the entries of the current record directory. A missing directory and an empty one
        // produce the same toast.
        PlaybackStorage playbackStorage = PlaybackStorage.getInstance(context.getApplicationContext());
        BaseRecordManager baseRecordManager = playbackStorage.getRecordManager().getRecordManager();
        String rootDir = baseRecordManager.getCurrentRecordDir(context.getApplicationContext());
        final File rootFile = new File(rootDir);
        if (!rootFile.exists()) {
            ToastUtil.tryToast(context, "debug-根目录不存在");
            return;
        }
        final File[] files = rootFile.listFiles();
        if (null == files || 0 == files.length) {
            ToastUtil.tryToast(context, "debug-根目录不存在");
            return;
        }
        // Entry i of data labels files[i], so the index the dialog reports maps straight back to
        // the file. Directories and files get different prefixes.
        String[] data = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                data[i] = "\ud83d\udcc1\ufe0f\ufe0f " + file.getName();
            } else {
                data[i] = "\ud83d\udcc3 " + file.getName();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("回溯根目录");
        // Item 0 starts checked, and a tap acts immediately; there is no confirm button.
        builder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File oneFile = files[which];
                if (null == oneFile || !oneFile.exists()) {
                    ToastUtil.showInDialog((AlertDialog) dialog, "debug-所选文件不存在或文件夹为空");
                    return;
                }
                // requireNonNull throws NullPointerException when listFiles returns null for this
                // directory, for example if it cannot be read. In that case no toast is shown.
                if (oneFile.isDirectory() && Objects.requireNonNull(oneFile.listFiles()).length == 0) {
                    ToastUtil.showInDialog((AlertDialog) dialog, "debug-所选文件不存在或文件夹为空");
                    return;
                }
                String filePath = oneFile.getAbsolutePath();
                // The chosen directory's dialog is opened first; only then is the root dialog
                // dismissed, both within this one click.
                showDirectory(context, filePath);
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
        // show a dialog built from the configured builder, so title and items are present
        builder.show();
    }

    /**
     * 解析目标文件下的文件
     *
     * @param context  上下文
     * @param fileName 目标文件夹
     */
    public static void showDirectory(Context context, String fileName) {
        // Accepts any path. For a regular file, listFiles returns null, so the user gets the same
        // toast as for a missing directory. This is what the neutral button reaches when a file is
        // selected.
        final File rootFile = new File(fileName);
        if (!rootFile.exists()) {
            ToastUtil.tryToast(context, "debug-根目录不存在");
            return;
        }
        final File[] files = rootFile.listFiles();
        if (null == files || 0 == files.length) {
            ToastUtil.tryToast(context, "debug-根目录不存在");
            return;
        }
        // Directories, ".zip" files and other files get distinct prefixes. Index i again matches
        // files[i], which the button handlers rely on through selectIndex.
        String[] data = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                data[i] = "\ud83d\udcc1\ufe0f " + file.getName();
            } else {
                String name = file.getName();
                if (name.endsWith(".zip")) {
                    data[i] = "\ud83d\udddc\ufe0f " + name;
                } else {
                    if (file.isDirectory()) {
                        data[i] = "\ud83d\udcc1\ufe0f\ufe0f " + file.getName();
                    } else {
                        data[i] = "\ud83d\udcc3 " + file.getName();
                    }
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(rootFile.getName());
        // A one-element array lets the anonymous listener update the selection. It starts at 0 to
        // match the pre-checked item, so pressing a button without choosing acts on the first
        // entry.
        final int[] selectIndex = {0};
        builder.setSingleChoiceItems(data, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectIndex[0] = which;
            }
        });
        builder.setPositiveButton("压缩上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File oneFile = files[selectIndex[0]];
                // Uploads the selected entry, whether file or directory, and passes the dialog's
                // decor view along with it.
                PlaybackUploadUtils.uploadFile(context, oneFile, true, ((AlertDialog) dialog).getWindow().getDecorView());
            }
        });
        builder.setNegativeButton("开始回溯", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The selected entry is read as a playback. Data with playbackDataVersion
                    // below 8 is refused with a toast. Any exception from reading or loading is
                    // only logged, with no toast.
                    TaskPlayback taskPlayback = PlaybackStorage.readPlayback(files[selectIndex[0]]);
                    if (taskPlayback.indexInfo.playbackDataVersion < 8) {
                        ToastUtil.showInDialog((AlertDialog) dialog, "debug-加载任务为老版本数据，无法利用当前版本回溯工具回溯！！！");
                    } else {
                        if (ReplayPlayback.getInstance().load2(taskPlayback)) {
                            NaviRaptor.getInstance().reportWithParams("mt_navi_key_playback_load_local", NaviRaptor.getInstance().getCommonParams(), "");
                            ReplayPlayback.getInstance().play();
                        } else {
                            ToastUtil.showInDialog((AlertDialog) dialog, "debug-加载任务失败！！");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logWithThrowable(TAG, "parseTaskPlayback Exception: " + e.getMessage(), e);
                }
            }
        });
        // Re-enters showDirectory with the selected entry, so each level opens its own dialog. For
        // a file the call stops at the listing check.
        builder.setNeutralButton("继续进入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File oneFile = files[selectIndex[0]];
                showDirectory(context, oneFile.getAbsolutePath());
            }
        });
        builder.show();
    }


}
