/*
 * Keeps the audio files listed in a Horn JSON config in step with local storage under
 * filesDir/audioFile, with one folder per audio name holding its file. checkFileUpdate reads the
 * list, skips entries whose local file matches the configured MD5, and downloads the rest into a
 * shared __downloading folder. After a download passes the MD5 check, it is copied into the
 * audio's own folder and the old file is deleted. The other methods resolve, list and delete these
 * folders. The whole download path is off when the Horn flag enableAudioDownload is false.
 */
package com.sankuai.saas.foundation.audio.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.common.util.security.DigestUtils;
import com.sankuai.saas.foundation.audio.util.Constants;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.network.listener.DownloadCallback;
import com.sankuai.saas.foundation.network.model.IDownloadInfo;
import com.sankuai.saas.framework.BundlePlatform;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * hornService 存放类似 下面的配置
 * <pre>
 * namespace : Constants.HORN_CONFIG_NAME_SPACE
 * fileName : audio_file_config
 * fileContent : [
 *      {
 *       "name": "new_order",
 *       "url": "...",
 *       "md5": "..."
 *      }
 *  ]
 * </pre>
 */
public class AudioFileManager {
    private static final String TAG = "AudioFileManager";
    /**
     * Staging folder that sits beside the per-audio folders; getDownloadSuccessAudioFileList skips
     * it so it is never reported as an audio name.
     */
    private static final String DOWNLOADING_FOLDER_NAME = "__downloading";

    private boolean enableAudioDownload = true;

