/*
 * Manages the on-disk directories for positioning logs and inspects their contents.
 * initLoggerPaths creates a "pos" directory under FileUtil's inner file path with "cellular" and
 * "wifi" subdirectories and caches their paths in static fields. The two hasNeedUpload methods
 * fill packageName and those paths lazily, then search the matching directory for "pos_" files
 * tagged "_zip" whose embedded time falls in a window. Other helpers sum zip sizes, delete or
 * measure files, read the debuggable flag, and check a permission. The deprecated walker collects
 * zip paths and deletes empty logs dated on other days.
 */
package com.meituan.android.common.pos.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.uploadfile.utils.BabelUtil;
import com.meituan.uploadfile.utils.LocateLoganUtil;
import com.meituan.uploadfile.utils.LogS3;
import com.meituan.uploadfile.utils.MUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Description  Locate Pos Log Files  Manager Util
 */


public class LocatePosEngineUtil {

    /**
     * initLoggerPaths refuses to run while this is empty, so initPackageName (or a direct
     * assignment) must come first.
     */
    public static String packageName = "";
    /**
     * Both paths hold absolute paths ending in a separator once initLoggerPaths succeeds; an empty
     * value means not yet initialized, which triggers lazy setup in the hasNeedUpload methods.
     */
    private static String wifiLoggerPath = "";
    private static String cellularLoggerPath = "";
    public static final String ENC_LOG_NAME = "enc.log";
    public static final String TXT_SUFFIX = ".txt";


    /**
     * Returns the "pos" directory's absolute path with a trailing separator, or null when
     * packageName or the storage path is empty; an early return leaves the cached subdirectory
     * paths as they were.
     */
    public static String initLoggerPaths(Context context) {
        //1.判断packageName是否为空
        if (TextUtils.isEmpty(packageName)) {
            LocateLoganUtil.logWithTimestamp("createLoggerPosEnginePath::packageName is null");
            return null;
        }
        //2.获取后台的存储路径
        String storagePath = FileUtil.getInnerFilePath(context,"pos");
        if (TextUtils.isEmpty(storagePath)) {
            BabelUtil.reportLog(301, "getStorageDirectory return null", "");
            return null;
        }
        File mainLoggerDirectory = new File(storagePath);
        if (!mainLoggerDirectory.exists()) {
            // mkdir creates only one level, so the parent of storagePath must already exist.
            mainLoggerDirectory.mkdir();
        }

        //2.1创建cellular文件夹
        String cellularFilePath = storagePath + File.separator + "cellular" ;
        File cellularFile = new File(cellularFilePath);
        if(!cellularFile.exists()){
            cellularFile.mkdir();
        }
        cellularLoggerPath = cellularFile.getAbsolutePath() + File.separator;

        //2.2创建wifi文件夹
        String wifiFilePath = storagePath + File.separator + "wifi" ;
        File wifiFile = new File(wifiFilePath);
        if(!wifiFile.exists()){
            wifiFile.mkdir();
        }
        wifiLoggerPath = wifiFile.getAbsolutePath() + File.separator;

        //3.生成最终路径
        String posLoggerDirectoryPath = mainLoggerDirectory.getAbsolutePath() + File.separator;
        return posLoggerDirectoryPath;
    }

    /**
     * Returns true only when the path was an existing regular file at the time of the check; the
     * return value of delete() is not consulted. A directory, or a null path (where File's
     * constructor throws), gives false.
     */
    public static boolean deleteFile(String path){
        boolean deleteFlag = false;
        try {
            File file = new File(path);
            // path represents a file
            if(file.isFile() && file.exists()){
                file.delete();
                deleteFlag = true;
            }
        }catch (Exception e){

        }
        return deleteFlag;
    }

    /**
     * Adds up the lengths of regular files whose names contain "zip" anywhere, recursing into
     * subdirectories; a null file or a non-directory gives 0. Example: a.zip (100 bytes), b.txt
     * (50) and sub/c_zip (20) give 120.
     */
    public static long getZipFilesSize(File file) {
        if (null == file) return 0;
        if (!file.isDirectory()) {
            return 0;
        } else {
            long sizes = 0L;
            File[] files = file.listFiles();
            int count = files.length;
            for (int index = 0; index < count; ++index){
                File fileinfo = files[index];
                if (fileinfo.isFile()) {
                    if(!fileinfo.getName().contains("zip")){
                        continue;
                    }
                    sizes += fileinfo.length();
                } else if (fileinfo.isDirectory()) {
                    sizes += getZipFilesSize(fileinfo);
                }
            }
            return sizes;
        }
    }

