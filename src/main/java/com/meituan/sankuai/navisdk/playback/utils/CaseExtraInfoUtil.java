/*
 * Finds recorded playback cases on disk and reads each case's metadata. getCaseExtraInfoList takes
 * five type directories from BaseRecordManager, runs parseCaseExtraInfoList2 on each, and stamps
 * every result with the directory it came from and a label. parseCaseExtraInfoList2 recurses
 * through subdirectories and, for each .txt file, parses the last type-97 line that
 * BaseRecordManager.readInfoListByType returns.
 */
package com.meituan.sankuai.navisdk.playback.utils;

import android.text.TextUtils;

import com.meituan.sankuai.navisdk.record.BaseRecordManager;
import com.meituan.sankuai.navisdk.shadow.util.GsonProvider;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CaseExtraInfoUtil {

    private static final String logTag = "CaseExtraInfoUtil";


    /**
     * 遍历各个目录下面的目录
     */
    public static List<BaseRecordCaseExtraInfo> getCaseExtraInfoList(BaseRecordManager manager, boolean isFilesDir) {
        // Directories are scanned in the fixed order recorded, abort, recording, uploaded,
        // playback, so the list is grouped by type in that order, and a missing directory is
        // skipped. caseFileDir is set to the type directory, not the case file; the recording and
        // uploaded paths end with a separator while the others do not. The label is the type name
        // followed by 外置 when isFilesDir is true and 内置 otherwise, for example Abort-内置. Any
        // exception drops everything gathered and returns null, while finding nothing returns an
        // empty list.
        try {
            List<BaseRecordCaseExtraInfo> extraInfoList = new ArrayList<>();

            // 1.extra info   解析已录
            String recordedPath = manager.getTypeDir(isFilesDir, "recorded");
            File filePath = new File(recordedPath);
            if (filePath.exists()) {
                List<BaseRecordCaseExtraInfo> resultList = parseCaseExtraInfoList2(filePath);
                if (resultList != null && resultList.size() > 0) {
                    for (BaseRecordCaseExtraInfo info : resultList) {
                        info.caseFileDir = recordedPath;
                        info.mDesc = "Recorded-" + (isFilesDir ? "外置" : "内置");
                    }
                    extraInfoList.addAll(resultList);
                }
            }


            // 2.extra info   解析失败
            String abortPath = manager.getTypeDir(isFilesDir, "abort");
            File abortFilePath = new File(abortPath);
            if (abortFilePath.exists()) {
                List<BaseRecordCaseExtraInfo> resultList = parseCaseExtraInfoList2(abortFilePath);
                if (resultList != null && resultList.size() > 0) {
                    for (BaseRecordCaseExtraInfo info : resultList) {
                        info.caseFileDir = abortPath;
                        info.mDesc = "Abort-" + (isFilesDir ? "外置" : "内置");
                    }
                    extraInfoList.addAll(resultList);
                }
            }


            // 3.extra info   正在录制
            String recordingPath = manager.getTypeDir(isFilesDir, "recording") + File.separator;
            File recordingPathFile = new File(recordingPath);
            if (recordingPathFile.exists()) {
                List<BaseRecordCaseExtraInfo> resultList = parseCaseExtraInfoList2(recordingPathFile);
                if (resultList != null && resultList.size() > 0) {
                    for (BaseRecordCaseExtraInfo info : resultList) {
                        info.caseFileDir = recordingPath;
                        info.mDesc = "Recording-" + (isFilesDir ? "外置" : "内置");
                    }
                    extraInfoList.addAll(resultList);
                }
            }


            // 4.extra info  已上传的文件
            String uploadedPath = manager.getTypeDir(isFilesDir, "uploaded") + File.separator;
            File uploadedPathFile = new File(uploadedPath);
            if (uploadedPathFile.exists()) {
                List<BaseRecordCaseExtraInfo> resultList = parseCaseExtraInfoList2(uploadedPathFile);
                if (resultList != null && resultList.size() > 0) {
                    for (BaseRecordCaseExtraInfo info : resultList) {
                        info.caseFileDir = uploadedPath;
                        info.mDesc = "Uploaded-" + (isFilesDir ? "外置" : "内置");
                    }
                    extraInfoList.addAll(resultList);
                }
            }


            // 5.extra info  回放收藏引擎数据
            String playbackPath = manager.getTypeDir(isFilesDir, "playback");
            File playBackFilePath = new File(playbackPath);
            if (playBackFilePath.exists()) {
                List<BaseRecordCaseExtraInfo> resultList = parseCaseExtraInfoList2(playBackFilePath);
                if (resultList != null && resultList.size() > 0) {
                    for (BaseRecordCaseExtraInfo info : resultList) {
                        info.caseFileDir = playbackPath;
                        info.mDesc = "收藏-" + (isFilesDir ? "外置" : "内置");
                    }
                    extraInfoList.addAll(resultList);
                }
            }

            return extraInfoList;
        } catch (Exception e) {
            LogUtils.logWithThrowable(logTag, "getCaseExtraInfoList  error: \n" + e, e);
            return null;
        }

    }


    /**
     * 解析持久化到文件的 index
     */
    public static List<BaseRecordCaseExtraInfo> parseCaseExtraInfoList2(File file) {

        // A null, missing or non-.txt file gives an empty list. A .txt file gives a one-element
        // list when its chosen line parses to an info with a non-empty caseId, and null otherwise.
        // For a directory the children's results are merged, and an exception while listing or
        // recursing is logged, keeping items found before it. Example: a directory holding a.txt
        // with valid case c1, b.txt with no type-97 line and c.log returns [c1].
        List<BaseRecordCaseExtraInfo> infoList = new ArrayList<>();
        if (file != null && file.exists()) {
            if (file.isFile() && file.getName().endsWith(".txt")) {
                ArrayList<String> infoLineList = BaseRecordManager.readInfoListByType(file, BaseRecordCaseExtraInfo.CASE_EXTRA_INFO);
                if (ListUtils.isListNotEmpty(infoLineList)) {
                    try {
                        // Only the last type-97 line is parsed, so when a file holds several, the
                        // final one in the list wins.
                        BaseRecordCaseExtraInfo info = GsonProvider.sGson.fromJson(ListUtils.getLastElement(infoLineList), BaseRecordCaseExtraInfo.class);
                        if (info != null && !TextUtils.isEmpty(info.caseId)) {
                            infoList.add(info);
                            return infoList;
                        }
                    } catch (Exception e) {
                        LogUtils.logWithThrowable(logTag, "parseCaseExtraInfoList() called with: file = [" + file.getAbsolutePath() + "]", e);
                    }
                }
                return null;
            } else if (file.isDirectory()) {
                try {
                    // listFiles returns null when the directory cannot be read; the resulting
                    // exception is caught below and an empty list comes back.
                    for (File subFile : file.listFiles()) {
                        List<BaseRecordCaseExtraInfo> list = parseCaseExtraInfoList2(subFile);
                        if (ListUtils.isListNotEmpty(list)) {
                            infoList.addAll(list);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logWithThrowable(logTag, "parseCaseExtraInfoList() called with: file = ["
                            + file.getAbsolutePath() + "]", e);
                }
            }
        }

        return infoList;
    }

}