    {
        // The instance initializer runs once, when the singleton is built, so a later change to
        // this Horn flag is not seen by this instance; a missing key counts as true.
        HornService service = BundlePlatform.getService(HornService.class);
        enableAudioDownload = service.getBoolean("empower_native_config", "enableAudioDownload", true);
    }
    /**
     * 删除文件夹及其下一级的文件
     *
     * @param file 要删除的文件夹
     * @return 文件夹是否删除成功
     */
    private boolean deleteFolder(File file) {
        // Only direct children are deleted. If a child is a non-empty directory, its delete fails,
        // the folder cannot be removed and the method returns false; a missing folder also returns
        // false.
        if (file.exists()) {
            File[] file_arr = file.listFiles();
            if (file_arr != null && file_arr.length > 0) {
                for (File f : file_arr) {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
            if (file.delete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a code-log event whose event and title are both the tag, with the audio name attached
     * as a value.
     */
    private void reportError(String tag, String audioName) {
        CodeLogService codeLogService = BundlePlatform.getService(CodeLogService.class);
        codeLogService.report(codeLogService.obtainMessage()
                .setScene("native")
                .setModule("audio")
                .setEvent(tag)
                .setTitle(tag)
                .putValue("audioName", audioName)
                .setType(1)
                .setLevel(2));
    }


    public void checkFileUpdate() {
        if (!enableAudioDownload) {
            return;
        }
        // The config is read fresh on every call and falls back to an empty string when absent;
        // the emptiness check below ends the run when nothing was parsed.
        JSONArray audioList = JsonParser.parseJsonArray(BundlePlatform.getService(HornService.class).getString(Constants.HORN_CONFIG_NAME_SPACE, "audio_file_config"
                , ""));
        SaLogger.debug(TAG, "AudioBundleActivator onLazyStart audioList : " + audioList);
        if (CollectionUtils.isEmpty(audioList)) {
            return;
        }
        ApiService apiService = BundlePlatform.getService(ApiService.class);
        for (int i = 0; i < audioList.size(); i++) {
            JSONObject hornInfo = audioList.getJSONObject(i);
            // Entries that are not JSON objects are skipped without stopping the rest of the list.
            if (hornInfo == null) {
                continue;
            }
            String fileName = hornInfo.getString("name");
            String url = hornInfo.getString("url");
            String md5 = hornInfo.getString("md5");
            // An entry needs both a name, which becomes its folder name, and a url; otherwise it
            // is skipped.
            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(url)) {
                continue;
            }
            // getFileByName creates the name's folder if needed and returns its first file or
            // null. For example, if folder new_order holds a file whose MD5 equals the configured
            // value, no download starts.
            File localFile = getFileByName(fileName);
            boolean isValid = DigestUtils.checkFileMd5(md5, localFile);
            if (isValid) {
                continue;
            }
            SaLogger.debug(TAG, "LocalFile InValid , File exists : " + (localFile != null && localFile.exists()) + " fileName : " + fileName);
            // fileName, md5 and localFile are captured per loop iteration, so each callback
            // verifies and replaces only its own entry.
            apiService.download(url, getDownloadPathForName(fileName).getAbsolutePath(), new DownloadCallback() {
                @Override
                public void onLoadFailure(Exception e) {
                    reportError("download audio failure", fileName);
                }

                @Override
                public void onLoadComplete(@NonNull IDownloadInfo info) {
                    File downloadFile = new File(info.getDestPath());
                    // A download that fails the MD5 check is dropped without a report, and the
                    // existing local file stays in place.
                    if (!DigestUtils.checkFileMd5(md5, downloadFile)) {
                        return;
                    }
                    // The copy keeps the downloaded file's name but moves it into the audio's own
                    // folder, creating that folder if it is missing.
                    File target = new File(getParentFolderByName(fileName, true), downloadFile.getName());
                    if (!target.exists()) {
                        try {
                            // A failure here is only logged; the copy below is still attempted.
                            target.createNewFile();
                        } catch (IOException e) {
                            SaLogger.warnWithThrowable(TAG, "onLoadComplete exception", e);
                        }
                    }
                    boolean success = FileUtils.copyFile(info.getDestPath(), target.toString());
                    SaLogger.debug(TAG, "onLoadComplete  success : " + success + " downloadFile : " + downloadFile.getAbsolutePath() + " target : " + target.getAbsolutePath());
                    if (success) {
                        // The old file is removed only after a successful copy, and only when it
                        // is a different file. A same-named replacement was overwritten in place
                        // and must not be deleted.
                        if (localFile != null && !localFile.equals(target)) {
                            localFile.delete();
                        }
                    } else {
                        reportError("copy audio file failed", fileName);
                    }
                }
            });
        }
    }

    /**
     * 按音频名称删除对应的音频文件夹
     *
     * @param audioName 要删除的音频名称集合
     * @return 成功删除的音频名称集合
     */

    public List<String> deleteAudioFileByName(List<String> audioName) {
        // Empty input returns an immutable empty list; otherwise the result holds only the names
        // whose folder was removed.
        if (CollectionUtils.isEmpty(audioName)) {
            return Collections.emptyList();
        }
        List<String> ans = new ArrayList<>();
        for (String i : audioName) {
            // The non-creating lookup is used so that deleting never creates folders as a side
            // effect.
            File parentFolder = getParentFolderByName(i);
            if (deleteFolder(parentFolder)) {
                ans.add(i);
            }
        }
        return ans;
    }

    @NonNull
    public File getAudioFolder() {
        // The audio folder is created on demand on every call; the result of mkdirs is not
        // checked, so the returned path may not exist.
        File file = SaContext.getContext().getFilesDir();
        File target = new File(file, "audioFile");
        if (!target.exists()) {
            target.mkdirs();
        }
        return target;
    }

    /**
     * 获取从服务端下载成功的音频名称
     *
     * @return a list of downloaded audio name
     */
    public List<String> getDownloadSuccessAudioFileList() {
        // Each folder name is an audio name, and a folder counts as downloaded when it holds at
        // least one entry.
        File target = getAudioFolder();
        File[] targetFileList = target.listFiles();
        if (targetFileList == null || targetFileList.length == 0) {
            return Collections.emptyList();
        }
        List<String> downloadSuccessAudioNameList = new ArrayList<>();
        for (File file : targetFileList) {
            if (TextUtils.equals(file.getName(), DOWNLOADING_FOLDER_NAME)) {
                // 下载中文件夹
                continue;
            }
            File[] audioFiles = file.listFiles();
            if (audioFiles == null || audioFiles.length == 0) {
                // 如果无下载文件 不解析
                continue;
            }
            downloadSuccessAudioNameList.add(file.getName());
        }
        return downloadSuccessAudioNameList;
    }

    @Nullable
    public File getFileByName(String fileName) {
        // This lookup creates an empty folder for the name as a side effect, so the exists check
        // fails only when mkdirs failed.
        File parentFolder = getParentFolderByName(fileName, true);
        if (!parentFolder.exists()) {
            return null;
        }
        File[] children = parentFolder.listFiles();
        if (children == null || children.length == 0) {
            return null;
        }
        // listFiles has no defined order, so this stays unambiguous only while each folder holds a
        // single file, which checkFileUpdate keeps by deleting the previous file.
        return children[0];
    }

    @NonNull
    public File getParentFolderByName(String audioName) {
        return getParentFolderByName(audioName, false);
    }


    private AudioFileManager() {

    }

    /**
     * With create false, this only builds the path inside the audio folder and does not touch the
     * disk.
     */
    public File getParentFolderByName(String fileName, boolean create) {
        File file = getAudioFolder();
        File target = new File(file, fileName);
        if (create && !target.exists()) {
            target.mkdirs();
        }
        return target;
    }


    /**
     * The holder creates the singleton on the first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static class InnerHolder {
        private static final AudioFileManager INSTANCE = new AudioFileManager();
    }

    public static AudioFileManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * Resolves the staging folder where downloads are written before being verified and copied
     * into their audio folder.
     */
    @NonNull
    public File getDownloadPathForName(String audioName) {
        return new File(getAudioFolder(), DOWNLOADING_FOLDER_NAME);
    }
}
