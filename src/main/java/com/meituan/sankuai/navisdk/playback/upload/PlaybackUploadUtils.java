/*
 * Finds recorded navigation cases on disk and uploads them. A push command or a seven-day window
 * selects timestamp-named directories from the "recorded" and "abort" folders. uploadFile checks
 * each directory's info file, zips it to S3 under a key built from a digest of the device UUID,
 * then posts the case's index info to a record service whose reply onUploadResponse reports.
 * onSharkPush, uploadFileAsync and uploadAbortedFilesWithinWeek queue their work on one shared
 * executor, so those uploads run in submission order. Each attempt and outcome is reported through
 * NaviRaptor, and uploaded directories are removed with deleteRecordFile.
 */
package com.meituan.sankuai.navisdk.playback.upload;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.StatisticEntity;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.playback.PlaybackStorage;
import com.meituan.sankuai.navisdk.playback.data.CommonInfoPlayback;
import com.meituan.sankuai.navisdk.playback.data.TitlePlayback;
import com.meituan.sankuai.navisdk.playback.upload.record.RecordResponse;
import com.meituan.sankuai.navisdk.playback.upload.record.RecordTaskFactory;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordCaseExtraInfo;
import com.meituan.sankuai.navisdk.playback.utils.CaseExtraInfoUtil;
import com.meituan.sankuai.navisdk.record.BaseRecordManager;
import com.meituan.sankuai.navisdk.s3.S3UploadHelper;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.S3Proxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.CallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk.storage.BaseStorage;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.uuid.GetUUID;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PlaybackUploadUtils {
    private static final String TAG = "PlaybackUploadUtils";
    /**
     * Built with one core thread, one maximum thread and an unbounded LinkedBlockingQueue. Queued
     * upload tasks therefore run one after another on a single worker, and a burst of pushes lines
     * up instead of being rejected for lack of capacity.
     */
    private static final ThreadPoolExecutor uploadExecutor =
            JarvisProxy.newThreadPoolExecutor("uploadExecutorThread",
                    1, 1, 10L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());

    /**
     * Deletes depth-first: children go before their parent because File.delete fails on a
     * non-empty directory. The result reflects only the top-level delete; failed child deletes are
     * ignored. A null listFiles result skips the children and just attempts the delete.
     */
    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    deleteRecursively(childFile);
                }
            }
        }
        return file.delete();
    }
    
    /**
     * Removes a case directory, then the zip made from it for upload. The zip path comes from
     * swapping "recording" for "zip_upload" in the directory path and appending ".zip", so
     * .../recording/abort/X maps to .../zip_upload/abort/X.zip. String.replace swaps every
     * occurrence. Exceptions become a monitor statistic and are not rethrown.
     */
    static void deleteRecordFile(@NonNull final File file){
        try {
            deleteRecursively(file);
    
            final String zipPath = file.getPath().replace("recording", "zip_upload") + ".zip";
            final File zipFile = new File(zipPath);
            if(zipFile.exists()){
                zipFile.delete();
            }
        } catch (Exception e) {
            final StatisticEntity entity = Statistic.newEntity();
            entity.monitor(PlaybackUploadUtils.class,"deleteFile","Fail to Delete File" +e);
        }
    }

    /**
     * Appends each directory whose name parses with S3UploadHelper.dateFormat to a time in
     * [startTime, endTime], inclusive at both ends, in epoch milliseconds. Null entries, plain
     * files and names that fail to parse are skipped. A null array adds nothing. The list is
     * appended to, so several calls can collect into one result.
     */
    private static void filterFilesByTime(final PlaybackCmd cmd, final File[] files,
            final List<File> selectedFiles) {
        if (files == null) {
            return;
        }
        for (final File file : files) {
            if (file == null || !file.isDirectory()) {
                continue;
            }
            try {
                final String fileTime = file.getName();
                final Date date = S3UploadHelper.dateFormat.parse(fileTime);
                if (date != null) {
                    long fileTimeLong = date.getTime();
                    if (cmd.startTime <= fileTimeLong && cmd.endTime >= fileTimeLong) {
                        selectedFiles.add(file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one UploadDataInfo per case listed by CaseExtraInfoUtil, dropping cases whose file
     * can't be resolved. The result is empty rather than null when there are no cases.
     */
    public static List<UploadDataInfo> getUploadDataInfoList(final Context context) {
        final BaseStorage storage = PlaybackStorage.getInstance(context);
        List<BaseRecordCaseExtraInfo> caseExtraInfoList = CaseExtraInfoUtil.getCaseExtraInfoList(
                storage.getRecordManager().getRecordManager(), storage.isExternal());
        List<UploadDataInfo> infoList = new ArrayList<>();
        if (caseExtraInfoList != null) {
            for (BaseRecordCaseExtraInfo caseExtraInfo : caseExtraInfoList) {
                UploadDataInfo dataInfo =
                        getUploadDataInfo2(context, caseExtraInfo.caseId, caseExtraInfo.mDesc);
                if (dataInfo != null) {
                    infoList.add(dataInfo);
                }
            }
        }
        return infoList;
    }

    /**
     * Resolves the case file by id and returns null when storage gives no path or the file no
     * longer exists. The description is caseDesc followed directly by the file name, with no
     * separator. The title comes from the last type-7 record, so later records override earlier
     * ones. The task URL built from it is only logged.
     */
    public static UploadDataInfo getUploadDataInfo2(final Context context, final String caseId,
            final String caseDesc) {
        final String fileString =
                PlaybackStorage.getInstance(context).findCaseFile(caseId);
        if (TextUtils.isEmpty(fileString)) {
            return null;
        }
        File selectFile = new File(fileString);
        if (!selectFile.exists()) {
            return null;
        }
        final UploadDataInfo dataInfo =
                new UploadDataInfo(caseId, caseDesc + selectFile.getName(), selectFile);
        ArrayList<String> stringList =
                BaseRecordManager.readInfoListByType(selectFile, 7);
        if (stringList != null && !stringList.isEmpty()) {
            TitlePlayback titlePlayback = GsonUtil.fromJson(stringList.get(stringList.size() - 1),
                    TitlePlayback.class);
            dataInfo.playback = titlePlayback;
            LogUtils.logInfo(TAG, "getUploadDataInfo() called with: titlePlayback = " + titlePlayback);
            if (titlePlayback != null) {
                final String url = PlaybackConstants.APIConstants.buildTaskUrl(DeviceInfoUtil.getDeviceId(context),titlePlayback.startTime,titlePlayback.endTime);
                LogUtils.logInfo(TAG, "回溯任务服务检查：" + url);
            }
        }
        return dataInfo;
    }

    static String getTag(){
        return TAG;
    }

    @Keep
    private static class PlaybackCmd {

        public boolean enable;
        public long startTime;
        public long endTime;

        public PlaybackCmd(final boolean enable, final long startTime, final long endTime) {
            this.enable = enable;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public String toString() {
            return "PlaybackCmd{" +
                    "enable=" + enable +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    /**
     * Decodes the payload as JSON into a PlaybackCmd and returns quietly when decoding yields null
     * or enable is false. A null context is logged to file and stops the run. The disk scan and
     * uploads then run on uploadExecutor, off the caller's thread. Every matching directory goes
     * through uploadFile as a non-debug upload.
     */
    public static void onSharkPush(final byte[] data,
            final Context context,
            final View view) {
        // new String(data) decodes with the platform default charset.
        final PlaybackCmd cmd = GsonUtil.fromJson(new String(data), PlaybackCmd.class);
        if (cmd == null) {
            return;
        }
        if (!cmd.enable) {
            return;
        }
        LogUtils.logInfo("playback_s3", "sharkPush:" + cmd);
        if (context == null) {
            LogUtils.logErrorToFile("playback_s3", "upload error: context is null");
            return;
        }
        // Only an exception from execute itself, such as a rejection, lands here. Failures inside
        // the task are not caught by this block.
        try {
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BaseRecordManager recordManager =
                            PlaybackStorage.getInstance(context).getRecordManager().getRecordManager();
                    final File[] recordedFiles = recordManager.listFiles2(recordManager.isExternal(), "recorded");
                    recordManager =
                            PlaybackStorage.getInstance(context).getRecordManager().getRecordManager();
                    final File[] abortedFiles = recordManager.listFiles2(recordManager.isExternal(), "abort");
                    final List<File> selectFiles = new ArrayList<>();
                    // Both scans feed one list, so recorded directories are uploaded before
                    // aborted ones within the same run.
                    filterFilesByTime(cmd, recordedFiles, selectFiles);
                    filterFilesByTime(cmd, abortedFiles, selectFiles);
                    if (selectFiles.isEmpty()) {
                        LogUtils.logInfo("playback_s3", "未找到可回捞文件");
                        return;
                    }
                    for (File selectFile : selectFiles) {
                        if (MtNaviConst.isNaviSDKDebugEnv()) {
                            LogUtils.logInfo(getTag(), "s3TaskUpload " +
                                    selectFile.getAbsolutePath());
                        }
                        uploadFile(context, selectFile, false, view);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the record-service reply. A body message exactly equal to "success" counts as success;
     * the equals call also handles a null message, which counts as a failure. Any other message is
     * reported as the fail reason, and a null body is reported as "body == null". Toasts appear
     * only for debug uploads, while logging happens either way.
     */
    static void onUploadResponse(final Context context,
            final Call<RecordResponse> call,
            final Response<RecordResponse> response,
            final File selectFile,
            final String s3Url,
            final boolean isDebugUpload,
            final View view) {
        if (response.body() != null) {
            if ("success".equals(response.body().message)) {
                if (isDebugUpload) {
                    showToast(context, view, "上传成功!!");
                    LogUtils.logInfo("playback_s3", "上传成功!!");
                } else {
                    LogUtils.logInfo("playback_s3", "上传成功!!");
                }
                NaviRaptor.getInstance()
                        .reportWithParams("mt_navi_key_playback_upload_success",
                                NaviRaptor.getInstance().getCommonParams(), "");
            } else {
                if (isDebugUpload) {
                    showToast(context, view, "上传失败：" + response.body().message);
                    LogUtils.logInfo("playback_s3", "上传失败：" + response.body().message);
                } else {
                    LogUtils.logInfo("playback_s3", "上传失败：" + response.body().message);
                }
                final HashMap<String, String> params = NaviRaptor.getInstance()
                        .copyParamsWith("playback_upload_fail_msg", response.body().message);
                NaviRaptor.getInstance()
                        .reportWithParams("mt_navi_key_playback_upload_fail",
                                params, "");
                LogUtils.logInfo(TAG,
                        "⚠️onResponse() called with: call = [" + call + "], response = ["
                                + response
                                + "]");
                LogUtils.logInfo(TAG,
                        "⚠️onResponse() called with: msg = [" + response.body().message
                                + "], response = ["
                                + response
                                + "]");
            }
        } else {
            final HashMap<String, String> params = NaviRaptor.getInstance()
                    .copyParamsWith("playback_upload_fail_msg", "body == null");
            NaviRaptor.getInstance()
                    .reportWithParams("mt_navi_key_playback_upload_fail",
                            params, "");
        }
    }

    /**
     * Checks, zips and uploads one case directory, then posts its index info. Every call first
     * reports an attempt tagged with the path, or "null". The directory must hold <name>.txt whose
     * type-6 records contain CommonInfoPlayback JSON. A missing file or no records moves the
     * directory via moveToFailSafe2. A non-directory only produces a message.
     */
    public static void uploadFile(final Context context,
            final File selectFile,
            final boolean isDebugUpload,
            final View view) {
        NaviRaptor.getInstance()
                .reportWithParams("mt_navi_key_playback_upload",
                        NaviRaptor.getInstance().getCommonParams(),
                        selectFile == null ? "null" : selectFile.getAbsolutePath());
        if (selectFile == null) {
            HashMap<String, String> params =
                    NaviRaptor.getInstance()
                            .copyParamsWith("playback_upload_fail_msg",
                                    "selectFile is null");
            NaviRaptor.getInstance()
                    .reportWithParams("mt_navi_key_playback_upload_fail", params,
                            "null");
            return;
        }
        if (selectFile.isDirectory()) {
            // For example, directory X must contain X.txt.
            final File infoFile =
                    new File(selectFile, selectFile.getName() + ".txt");
            if (!infoFile.exists()) {
                if (isDebugUpload) {
                    showToast(context, view, "未找到回溯核心文件");
                } else {
                    LogUtils.logInfo("playback_s3", "未找到回溯核心文件");
                }
                HashMap<String, String> params =
                        NaviRaptor.getInstance()
                                .copyParamsWith("playback_upload_fail_msg",
                                        "未找到回溯核心文件");
                NaviRaptor.getInstance()
                        .reportWithParams("mt_navi_key_playback_upload_fail", params,
                                selectFile.getAbsolutePath());
                PlaybackStorage.getInstance(context).moveToFailSafe2(selectFile);
                return;
            }
            // Type-6 records carry the index info. When there are several, the last one is used.
            ArrayList<String> stringList =
                    BaseRecordManager.readInfoListByType(infoFile, 6);
            if (stringList == null || stringList.isEmpty()) {
                if (isDebugUpload) {
                    showToast(context, view, "未找到indexInfo");
                } else {
                    LogUtils.logInfo("playback_s3", "未找到indexInfo");
                }
                HashMap<String, String> params =
                        NaviRaptor.getInstance()
                                .copyParamsWith("playback_upload_fail_msg",
                                        "未找到indexInfo");
                NaviRaptor.getInstance()
                        .reportWithParams("mt_navi_key_playback_upload_fail", params,
                                selectFile.getAbsolutePath());
                PlaybackStorage.getInstance(context).moveToFailSafe2(selectFile);
                return;
            }
            final CommonInfoPlayback infoPlayback =
                    GsonUtil.fromJson(stringList.get(stringList.size() - 1),
                            CommonInfoPlayback.class);
            // This exit neither reports nor moves the directory. It stays in its folder, so a
            // later scan covering its timestamp can select it again.
            if (infoPlayback == null || TextUtils.isEmpty(infoPlayback.caseId)) {
                return;
            }

            if (isDebugUpload) {
                showToast(context, view, "开始压缩上传");
            } else {
                LogUtils.logInfo("playback_s3", "开始压缩上传");
            }
            // 使用uuid作为目录，上传文件
            final String uuid = GetUUID.getInstance().getSyncUUID(context,null);
            // The storage type string doubles as the bucket name.
            final String bucket = PlaybackStorage.getInstance(context).getStorageType();
            // The object key is the lowercased digest of the UUID's UTF-8 bytes, then "Android",
            // then the directory name, for example <digest>/Android/X. The parts are joined with
            // File.separator.
            final String md5Hex =
                    AppProxy.getMessageDigest(uuid.getBytes(StandardCharsets.UTF_8))
                            .toLowerCase(Locale.ROOT);
            final String object = md5Hex + File.separator + "Android" + File.separator + selectFile.getName();
            // These copies are captured by the listener below to build the S3 URL and the s3Date
            // fields.
            final String objectName = object;
            final String bucketName = bucket;
            BaseRecordManager recordManager = PlaybackStorage.getInstance(context)
                    .getRecordManager()
                    .getRecordManager();
            // Zips into the record manager's zip_upload directory, which is where deleteRecordFile
            // later looks for the zip. The listener receives the S3 outcome.
            S3UploadHelper.getInstance().zipAndUpload(bucket,
                    object,
                    selectFile,
                    recordManager.getTypeDir(recordManager.isExternal(), "zip_upload"),
                    new S3Proxy.S3UploadResultListener() {
                        @Override
                        public void onUploadFail(final String s) {
                            HashMap<String, String> params1 =
                                    NaviRaptor.getInstance()
                                            .copyParamsWith("playback_upload_fail_msg",
                                                    "playback_s3:" + s);
                            NaviRaptor.getInstance()
                                    .reportWithParams(
                                            "mt_navi_key_playback_upload_fail",
                                            params1,
                                            selectFile == null ? "null" : selectFile.getAbsolutePath());
                            LogUtils.logInfo("playback_s3", s);
                        }

                        @Override
                        public void onUploadSuccess() {
                            // The URL is composed from the bucket and object names. It is stored
                            // in s3Date together with those names, the file name and the online
                            // flag, then attached to the parsed index info.
                            final String s3Url = "https://objects.example/sonar/mss/bucket/" + bucketName + "/objects/" + objectName;
                            LogUtils.logInfo("playback_s3", "s3Url:" + s3Url);
                            NaviRaptor.getInstance().reportWithParams("mt_navi_key_playback_s3_success",
                                    NaviRaptor.getInstance().getCommonParams(),
                                    "");
                            final CommonInfoPlayback.S3Date s3Date = new CommonInfoPlayback.S3Date();
                            s3Date.s3Url = s3Url;
                            s3Date.s3Bucket = bucketName;
                            s3Date.s3Object = objectName;
                            s3Date.fileName = selectFile.getName();
                            s3Date.isOnline = S3UploadHelper.isS3Online();
                            infoPlayback.s3Date = s3Date;
                            infoPlayback.playbackDesc = "MT-Android";
                            // The posted body wraps the index info under the key "indexInfo", i.e.
                            // {"indexInfo":{...}}.
                            Map<String, CommonInfoPlayback> extMap = new HashMap<>();
                            extMap.put("indexInfo", infoPlayback);
                            String str = GsonUtil.toJson(extMap);
                            final Call<RecordResponse> call = RecordTaskFactory.postRecord(str);
                            // enqueue is asynchronous, so the callbacks run later. onFailure
                            // reports the throwable's message, which can be null.
                            RetrofitProxy.enqueue(call, new CallbackProxy<RecordResponse>() {
                                @Override
                                public void onFailure(final Call<RecordResponse> call,
                                        final Throwable t) {
                                    HashMap<String, String> params =
                                            NaviRaptor.getInstance()
                                                    .copyParamsWith("playback_upload_fail_msg",
                                                            t.getMessage());
                                    NaviRaptor.getInstance()
                                            .reportWithParams(
                                                    "mt_navi_key_playback_upload_fail",
                                                    params,
                                                    selectFile == null ? "null" : selectFile.getAbsolutePath());
                                }

                                @Override
                                public void onResponse(final Call<RecordResponse> call,
                                        final Response<RecordResponse> response) {
                                    onUploadResponse(context,
                                            call, response,
                                            selectFile,
                                            s3Url, isDebugUpload, view);
                                }
                            });
                            // Runs right after enqueueing, not after the service replies. The
                            // local directory and zip are removed once S3 holds the data, even if
                            // the record post then fails.
                            deleteRecordFile(selectFile);
                        }
                    });
        } else {
            if (isDebugUpload) {
                showToast(context, view, "选择的不是文件夹，不符合规范");
            } else {
                LogUtils.logInfo("playback_s3", "选择的不是文件夹，不符合规范");
            }
        }
    }

    /**
     * Shows the text inside the given view when there is one. Otherwise it calls toast2 with the
     * context exactly as passed.
     */
    private static void showToast(Context context, View view, String text) {
        if (view != null) {
            ToastUtil.showInView(view, text);
        } else {
            if (context != null) {
                ToastUtil.toast2(context, text);
            } else {
                ToastUtil.toast2(context, text);
            }
        }
    }

    /**
     * Queues a single non-debug upload on uploadExecutor, behind any uploads already pending, and
     * returns immediately.
     */
    public static void uploadFileAsync(final Context context,
                                       final File selectFile,
                                       final View view) {
        LogUtils.logInfo(TAG,
                "uploadTaskS3Async() called with: context = [" + context + "], file = [" +
                selectFile + "]");
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uploadFile(context, selectFile, false, view);
            }
        });
    }
    
    /**
     * Uploads aborted recordings whose directory timestamp falls within the last seven days. It
     * reuses filterFilesByTime with an enabled command built locally instead of a pushed one. Only
     * the abort folder is scanned. The work runs on uploadExecutor.
     */
    public static void uploadAbortedFilesWithinWeek(final Context context,
                                                    final View view) {
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseRecordManager recordManager =
                        PlaybackStorage.getInstance(context).getRecordManager().getRecordManager();
                final File[] abortedFiles = recordManager.listFiles2(recordManager.isExternal(), "abort");
                final List<File> selectFiles = new ArrayList<>();
                long currentTime = System.currentTimeMillis();
                // 获取一周前的时间戳
                long oneWeekBefore = currentTime - (7 * 24 * 60 * 60 * 1000);
                final PlaybackCmd cmd = new PlaybackCmd(true, oneWeekBefore, currentTime);
                filterFilesByTime(cmd, abortedFiles, selectFiles);
                if (selectFiles.isEmpty()) {
                    LogUtils.logInfo("playback_s3", "未找到可回捞文件");
                    return;
                }
                for (File selectFile : selectFiles) {
                    if (MtNaviConst.isNaviSDKDebugEnv()) {
                        LogUtils.logInfo(getTag(), "s3TaskUpload " + selectFile.getAbsolutePath());
                    }
                    uploadFile(context, selectFile, false, view);
                }
            }
        });
    }

    /**
     * One listable case: its id, its description, the resolved file, and the title playback that
     * getUploadDataInfo2 sets when a type-7 record parses.
     */
    public static class UploadDataInfo {
        public TitlePlayback playback;
        public File file;
        public String caseId;
        public String desc;

        public UploadDataInfo(String caseId, String caseDesc, File selectFile) {
            this.caseId = caseId;
            this.desc = caseDesc;
            this.file = selectFile;
        }

        /**
         * Builds JSON-like text for logs. The navi type name appears only when playback is set,
         * and playback's own toString is appended at the end.
         */
        @Override
        public String toString() {
            return "\"UploadDataInfo\":{" +
                    (playback != null ?
                            "\"naviType\":\"" + PlaybackConstants.getNaviTypeName(
                                    playback.naviType) + "\", " : ", ") +
                    ", \"caseId\":\"" + caseId + '\"' +
                    ", \"file\":\"" + (file != null ? file.getAbsolutePath() : "") + '\"' +
                    ", \"desc\":\"" + desc + "\"," +
                    playback +
                    '}';
        }
    }
}
