/*
 * Manages an on-device folder tree for recorded data and the text files stored in it. Paths are
 * built in layers: a root (the app's private file path, or an ExportedTask folder under a
 * downloads path when the boolean argument is true), then a task folder named by the subclass,
 * then a type folder such as recording, recorded, uploaded, abort or playback. writeRecord appends
 * pairs of header and JSON lines to files under recording, and readRecordsFromFile and
 * readInfoListByType parse that same layout back. Files move between type folders with
 * moveFileToType, are copied into the exported tree with deriveToExternal2, and are pruned by age
 * or by total size. init must run first, because path building reads the stored context field.
 */
package com.meituan.sankuai.navisdk.record;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.sankuai.navisdk.utils.FileSizeUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.RecordFileUtil;
import com.sankuai.andytools.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply the task folder name and the default file name; the external field decides
 * which root the instance methods use unless a caller passes its own flag.
 */
public abstract class BaseRecordManager {

    public static final String TAG = "BaseRecordManager";
    /**
     * Cached private root, filled by the first getRootPath call that has a context.
     */
    protected String rootPath;
    protected String packageName;
    /**
     * Passed as the boolean to getRecordTaskDir and getTypeDir by most methods: true resolves
     * under the ExportedTask root, false under the private root; changed by setExternal.
     */
    protected boolean       external    = false;
    /**
     * Application context stored by init; getTypeDir and the other path helpers read this field,
     * so they depend on init having run.
     */
    protected Context context;
    /**
     * Cached ExportedTask path; once it is non-empty, getExternalRootPath2 returns it without
     * checking the folders again.
     */
    protected String          exportedTaskPath;