    /**
     * An empty or missing path returns 0 before any traversal.
     */
    public static long getZipFilesSizeByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        return getZipFilesSize(file);
    }

    /**
     * 获取文件大小
     * @param path
     * @return
     */
    public static long getFileLength(String path){
        // File.length() already returns 0 for a missing file, so -1 appears only when building the
        // File throws, e.g. for a null path.
        long fileLength = -1L;
        try {
            File file = new File(path);
            fileLength = file.length();
        }catch (Exception e){

        }
        return fileLength;
    }

    /**
     * If initialization fails, cellularLoggerPath stays empty; new File("") does not exist, so the
     * search below returns false.
     */
    public static boolean hasNeedUploadCellularFile(Context appContext, long startTime, long endTime){
        //判断参数是否为空，如果为空，就需要初始化
        if (TextUtils.isEmpty(packageName)) {
            initPackageName(appContext);
        }
        // Both paths are rebuilt when either is empty, because initLoggerPaths sets them together.
        if (TextUtils.isEmpty(wifiLoggerPath) || TextUtils.isEmpty(cellularLoggerPath)) {
            initLoggerPaths(appContext);
        }
        LogS3.debug("pang -- LocatePosEngineUtil#hasNeedUploadCellularFile, mPackageName:" + packageName
                + ", mWifiLoggerPath:" + wifiLoggerPath
                + ", mTrafficLoggerPath:" + cellularLoggerPath);
        return hasNeedUploadFile(cellularLoggerPath, startTime, endTime);
    }

    /**
     * Recursive: returns true when this directory or any subdirectory holds a "_zip" pos file
     * inside the window. A missing path skips the scan, sends the summary report and returns
     * false.
     */
    private static boolean hasNeedUploadFile(String path, long startTime, long endTime) {
        ArrayList<String> list = new ArrayList<>();
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if(files!=null && files.length!=0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // A subdirectory is counted once if anything inside it matches.
                        if (hasNeedUploadFile(file.getAbsolutePath(), startTime, endTime)) {
                            list.add(file.getAbsolutePath());
                        }
                    } else {
                        String fileAbsolutePath = file.getAbsolutePath();
                        if (!fileAbsolutePath.contains("pos_")) {
                            continue;
                        }

                        // Cuts the path from its first "pos_", so the time field lies between the
                        // underscore in "pos_" and the next underscore; "pos_<time>_zip" yields
                        // "<time>".
                        String fileName = fileAbsolutePath.substring(fileAbsolutePath.indexOf("pos_"));
                        LogS3.debug("pang -- LocatePosEngineUtil#mFilter, fileName:" + fileName);
                        // Only names containing "_zip" are checked; other pos files are skipped
                        // without being logged as hits.
                        if (fileName.contains("_zip")) {
                            int startIndex = fileName.indexOf("_");
                            int endIndex = fileName.indexOf("_", startIndex + 1);

                            String fileTime = fileName.substring(startIndex + 1, endIndex);
                            long fileTimeStamp = MUtil.parseDateTime(fileTime);
                            // The window is inclusive at both ends, and startTime and endTime must
                            // use the same units as MUtil.parseDateTime's result.
                            if (fileTimeStamp >= startTime && fileTimeStamp <= endTime) {
                                list.add(fileName);
                                BabelUtil.reportLog(302, "LocatePosEngineUtil", "list add file, 命中的文件名fileName:" + fileName);
                                LogS3.debug("pang -- LocatePosEngineUtil#mFilter, 命中的文件名fileName:" + fileName);
                            }
                            LogS3.debug("pang -- LocatePosEngineUtil#mFilter, firstIndex:" + startIndex + ", secondIndex:"
                                    + endIndex + ", fileTime:" + fileTime + ", fileTimeStamp:" + fileTimeStamp);
                        }
                    }
                }
            }else{
                // An empty or unreadable directory returns false here, without the summary report
                // below.
                BabelUtil.reportLog(302, "LocatePosEngineUtil", "hasNeedUploadFile 文件夹是空的!");
                return false;
            }
        }
        BabelUtil.reportLog(302, "LocatePosEngineUtil", "hasNeedUploadFile :" + (list.size() > 0) + ", path:" + path + "  startTime：" + startTime + " endTime:" + endTime);
        LogS3.debug("pang -- LocatePosEngineUtil#hasNeedUploadFile, size:" + list.size() + ", path:" + path);
        return list.size() > 0;
    }

    /**
     * Same lazy setup as the cellular variant, then searches wifiLoggerPath.
     */
    public static boolean hasNeedUploadWifiFile(Context appContext, long startTime, long endTime){
        if (TextUtils.isEmpty(packageName)) {
            initPackageName(appContext);
        }
        if (TextUtils.isEmpty(wifiLoggerPath) || TextUtils.isEmpty(cellularLoggerPath)) {
            initLoggerPaths(appContext);
        }
        LogS3.debug("pang -- LocatePosEngineUtil#hasNeedUploadWifiFile, mPackageName:" + packageName
                + ", mWifiLoggerPath:" + wifiLoggerPath
                + ", mTrafficLoggerPath:" + cellularLoggerPath);
        return hasNeedUploadFile(wifiLoggerPath, startTime, endTime);
    }
    /**
     * 判断是否是debug开发者模式
     *
     * @param context
     * @return
     */
    public static boolean isDebuggable(Context context) {
        // Any exception, for example from a null context, leaves the result false.
        boolean baVal = false;
        try {
            ApplicationInfo app = context.getApplicationInfo();
            if ((app.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                baVal = true;
            }
        } catch (Exception e) {

        }
        return baVal;
    }



    /**
     * 判断是两天前的日志
     *
     * @param fileAbsolutePath
     * @return
     */
    private static boolean isBeforeTwoDays(String fileAbsolutePath) {
        // Compares only the day of month: the characters at indexes 6 and 7 of the time field,
        // minus today's date. The result is true when the difference is at least 2 in either
        // direction but under 26. Example: file day 03, today 28 gives -25, so true; file day 01,
        // today 28 gives -27, so false; days 04 and 05 give -1, so false. Month and year are
        // ignored.
        boolean flag = false;
        try {
            String fullName = fileAbsolutePath.substring(fileAbsolutePath.indexOf("pos_"));
            int startIndex = fullName.indexOf("_");
            int endIndex = fullName.indexOf("_", startIndex + 1);
            String date = fullName.substring(startIndex + 1, endIndex);
            String day = date.substring(6, 8);
            int intervalTimes = Integer.valueOf(day) - Calendar.getInstance().get(Calendar.DATE);

            boolean outsideTwoDays = (intervalTimes >= 2 || intervalTimes <= -2);
            if (intervalTimes < 26 && intervalTimes > -26) {
                flag = outsideTwoDays;
            }
        } catch (Exception e) {
            // A path without "pos_", a short field or non-numeric characters lands here, and the
            // method returns false.
            BabelUtil.reportLogIfEnabled(300, "exception isBeforeTwoDays:file:" + fileAbsolutePath, "");
        }
        return flag;
    }

    public static boolean isFileExists(String path) {
        File fileLoc = new File(path);
        return fileLoc.isFile() && fileLoc.exists();
    }

    /**
     * 判断是今日的日志
     *
     * @param absolutePath
     * @return
     */
    private static boolean isTodayLog(String absolutePath) {
        // True when the same two day-of-month characters equal today's day padded to two digits (7
        // becomes "07"); the month is ignored, so the same day number in any month matches.
        boolean flag = false;
        try {
            String fullName = absolutePath.substring(absolutePath.indexOf("pos_"));
            int startIndex = fullName.indexOf("_");
            int endIndex = fullName.indexOf("_", startIndex + 1);
            String date = fullName.substring(startIndex + 1, endIndex);
            String day = date.substring(6, 8);

            Calendar c = Calendar.getInstance();
            String today = c.get(Calendar.DATE) + "";
            if (c.get(Calendar.DATE) <= 9) {
                today = "0" + today;
            }
            flag = today.equalsIgnoreCase(day);
        } catch (Exception e) {
            BabelUtil.reportLogIfEnabled(300, "exception isTodayLog:file:" + absolutePath, "");
        }
        return flag;
    }


    // 判断log文件对应的mmap文件是否存在，如果这份mmap文件存在，则不能将与其对应的log文件删除
    private static boolean hasNoMmapFile(String filePath) {
        // Returns true unless a sibling file exists whose name is the path with ".log" (checked
        // first) or else ".txt" replaced by "_mmap"; for example, /d/pos_a.log is checked against
        // /d/pos_a_mmap. replace changes every occurrence. An empty path, or one with neither
        // suffix, gives true.
        boolean ret = true;

        try {
            if (!TextUtils.isEmpty(filePath) && filePath.contains(".log")) {
                String mmapPathName = filePath.replace(".log", "_mmap");
                File mmapFile = new File(mmapPathName);
                if (mmapFile.exists() && mmapFile.isFile()) {
                    ret =  false;
                }
            } else if (!TextUtils.isEmpty(filePath) && filePath.contains(TXT_SUFFIX)) {
                String mmapPathName = filePath.replace(TXT_SUFFIX, "_mmap");
                File mmapFile = new File(mmapPathName);
                if (mmapFile.exists() && mmapFile.isFile()) {
                    ret =  false;
                }
            }
        } catch (Exception e) {
            BabelUtil.reportLog(300, "iszerosiefile exception ", e.getLocalizedMessage());
        }

        return ret;
    }

    /**
     * 遍历文件夹，查找子文件夹下的压缩文件
     * 清理0字节文件
     * @param sPath
     * @return
     */
    @Deprecated
    public static String[] listZipFilesAndCleanZeroSize(String sPath, Context context) {
        // Returns "_zip" paths found in sPath and its subfolders, or null when sPath is missing or empty.
        // With no zip files, split yields a single empty string, not an empty array.
        File dir = new File(sPath);
        StringBuilder zipPaths = new StringBuilder();
        //判断文件是否存在
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if(files!=null && files.length!=0) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        BabelUtil.reportLog(300, "directory traversefile:sPath " + f.getAbsolutePath(), "");
                        // Subdirectory results are joined back in; empty strings from a
                        // subdirectory with no zips are skipped.
                        String[] subPaths = listZipFilesAndCleanZeroSize(f.getAbsolutePath(), context);
                        if (subPaths != null) {
                            for (String subPath : subPaths) {
                                if (!TextUtils.isEmpty(subPath)) {
                                    zipPaths.append(subPath);
                                    zipPaths.append(",");
                                }
                            }
                        }
                    } else {
                        String fileName = f.getAbsolutePath();
                        // Any path containing "_zip", including one where only a directory name
                        // contains it, counts as a zip and is never deleted.
                        if (fileName.contains("_zip")) {
                            zipPaths.append(fileName);
                            zipPaths.append(",");
                        } else {
                            //删除0字节日志
                            f.length();
                            // A zero-byte log dated today with no mmap sibling is only reported,
                            // not deleted.
                            if (f.length() == 0
                                    && isTodayLog(fileName)

                                    //判断mmap文件是否存在，如果存在，则本log暂存的文件不做删除和上报
                                    && hasNoMmapFile(fileName)) {
                                BabelUtil.reportLog(300, "size 0 file name " + f.getName(), "");
                            }
                            // A zero-byte log whose day is 2 to 25 days away from today and which
                            // has no mmap sibling is deleted, reported and counted through
                            // RaptorUtil.
                            if (f.length() == 0
                                    && isBeforeTwoDays(fileName)

                                    && hasNoMmapFile(fileName)) {
                                try {
                                    File deleteFile = new File(fileName);
                                    deleteFile.delete();
                                    BabelUtil.reportLog(300, "delete 0 size file: " + fileName, "");
                                    RaptorUtil.getInstance().reportZeroSizeLog();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                return  zipPaths.toString().split(",");
            }else{
                return null;
            }
        }else{
            System.out.println("文件不存在!");
            return null;
        }
    }



    public static boolean hasContinuousPermission(Context ctx) {
        // A null context gives false; otherwise only a checkPermission result above 0 for
        // "Locate.continuous" with the navi biz token counts as granted.
        if (ctx == null) {
            return false;
        }
        return Privacy.createPermissionGuard().checkPermission(
                ctx,
                "Locate.continuous",
                TokenHolder.getNaviBizToken()) > 0;
    }

    public static void initPackageName(Context appContext) {
        // A null context leaves any earlier packageName unchanged.
        if (appContext == null) {
            return;
        }
        packageName = appContext.getPackageName();
    }

    public static String getCellularLoggerPath() {
        return cellularLoggerPath;
    }

    public static String getWifiLoggerPath() {
        return wifiLoggerPath;
    }
}
