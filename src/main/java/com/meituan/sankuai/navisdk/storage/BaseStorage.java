/*
 * Locates and moves the files of a recorded case across the type directories reported by the inner
 * record manager, such as abort, recorded, recording, uploaded and playback. Subclasses implement
 * init4, which getRecordManager calls lazily to obtain the ThreadSafeRecordManager that every
 * lookup and move goes through. The external flag lives in that inner manager, so setExternal
 * changes the root used by later calls that take no explicit flag. The moveTo methods derive a
 * destination by swapping the directory keyword in the absolute path and delegate the move to
 * moveToOtherSafe2.
 */
package com.meituan.sankuai.navisdk.storage;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.record.ThreadSafeRecordManager;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseStorage {
    public static final String TAG = BaseStorage.class.getSimpleName();

    protected Context context;

    protected ThreadSafeRecordManager recordManager;

    public abstract BaseStorage init4(Context context);


    public boolean isExternal() {
        return getRecordManager().getRecordManager().isExternal();
    }

    /**
     * Stores the flag in the inner record manager, not in this object, and returns this for
     * chaining.
     */
    public BaseStorage setExternal(boolean external) {
        getRecordManager().getRecordManager().setExternal(external);
        return this;
    }


    @Nullable
    public String findCaseFile(String caseId) {
        return resolveCaseFile(isExternal(), caseId);
    }

    public abstract String getStorageType();

    public abstract void release();

    /**
     * Searches for caseId/caseId.txt (for caseId 42, 42/42.txt) under the abort, recorded,
     * recording, uploaded and playback directories in that order and returns the first that
     * exists, so an aborted copy wins over a completed one. If none exists it still returns the
     * path under the record task directory, only logging an error, so the result may point at a
     * missing file.
     */
    @Nullable
    public String resolveCaseFile(boolean isExternal, String caseId) {

        String absPath;
        String separator = File.separator;
        String caseFileName = caseId + separator + caseId + ".txt";
        String abort = getRecordManager().getRecordManager().getTypeDir(isExternal, "abort") + separator + caseFileName;
        //录制异常中断的
        if (new File(abort).exists()) {
            return abort;
        }
        //录制完成的
        String recorded = getRecordManager().getRecordManager().getTypeDir(isExternal, "recorded") + separator + caseFileName;
        if (new File(recorded).exists()) {
            return recorded;
        }
        //正在录制的
        String recording = getRecordManager().getRecordManager().getTypeDir(isExternal, "recording") + separator + caseFileName;
        if (new File(recording).exists()) {
            return recording;
        }
        //上传完成的
        String uploaded = getRecordManager().getRecordManager().getTypeDir(isExternal, "uploaded") + separator + caseFileName;
        if (new File(uploaded).exists()) {
            return uploaded;
        }
        //在播放目录
        String playback = getRecordManager().getRecordManager().getTypeDir(isExternal, "playback") + separator + caseFileName;
        if (new File(playback).exists()) {
            return playback;
        }
        absPath = getRecordManager().getRecordManager().getRecordTaskDir(context, isExternal) + separator + caseFileName;
        //兜底绝对路径
        if (!new File(absPath).exists()) {
            LogUtils.logErrorToFile(TAG, "getCaseFileName() called with error 文件不存在: isExternal = [" + isExternal + "], recordDir = [" + null + "], caseId = [" + caseId + "]");
        }
        return absPath;


    }

    /**
     * Collects existing case directories named caseId, not the .txt file, under recorded,
     * recording, abort and uploaded; playback and export count only when isExternal is true. The
     * result is never null and is empty when nothing exists.
     */
    public List<File> listCaseFiles(boolean isExternal, String caseId) {
        List<File> files = new ArrayList<>();
        String separator = File.separator;
        File recorded = new File(getRecordManager().getRecordManager().getTypeDir(isExternal, "recorded") + separator + caseId);
        if (recorded.exists()) {
            files.add(recorded);
        }
        File recording = new File(getRecordManager().getRecordManager().getTypeDir(isExternal, "recording") + separator + caseId);
        if (recording.exists()) {
            files.add(recording);
        }
        File abort = new File(getRecordManager().getRecordManager().getTypeDir(isExternal, "abort") + separator + caseId);
        if (abort.exists()) {
            files.add(abort);
        }
        File uploaded = new File(getRecordManager().getRecordManager().getTypeDir(isExternal, "uploaded") + separator + caseId);
        if (uploaded.exists()) {
            files.add(uploaded);
        }
        File playback = new File(getRecordManager().getRecordManager().getTypeDir(isExternal, "playback") + separator + caseId);
        if (isExternal && playback.exists()) {
            files.add(playback);
        }
        File export = new File(getRecordManager().getExportDir() + separator + caseId);
        if (isExternal && export.exists()) {
            files.add(export);
        }
        return files;
    }

    /**
     * Calls the subclass's init4 with the stored context while recordManager is null; if init4
     * leaves the field unset, null is returned and chained calls throw NullPointerException.
     */
    public ThreadSafeRecordManager getRecordManager() {
        if (recordManager == null) {
            init4(context);
        }
        return recordManager;
    }


    public void moveToRecorded(String caseId) {
        moveToRecordedSafe2(isExternal(), caseId);

    }

    /**
     * Derives the destination by replacing recording, recorded or abort in the absolute path with
     * fail, so /x/abort/42 becomes /x/fail/42. The checks run in sequence, so when several
     * keywords appear the last match decides, and String.replace rewrites every occurrence in the
     * path. Null or missing files, and paths with none of these keywords, are left alone.
     */
    public void moveToFailSafe2(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        String sourcePath = file.getAbsolutePath();
        String destPath = null;
        if (sourcePath.indexOf("recording") != -1) {
            destPath = sourcePath.replace("recording", "fail");
        }
        if (sourcePath.indexOf("recorded") != -1) {
            destPath = sourcePath.replace("recorded", "fail");
        }
        if (sourcePath.indexOf("abort") != -1) {
            destPath = sourcePath.replace("abort", "fail");
        }
        if (destPath == null) {
            return;
        }
        LogUtils.logInfo(TAG, "moveToFailSafe() called with: sourcePath = [" + sourcePath + "], destPath = [" + destPath + "]");

        getRecordManager().moveToOtherSafe2(sourcePath, destPath);
    }


    /**
     * Renames every entry from listCaseFiles into recorded: recording, abort and uploaded paths
     * are rewritten, e.g. /x/uploaded/42 to /x/recorded/42. Entries already under recorded, and
     * playback or export entries without one of those keywords, get no destination and are
     * skipped. An empty caseId returns at once.
     */
    public void moveToRecordedSafe2(boolean isExternal, String caseId) {
        if (TextUtils.isEmpty(caseId)) {
            return;
        }
        List<File> files = listCaseFiles(isExternal, caseId);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file == null) {
                continue;
            }
            String sourcePath = file.getAbsolutePath();
            String destPath = null;
            if (sourcePath.indexOf("recording") != -1) {
                destPath = sourcePath.replace("recording", "recorded");
            }
            if (sourcePath.indexOf("abort") != -1) {
                destPath = sourcePath.replace("abort", "recorded");
            }
            if (sourcePath.indexOf("uploaded") != -1) {
                destPath = sourcePath.replace("uploaded", "recorded");
            }
            if (destPath == null) {
                continue;
            }
            LogUtils.logInfo(TAG, "moveToRecordedSafe() called with: sourcePath = [" + sourcePath + "], destPath = [" + destPath + "], isExternal = [" + isExternal + "], caseId = [" + caseId + "]");
            getRecordManager().moveToOtherSafe2(sourcePath, destPath);
        }
    }

    /**
     * Counterpart of moveToRecordedSafe2 that targets uploaded: recording, recorded and abort
     * paths are renamed, and entries already in uploaded are skipped. The abort check runs last,
     * so it decides when a path holds more than one keyword.
     */
    public void moveToUploadedSafe2(boolean isExternal, String caseId) {
        if (TextUtils.isEmpty(caseId)) {
            return;
        }
        List<File> files = listCaseFiles(isExternal, caseId);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file == null) {
                continue;
            }
            String sourcePath = file.getAbsolutePath();
            String destPath = null;
            if (sourcePath.indexOf("recording") != -1) {
                destPath = sourcePath.replace("recording", "uploaded");
            }
            if (sourcePath.indexOf("recorded") != -1) {
                destPath = sourcePath.replace("recorded", "uploaded");
            }

            if (sourcePath.indexOf("abort") != -1) {
                destPath = sourcePath.replace("abort", "uploaded");
            }
            if (destPath == null) {
                continue;
            }
            LogUtils.logInfo(TAG, "moveToUploadedSafe() called with: sourcePath = [" + sourcePath + "], destPath = [" + destPath + "], isExternal = [" + isExternal + "], caseId = [" + caseId + "]");
            getRecordManager().moveToOtherSafe2(sourcePath, destPath);
        }
    }
}