    /**
     * 获取创建时间
     * @param file
     * @return
     */
    public static long getCreationTime2(File file) {
        // Returns -1 for null input and on read failure, so such files sort as oldest, and
        // deleteFilesBefore removes them for any non-negative cutoff.
        if (file == null) {
            return -1;
        }
        try {
            // Reading the creation time through NIO attributes needs API 26; older systems fall
            // back to the last-modified time, so ages there reflect the latest write.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Path path = file.toPath();
                BasicFileAttributes basicAttr = Files.readAttributes(path, BasicFileAttributes.class);
                return basicAttr.creationTime().toMillis();
            } else {
                return file.lastModified();
            }
        } catch (IOException e) {
            LogUtils.logWithThrowable(TAG, "getCreationTime() called with: file = [" + file + "]", e);
            return -1;
        }
    }


    /*     app私有目录切换    **/
    private String getRootPath(Context context) {
        // Returns the cached root once it is set; with a null context and nothing cached, it
        // returns the field unchanged and creates nothing.
        if (!TextUtils.isEmpty(rootPath)) {
            return rootPath;
        }
        if (context == null) {
            return rootPath;
        }
        // An empty subpath asks FileUtil for the base inner file path; the folder is created if
        // missing so later children can be built under it.
        rootPath = FileUtil.getInnerFilePath(context, "");
        File dir = new File(rootPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return rootPath;
    }


    /**
     * 从文件中读取列表
     */
    public static HashMap<Integer, ArrayList> readRecordsFromFile(HashMap<Integer, Class> classHashMap, File file) {
        InputStream        instream    = null;
        InputStreamReader  inputreader = null;
        BufferedReader     buffreader  = null;
        // Every key from classHashMap gets an empty list up front, so callers find a list for each
        // type even when the file is missing, is not a txt/json name, or has no records of that
        // type.
        HashMap<Integer, ArrayList> map = new HashMap<>();
        for (Integer key: classHashMap.keySet()) {
            map.put(key, new ArrayList());
        }

        if (!file.exists()) {
            return map;
        }
        if (file.isDirectory()) {
            return map;
        }
        // Only the name suffix is checked, without a dot, so a name such as "mytxt" also passes.
        if (!(file.getName().endsWith("txt") || file.getName().endsWith("json"))) {
            return map;
        }

        try {
            instream = new FileInputStream(file);
            inputreader = new InputStreamReader(instream, StandardCharsets.UTF_8);
            buffreader = new BufferedReader(inputreader);
            String line = "";
            // The current type carries over from the last header line, and every JSON line after
            // it is decoded with that type's class; for example, a header "1@tag" followed by
            // "{...}" adds one object to map[1], the layout writeRecord produces.
            int type = -1;
            //一次读入一行，直到读入null为文件结束
            while ((line = buffreader.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                // Any line not starting with '{' is a header: the text before the first '@', or
                // the whole line, is parsed as the type. An unparseable header sets the type to
                // -1, so its JSON lines are dropped unless -1 is a key.
                if (line.charAt(0) != '{') {
                    try {
                        if (line.contains("@")) {
                            type = Integer.parseInt(line.split("@")[0]);
                        } else {
                            type = Integer.parseInt(line);
                        }
                    } catch (NumberFormatException e2) {
                        type = -1;
                        LogUtils.logWithThrowable(TAG, e2.getMessage(), e2);
                    }
                } else {
                    // JSON lines whose current type has no class in the map are skipped.
                    if (null == classHashMap.get(type)) {
                        continue;
                    }
                    // Decode failures are logged per line and reading continues, so one bad record
                    // does not lose the rest of the file.
                    try {
                        map.get(type).add(
                                AppProxy.fromJson(line,
                                        classHashMap.get(type)));
                    } catch (Exception e1) {
                        // 捕获数据转换异常
                        LogUtils.logWithThrowable(TAG, e1.getMessage(), e1);
                    }
                }
            }
            instream.close();
        } catch (FileNotFoundException e) {
            LogUtils.logWithThrowable(TAG, "The File doesn't not exist.", e);
        } catch (IOException e) {
            LogUtils.logWithThrowable(TAG, e.getMessage(), e);

        } finally {
            // Close failures are only logged at verbose level; the map built so far is still
            // returned.
            try {
                if (instream != null) {
                    instream.close();
                }
                if (buffreader != null) {
                    buffreader.close();
                }
                if (inputreader != null) {
                    inputreader.close();
                }
            } catch (Exception e) {
                LogUtils.logVerbose(TAG, "readList  instream.close();  called with: Exception = [" + e.getMessage() + "]");
            }
        }
        return map;
    }

    /**
     * 从源头文件夹中读取 指定重组
     *
     * @param type
     * @return
     */
    public static ArrayList<String> readInfoListByType(
                              File file, int type) {
        // A missing file, a directory, or a name not ending in txt or json each give an empty
        // list.
        if (!file.exists()) {
            return new ArrayList<>();
        }
        ArrayList<String> recordList = new ArrayList<>();
        if (file.isDirectory()) {
            return recordList;
        }
        if (!(file.getName().endsWith("txt") || file.getName().endsWith("json"))) {
            return recordList;
        }

        InputStream        instream    = null;
        InputStreamReader  inputreader = null;
        BufferedReader     buffreader  = null;
        try {
            instream = new FileInputStream(file);
            inputreader = new InputStreamReader(instream, StandardCharsets.UTF_8);
            buffreader = new BufferedReader(inputreader);
            String line = "";
            // Unlike readRecordsFromFile, this returns raw text: for each header whose type equals
            // the requested one, the line right after it is read and added as it is, without
            // parsing.
            int recordType = -1;
            //一次读入一行，直到读入null为文件结束
            while ((line = buffreader.readLine()) != null) {
                // Lines starting with '{' are skipped here; the line after a matching header is
                // taken by the extra readLine below instead, so only the first line after each
                // matching header is collected.
                if (line.charAt(0) == '{') {
                    continue;
                } else {
                    if (line.contains("@")) {
                        recordType = Integer.parseInt(line.split("@")[0]);
                    } else {
                        recordType = Integer.parseInt(line);
                    }
                }
                if (recordType != type) {
                    continue;
                }
                recordList.add(buffreader.readLine());
            }
            instream.close();
        } catch (FileNotFoundException e) {
            LogUtils.logWithThrowable(TAG, "The File doesn't not exist.", e);
        } catch (IOException e) {
            LogUtils.logWithThrowable(TAG, e.getMessage(), e);

        } catch (Exception e) {
            LogUtils.logWithThrowable(TAG, e.getMessage(), e);
        } finally {
            try {
                if (instream != null) {
                    instream.close();
                }
                if (buffreader != null) {
                    buffreader.close();
                }
                if (inputreader != null) {
                    inputreader.close();
                }
            } catch (Exception e) {
                LogUtils.logVerbose(TAG, "readList  instream.close();  called with: Exception = [" + e.getMessage() + "]");
            }
        }
        return recordList;
    }


    /**
     * 清除缓存
     *
     * @param isExternal 是否是外置
     * @param typeName   是录制文件夹（测试用）
     */
    public boolean hasFiles(boolean isExternal, String typeName) {
        // Deletes every entry listed in the chosen type folder through RecordFileUtil.deleteAll
        // and returns that call's result; the clearing methods below rely on this.
        File[] files = listFiles2(isExternal, typeName);
        return RecordFileUtil.deleteAll(files);
    }


    /**
     * 夹层逻辑遍历，3层结构3部分：（宿主文件夹、业务名文件夹、类型（如录制，上报等））
     *
     * @param expiredDate
     */
    public boolean deleteFilesBefore(long expiredDate) {
        // A negative cutoff clears all five type folders outright; the && chain stops at the first
        // folder whose clearing returns false, leaving the later folders as they are.
        if (expiredDate < 0) {
            return hasFiles(external, "recording")
                    && hasFiles(external, "recorded")
                    && hasFiles(external, "uploaded")
                    && hasFiles(external, "abort")
                    && hasFiles(external, "playback");
        }
        // zip_upload and zip_download are not among the folders pruned here.
        String[] dirs = new String[]{
                "recording",
                "recorded",
                "uploaded",
                "abort",
                "playback"
        };

        boolean isDeleteSuccess = true;
        for (String dir : dirs) {
            // Only top-level entries of each folder are aged, and each older one is removed with
            // its whole subtree.
            File[] files = listFiles2(isExternal(), dir);
            if (ListUtils.isArrayEmpty(files)) {
                continue;
            }
            for (File file : files) {
                // The test is a strict less-than, so an entry created exactly at the cutoff is
                // kept.
                if (getCreationTime2(file) < expiredDate) {
                    boolean isClear = RecordFileUtil.deleteRecursively(file);
                    // The flag stays false once any deletion fails, but the loop keeps deleting
                    // the remaining old entries.
                    if (isClear && isDeleteSuccess) {
                        isDeleteSuccess = true;
                    } else {
                        isDeleteSuccess = false;
                    }
                }
            }
        }
        return isDeleteSuccess;
    }


    /**
     * 根据文件夹大小清除内存
     *
     * @return
     */
    public double clearOldFilesBySize() {
        // The size is measured at the task folder, which holds all the type folders; below 1024
        // nothing is removed and 0 is returned.
        String recordTaskDir = getRecordTaskDir(context,external);
        double directorySize = FileSizeUtil.getFileSize(recordTaskDir, 3);
        if (directorySize < 1024) {
            return 0;
        }
        //清除回放目录
        hasFiles(external, "playback");
        //清除后再次计算大小
        directorySize = FileSizeUtil.getFileSize(getRecordTaskDir(context,external), 3);
        // Playback is emptied first and the size measured again; if that alone brings the total
        // under 1024, no recordings are touched.
        if (directorySize < 1024) {
            return 0;
        }
        LogUtils.logInfo(TAG, "clearOldFileBySize() ");
        List<File> sortFiles = new ArrayList<>();

        // Candidates from recorded, abort, recording and uploaded are pooled into one list, so age
        // decides the order rather than folder; playback is left out because it was already
        // emptied.
        File[] sourceFiles = listFiles2(isExternal(), "recorded");
        File[] abortFiles = listFiles2(isExternal(), "abort");
        File[] recordingFiles = listFiles2(isExternal(), "recording");
        File[] uploadedFiles = listFiles2(isExternal(), "uploaded");

        if (sourceFiles != null && sourceFiles.length > 0) {
            sortFiles.addAll(Arrays.asList(sourceFiles));
        }
        if (abortFiles != null && abortFiles.length > 0) {
            sortFiles.addAll(Arrays.asList(abortFiles));
        }
        if (recordingFiles != null && recordingFiles.length > 0) {
            sortFiles.addAll(Arrays.asList(recordingFiles));
        }
        if (uploadedFiles != null && uploadedFiles.length > 0) {
            sortFiles.addAll(Arrays.asList(uploadedFiles));
        }

        // Sorts ascending by creation time so the oldest come first; entries whose time cannot be
        // read get -1 and sort to the front.
        Collections.sort(sortFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                long o1time = getCreationTime2(o1);
                long o2time = getCreationTime2(o2);
                if (o1time == o2time) {
                    return 0;
                } else {
                    return o1time > o2time ? 1 : -1;
                }
            }
        });

        double clearSize = 0;
        for (File file : sortFiles) {
            // The stop test runs before each deletion, so the last removal can overshoot: with
            // directorySize 2000 and oldest sizes 300, 500, 400 and 600, the sum goes 300, 800,
            // 1200, and the check 1200 >= 1000 stops before the 600.
            if (clearSize >= directorySize / 2) {
                break;
            }
            double fileSize = FileSizeUtil.getFileSize(file.getAbsolutePath(),3);
            // The size is added before deletion and whether or not deletion succeeds, so the
            // returned amount is what was attempted.
            clearSize += fileSize;
            boolean delete = RecordFileUtil.deleteRecursively(file); //删除目录及下面所有文件及子目录
            LogUtils.logVerbose(TAG, "clearOldFileBySize()  delete fileSize = [" + fileSize + "]" + " result == " + delete);
        }
        LogUtils.logVerbose(TAG, "clearOldFileBySize()   releasedSize = [" + clearSize + "]");
        return clearSize;
    }


    /**
     * 创建录制文件夹
     * @param context
     * @return
     */
    public boolean createRecordDirs(Context context) {
        //构建父节点文件夹
        String currentRecordDir = getRecordTaskDir(context, external);
        // The task folder is made first so the type folders have a parent.
        RecordFileUtil.createDir(new File(currentRecordDir));

        File recordingFile = new File(getTypeDir(external, "recording"));
        File recordedFile = new File(getTypeDir(external, "recorded"));
        File uploadedFile = new File(getTypeDir(external, "uploaded"));
        File abortFile = new File(getTypeDir(external, "abort"));
        File playbackFile = new File(getTypeDir(external, "playback"));
        File uploadZipFile = new File(getTypeDir(external, "zip_upload"));
        File downloadZipFile = new File(getTypeDir(external, "zip_download"));
        // All seven creations run before the results are combined, so one failure does not stop
        // the others; the method returns true only if every call reports success.
        boolean res_1 = RecordFileUtil.createDir(recordingFile);
        boolean res_2 = RecordFileUtil.createDir(recordedFile);
        boolean res_3 = RecordFileUtil.createDir(uploadedFile);
        boolean res_4 = RecordFileUtil.createDir(abortFile);
        boolean res_5 = RecordFileUtil.createDir(playbackFile);
        boolean res_6 = RecordFileUtil.createDir(uploadZipFile);
        boolean res_7 = RecordFileUtil.createDir(downloadZipFile);
        LogUtils.logInfo(TAG, "⚠createRecordDir() called with: " +
                " recordingDirExist ==" + res_1 +
                "   recordedDirExist == " + res_2 +
                " uploadedDirExist == " + res_3 +
                " playbackDirExist == " + res_5 +
                " abortDirExist == " + res_4 +
                " zipUploadDirExist == " + res_6 +
                " zipDownloadDirExist == " + res_7
        );
        return res_1 && res_2 && res_3 && res_4 && res_5 && res_6 && res_7;
    }

    /**
     * @param sourceFile 源文件
     * @param destFile   目标目录
     */
    public boolean deriveToExternal2(File sourceFile, File destFile) {
        // A null or missing source returns false without touching any destination.
        if (sourceFile == null || !sourceFile.exists()) {
            return false;
        }
        try {
            //默认到户当前业务的根目录
            if (destFile == null) {
                // With no destination given, the target folder is chosen from keywords in the
                // source's absolute path and always lies in the ExportedTask tree; the source
                // keeps its name there.
                String dirPath = getDirForFileName(sourceFile.getAbsolutePath());
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String dest11 = dirPath + sourceFile.getName();
                // If the chosen target is the source itself (compared ignoring case), nothing is
                // copied and false is returned, so a file already in the exported tree is not
                // copied onto itself.
                if (dest11.equalsIgnoreCase(sourceFile.getAbsolutePath())) {
                    return false;
                }
                destFile = new File(dest11);
                LogUtils.logInfo(TAG, "deriveToExternal() called with: source = [" + sourceFile.getAbsolutePath() + "], dest = [" + destFile.getAbsolutePath() + "]");
            }
            // Folders are mirrored recursively. Each child gets an explicit destination, so the
            // keyword mapping applies only to the top-level call, and true is returned once the
            // walk ends without checking the children's results.
            if (sourceFile.isDirectory()) {
                //创建相同目录
                destFile.mkdirs();
                File[] files = sourceFile.listFiles();
                for (File file : files) {
                    deriveToExternal2(file, new File(destFile.getAbsolutePath() + File.separator + file.getName()));
                }
            } else {
                RecordFileUtil.copyFile2(sourceFile, destFile);
            }
            return true;
        } catch (Exception e) {
            // Any exception during the walk or the copy is logged and gives false.
            LogUtils.logWithThrowable(TAG, "deriveToExternal() called with: source = [" + sourceFile + "], dest = [" + destFile + "]", e);
        }
        return false;
    }

    /**
     * 确保 文件名，得到 正确的文件目录
     *
     * @param fileName
     * @return
     */
    public String getDirForFileName(String fileName) {
        // An empty name maps to the exported task folder without a trailing separator; every other
        // branch ends with one, ready for a file name to be appended.
        if (TextUtils.isEmpty(fileName)) {
            return getRecordTaskDir(context,true);
        }
        // Keywords are tested in a fixed order and the first hit wins, so a path containing both
        // "recorded" and "playback" maps to recorded. Every branch uses the ExportedTask root,
        // whatever the external flag holds.
        if (fileName.contains("recorded")) {
            return getTypeDir(true, "recorded") + File.separator;
        }
        if (fileName.contains("recording")) {
            return getRecordTaskDir(context,true) + File.separator + "recording" + File.separator;
        }
        if (fileName.contains("abort")) {
            return getRecordTaskDir(context,true) + File.separator + "abort" + File.separator;
        }
        if (fileName.contains("uploaded")) {
            return getRecordTaskDir(context,true) + File.separator + "uploaded" + File.separator;
        }
        if (fileName.contains("playback")) {
            return getRecordTaskDir(context,true) + File.separator + "playback" + File.separator;
        }
        // A path with no keyword falls back to the exported task folder itself.
        return getRecordRootDir();
    }

    /**
     * 根目录
     * @return
     * @param context
     */
    public String getExternalRootPath2(Context context) {
        // The path is cached after the first success, so later changes to
        // RecordConstants.CURRENT_DIR do not affect this instance.
        if (!TextUtils.isEmpty(exportedTaskPath)) {
            return exportedTaskPath;
        }
        try {
            // RecordConstants.CURRENT_DIR is shared static state; when it is empty it is set from
            // the app's downloads file path, and every other user of the constant then sees that
            // value.
            if (TextUtils.isEmpty(RecordConstants.CURRENT_DIR)) {
                String downloadDir = FileUtil.getInnerFilePath(context, Environment.DIRECTORY_DOWNLOADS);
                if (!TextUtils.isEmpty(downloadDir)) {
                    RecordConstants.CURRENT_DIR = downloadDir;
                }
            }
            File file = new File(RecordConstants.CURRENT_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            exportedTaskPath = RecordConstants.CURRENT_DIR + File.separator + "ExportedTask";
            File newFile = new File(RecordConstants.CURRENT_DIR + File.separator + "ExportedTask");
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
        } catch (Exception e) {
            // On failure this call returns an empty string instead of a path.
            LogUtils.logWithThrowable(TAG, "getExternalRootPath() called failed: " + e.getMessage(), e);
            return "";
        }
        return exportedTaskPath;
    }

    /**
     * 获取录制文件
     *
     * @return
     */
    public File[] listFiles2(boolean isInternal, String dirName) {
        // Returns null when the folder cannot be listed or on any exception; deleteFilesBefore and
        // clearOldFilesBySize check for null before iterating.
        try {
            File file = new File(getTypeDir(isInternal, dirName));
            return file.listFiles();
        } catch (Exception e) {
            LogUtils.logWithThrowable(TAG, "getPlayBackFileList() called failed", e);
        }
        return null;
    }

    /**
     * 得到业务名文件夹
     *
     * @return
     */
    public String getRecordTaskDir(Context context, boolean isInternal) {
        String rootPath = "";
        // True selects the ExportedTask root from getExternalRootPath2 and false the private root
        // from getRootPath; most callers pass the external field here.
        if (isInternal) {
            rootPath = getExternalRootPath2(context);
        } else {
            rootPath = getRootPath(context);
        }

        String subDirName = getTaskDirName();
        // A subclass that returns an empty task name falls back to "RecordTask".
        if (TextUtils.isEmpty(subDirName)) {
            subDirName = "RecordTask";
        }
        String path = rootPath + File.separator + subDirName;
        File dir = new File(path);
        // Each call creates the task folder if it is missing, so every path lookup that passes
        // through here also ensures that folder exists.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 得到类型目录
     * @param isInternal
     * @param dirName
     * @return
     */
    public String getTypeDir(boolean isInternal, String dirName) {
        // Each known type name adds one folder level, and any other name returns the task folder
        // itself. Only the task folder is created here, not the type folder, and the context used
        // is the field set by init.
        switch (dirName) {
            case "recording":
                return getRecordTaskDir(context,isInternal) + File.separator + "recording";
            case "recorded":
                return getRecordTaskDir(context,isInternal) + File.separator + "recorded";
            case "abort":
                return getRecordTaskDir(context,isInternal) + File.separator + "abort";
            case "playback":
                return getRecordTaskDir(context,isInternal) + File.separator + "playback";
            case "uploaded":
                return getRecordTaskDir(context,isInternal) + File.separator + "uploaded";
            case "fail":
                return getRecordTaskDir(context,isInternal) + File.separator + "fail";
            case "zip_upload":
                return getRecordTaskDir(context,isInternal) + File.separator + "zip_upload";
            case "zip_download":
                return getRecordTaskDir(context,isInternal) + File.separator + "zip_download";
            default:
                return getRecordTaskDir(context,isInternal);
        }
    }

    /**
     * 初始化，创建目录
     *
     * @param context
     */
    public void init(Context context) {
        // A null context leaves the manager uninitialised; the application context is kept so the
        // stored field does not hold a short-lived component's context.
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        packageName = this.context.getPackageName();
        // Folders are created under whichever root the external field selects at this moment;
        // setExternal repeats this after switching.
        createRecordDirs(context);
    }

    /**
     * 将文件移动进对应的类型做好
     *
     * @param sourceFile
     * @param type
     * @return
     */
    public String moveFileToType(File sourceFile, int type) {
        // A null or missing source returns an empty string instead of a path.
        if (sourceFile == null || !sourceFile.exists()) {
            return "";
        }
        String destDir;
        // Type codes 0 to 4 map to recording, recorded, uploaded, abort and playback; any other
        // code moves the source into the task folder itself.
        switch (type) {
            case 0:
                destDir = getTypeDir(external, "recording");
                break;
            case 1:
                destDir = getTypeDir(external, "recorded");
                break;
            case 2:
                destDir = getTypeDir(external, "uploaded");
                break;
            case 3:
                destDir = getTypeDir(external, "abort");
                break;
            case 4:
                destDir = getTypeDir(external, "playback");
                break;
            default:
                destDir = getRecordTaskDir(context,external);
                break;

        }

        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The source keeps its name inside the destination folder.
        String destPath = destDir + File.separator + sourceFile.getName();
        File destFile = new File(destPath);
        if (sourceFile.isDirectory()) {
            return RecordFileUtil.moveToOther(sourceFile, destFile);
        } else {
            //先尝试移动,失败再拷贝
            boolean res = sourceFile.renameTo(destFile);
            if (!res) {
                return RecordFileUtil.moveToOther(sourceFile, destFile);
            }
            return destPath;
        }

    }




    /**
     * 业务层 数据类编码成 json，执行存储，（每个业务根据 业务需求可以直接调用）
     *
     * @param fileName   文件名
     * @param event      json 事件
     * @param recordType 录制类型key
     * @param recordTag  标签
     */
    public void writeRecord(String fileName, String event, int recordType, String recordTag) {
        // The header is the type and tag joined by '@'. Readers keep only the part before the
        // first '@', so a null tag becomes the text "null" and is ignored when reading.
        String currentTime = recordType + "@" + recordTag;
        LogUtils.logInfo(TAG, "real record: fileName == " + fileName +
                "  @RecordType  ==  " + currentTime +
                " info ==   " + event);

        // The call is logged before this check, but an empty event writes nothing.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        Writer fileWriter = null;

        // An empty name falls back to the subclass default file name.
        if (TextUtils.isEmpty(fileName)) {
            fileName = getDefaultFileName();
        }

        // Records always go into the recording folder of the current root; fileName may carry
        // subfolders, which the parent check below creates.
        String dir = getTypeDir(external, "recording") + File.separator;

        File file = new File(dir + fileName);

        try {
            if (!file.exists()) {
                File dir1 = new File(dir);
                if (!dir1.exists()) {
                    dir1.mkdirs();
                }
                File dir2 = new File(file.getParent());
                if (!dir2.exists()) {
                    dir2.mkdirs();
                }
                file.createNewFile();
            }
            // 第2个参数意义是说是否以append方式添加内容
            fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
            // Append mode keeps earlier records. Each call adds one header line and one event
            // line, each ending in CRLF, which BufferedReader.readLine splits back into separate
            // lines.
            fileWriter.write(currentTime + "\r\n" + event + "\r\n");
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            LogUtils.logWithThrowable(TAG, "record() called with: fileName = [" + fileName + "]," +
                    " info = [" + event + "]," +
                    " jsonTitle = [" + currentTime + "]", e);
        } finally {
            // The writer may already be closed by the try block; closing it here covers the path
            // where an exception skipped that close.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    LogUtils.logVerbose(TAG, "fileWriter.close();  called with: Exception = [" + e.getMessage() + "]");
                }
            }
        }
    }

    /**
     * 设置路径
     * @param external
     */
    public void setExternal(boolean external) {
        // Switching roots at once recreates the full folder set under the new root, using the
        // stored context.
        this.external = external;
        createRecordDirs(context);
    }

    /**
     * 业务名文件夹
     * @return
     */
    public abstract String getTaskDirName();

    /**
     * 获取当前录制文件夹
     * @return
     */
    public String getRecordRootDir() {
        // Always resolves in the exported tree, whatever the external flag holds, and ends with a
        // separator.
        return getRecordTaskDir(context,true) + File.separator;
    }

    /**
     * 得到当前录制目录
     * @param context
     * @return
     */
    public String getCurrentRecordDir(Context context) {
        // Follows the external flag, unlike getRecordRootDir.
        return getRecordTaskDir(context,external);
    }

    /**
     * 得到子业务名
     * @return
     */
    public abstract String getSubDirName();

    /**
     * 录制文件名
     * @return
     */
    public abstract String getDefaultFileName();

    /**
     * 存储选择
     * true 外部  false 内部
     * @return
     */
    public boolean isExternal() {
        return external;
    }

    /**
     * 具体写的路径
     * @param filePath
     * @param info
     * @param type
     */
    public void writeSimpleRecord(String filePath, String info, int type){
        // Passes a null tag, so the header written is the type followed by "@null".
        writeRecord(filePath,info,type,null);
    }



}
