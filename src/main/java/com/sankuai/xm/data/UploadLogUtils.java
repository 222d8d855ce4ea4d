/*
 * Gathers the SDK's log files whose names fall inside a time range, merges them into one text file
 * in the log directory, zips that file and hands the zip to the file uploader. Encrypted logs are
 * decrypted record by record as they are merged. In external-upload mode all of this is skipped
 * and an app-and-user identifier goes to MLog instead. buildLogZip drives copyLogsInRange, which
 * picks files through filterFilesInRange and timestampsInRange and appends each one through
 * copyLogFile. Every step shares the two fixed names logs.txt and logs.zip under MLog.getLogDir(),
 * so each build replaces the last one's output.
 */
package com.sankuai.xm.data;

import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.file.FileAgent;
import com.sankuai.xm.log.LogFileCipher;
import com.sankuai.xm.log.MLog;
import com.sankuai.xm.login.AccountManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class UploadLogUtils {

    private static final String LOG_ZIP_NAME = "logs.zip";
    private static final String LOG_TXT_NAME = "logs.txt";

    /**
     * Returns one of three things: the zip path after starting an upload, the appId_uid identifier
     * in external mode (not a file path), or "" when no zip was built or an exception was caught.
     * errorCode is only forwarded to the uploader.
     */
    public static String uploadLogs(List<String> customKeywords, long startTime, long endTime, int errorCode) {
        String filePath;
        try {
            if (MLog.isExternalUpload()) {
                // The identifier joins the two account values with an underscore, so appId 7 and
                // uid 42 give "7_42".
                filePath = AccountManager.getInstance().getAppId() + "_" + AccountManager.getInstance().getUid();
                MLog.uploadExternal(filePath);
                return filePath;
            }
            filePath = buildLogZip(customKeywords, startTime, endTime);
            // An empty path means the range held no usable logs, so no upload is started at all.
            if (!TextUtils.isEmpty(filePath)) {
                FileAgent.getInstance().getLogUploader().uploadLog(filePath, LOG_ZIP_NAME, errorCode);
            }
            return filePath;
        } catch (Exception e) {
            MLog.e(UploadLogUtils.class, "uploadLog::" + e.getMessage());
        }
        return "";
    }

    public static String buildLogZip(List<String> customKeywords, long startTime, long endTime) {
        String filePath = MLog.getLogDir();
        try {
            // copyLogsInRange returns without touching logs.txt when no file matches, so this
            // earlier delete is what keeps a stale logs.txt from passing the size check below.
            FileUtils.delete(new File(joinPath(filePath, LOG_TXT_NAME)));
            copyLogsInRange(new File(filePath), LOG_TXT_NAME, customKeywords, startTime, endTime);
            File logFile = new File(joinPath(filePath, LOG_TXT_NAME));
            if (logFile.exists() && logFile.length() > 0L) {
                // The old zip is removed first so that the existence and size check after zipping
                // reflects this zip rather than a leftover one.
                FileUtils.delete(new File(joinPath(filePath, LOG_ZIP_NAME)));
                FileUtils.zip(joinPath(filePath, LOG_ZIP_NAME), new String[]{joinPath(filePath, LOG_TXT_NAME)});
                File zipFile = new File(joinPath(filePath, LOG_ZIP_NAME));
                if (zipFile.exists() && zipFile.length() > 0L) {
                    return joinPath(filePath, LOG_ZIP_NAME);
                }
                MLog.e("LogUtils", "uploadLog !zipFile.exists() || zipFile.length() <= 0");
                return "";
            }
            MLog.e("LogUtils", "uploadLog !logFile.exists() || logFile.length() <= 0");
            return "";
        } catch (Exception e) {
            MLog.e(UploadLogUtils.class, "uploadLog::" + e.getMessage());
        }
        return "";
    }

    public static void deleteLogFiles() {
        String dirPath = MLog.getLogDir();
        try {
            FileUtils.delete(new File(joinPath(dirPath, LOG_TXT_NAME)));
            FileUtils.delete(new File(joinPath(dirPath, LOG_ZIP_NAME)));
        } catch (Exception e) {
            MLog.e(UploadLogUtils.class, "uploadLog::" + e.getMessage());
        }
    }

    private static String joinPath(String folder, String fileName) {
        // A separator is added only when missing, so both "/a/logs" and "/a/logs/" joined with
        // "logs.txt" give "/a/logs/logs.txt".
        return (!folder.endsWith(File.separator) ? folder + File.separator : folder) + fileName;
    }

    private static void copyLogsInRange(File directory, String targetFileName, List<String> customKeywords, long startTime, long endTime) {
        if (directory == null || !directory.exists()) return;
        File[] files = directory.listFiles();
        if (files == null || files.length <= 0) return;

        // A reversed range is swapped rather than rejected, so start 200 and end 100 are treated
        // as 100 to 200.
        if (startTime > endTime) {
            long tmp = startTime;
            startTime = endTime;
            endTime = tmp;
        }
        List<File> filtered = filterFilesInRange(files, startTime, endTime);
        if (filtered.isEmpty()) return;

        File targetFile = new File(directory, targetFileName);
        // Both copy methods open the target in append mode, so it must be emptied once here before
        // the loop adds the files one after another.
        FileUtils.delete(targetFile);
        // filtered is in ascending timestamp order, so the merged text runs from the oldest chosen
        // file to the newest.
        for (int i = 0; i < filtered.size(); i++) {
            copyLogFile(filtered.get(i), targetFile);
        }
    }

    private static void copyLogFile(File srcFile, File dstFile) {
        if (MLog.isEncrypted()) {
            copyDecryptedFile(srcFile, dstFile);
        } else {
            copyPlainFile(srcFile, dstFile);
        }
    }

    private static void copyPlainFile(File srcFile, File dstFile) {
        FileInputStream input = null;
        FileOutputStream output = null;
        FileChannel channel = null;
        FileChannel outChannel = null;
        try {
            input = new FileInputStream(srcFile);
            // The true flag appends, letting each source file land after the previous one in the
            // shared target.
            output = new FileOutputStream(dstFile, true);
            channel = input.getChannel();
            outChannel = output.getChannel();
            // The whole source, from position 0 to its size, is sent to the end of the target.
            channel.transferTo(0, channel.size(), outChannel);
        } catch (FileNotFoundException e2) {
            MLog.e(UploadLogUtils.class, "copyToFile::" + e2.getMessage());
        } catch (Exception e2) {
            MLog.e(UploadLogUtils.class, "copyToFile::" + e2.getMessage());
        } finally {
            try {
                if (channel != null) channel.close();
                if (outChannel != null) outChannel.close();
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) {
                MLog.e(UploadLogUtils.class, "copyToFile::" + e.getMessage());
            }
        }
    }

    // Encrypted log layout: one header byte, then records of (length, payload) separated by a magic marker.
    private static void copyDecryptedFile(File srcFile, File dstFile) {
        FileInputStream input = null;
        FileOutputStream output = null;
        FileChannel channel = null;
        FileChannel outChannel = null;
        try {
            input = new FileInputStream(srcFile);
            output = new FileOutputStream(dstFile, true);
            channel = input.getChannel();
            outChannel = output.getChannel();

            LogFileCipher cipher = LogFileCipher.getInstance();
            ByteBuffer headerBuffer = ByteBuffer.allocate(1);
            if (channel.read(headerBuffer) > 0) {
                headerBuffer.flip();
                byte[] bytes = new byte[headerBuffer.remaining()];
                headerBuffer.get(bytes);
                // A first byte of "1" sets compressFlag, which is passed to decrypt. Any other
                // byte lets decryption go ahead only when a device id is available.
                boolean compressFlag = new String(bytes).equalsIgnoreCase("1");
                if (compressFlag || !TextUtils.isEmpty(LogFileCipher.getDeviceId())) {
                    ByteBuffer lenBuffer = ByteBuffer.allocate(LogFileCipher.getHeaderLength());
                    // Each pass reads one length prefix of getHeaderLength bytes. The loop ends
                    // once no more bytes can be read after the last marker.
                    while (channel.read(lenBuffer) > 0) {
                        int len = LogFileCipher.bufferToInt(lenBuffer);
                        // The length buffer is cleared so the same buffer can take the next
                        // record's prefix.
                        lenBuffer.clear();
                        // The bounds check keeps a corrupt length from driving a huge or negative
                        // allocation. The record is reported as an error and the marker search
                        // below still resyncs the channel.
                        if (len > 0 && len <= LogFileCipher.getMaxFileSize()) {
                            ByteBuffer dataBuffer = ByteBuffer.allocate(len);
                            if (channel.read(dataBuffer) > 0) {
                                String logStr = LogFileCipher.bufferToString(dataBuffer);
                                dataBuffer.clear();
                                if (TextUtils.isEmpty(logStr)) {
                                    // An empty payload is skipped, and the channel still resyncs
                                    // at the next marker before the next length is read.
                                    seekMagicHeader(channel);
                                    continue;
                                }
                                String plainLog = cipher.decrypt(logStr, compressFlag);
                                if (!TextUtils.isEmpty(plainLog)) {
                                    outChannel.write(ByteBuffer.wrap(plainLog.getBytes()));
                                } else {
                                    // Failures are written into the merged text itself, so a
                                    // reader sees where a record broke while later records are
                                    // still decoded.
                                    outChannel.write(ByteBuffer.wrap(new String("copyToFile::log file parse data error \n").getBytes()));
                                }
                            }
                        } else {
                            outChannel.write(ByteBuffer.wrap(new String("copyToFile::log file parse data length error \n").getBytes()));
                        }
                        // This skips any remaining bytes up to and past the next marker, so the
                        // next length prefix is read at a record boundary.
                        seekMagicHeader(channel);
                    }
                } else {
                    outChannel.write(ByteBuffer.wrap(new String("copyToFile::log file can not get device id key \n").getBytes()));
                }
            } else {
                // An empty source file ends up here, because its first read returns no bytes.
                outChannel.write(ByteBuffer.wrap(new String("copyToFile::log file read header error \n").getBytes()));
            }
        } catch (FileNotFoundException e2) {
            MLog.e(UploadLogUtils.class, "copyToFile::" + e2.getMessage());
        } catch (Exception e2) {
            MLog.e(UploadLogUtils.class, "copyToFile::" + e2.getMessage());
        } finally {
            try {
                if (channel != null) channel.close();
                if (outChannel != null) outChannel.close();
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) {
                MLog.e(UploadLogUtils.class, "copyToFile::" + e.getMessage());
            }
        }
    }

    // Advances the channel past the next record marker, reading one byte at a time after the first window.
    private static boolean seekMagicHeader(FileChannel channel) {
        if (channel == null) return false;
        try {
            // The marker is four ASCII characters, so the window below always compares four bytes.
            int magicLen = "x-={".length();
            ByteBuffer byteBuffer = ByteBuffer.allocate(magicLen);
            byte[] buff = new byte[magicLen];
            String buffStr = "";
            while (channel.read(byteBuffer) > 0) {
                byteBuffer.flip();
                int limit = byteBuffer.remaining();
                byteBuffer.get(buff, 0, limit);
                buffStr += new String(buff, 0, limit);
                byteBuffer.clear();
                // After the first four-byte read, the limit of 1 makes each further read add a
                // single byte to the sliding window. For the bytes "abx-={", the windows are
                // "abx-", then "bx-=", then "x-={", which matches and leaves the channel just past
                // the marker.
                byteBuffer.limit(1);
                if (!buffStr.equals("x-={")) {
                    // The oldest character is dropped on a mismatch, so the window stays four long
                    // for the next comparison.
                    buffStr = buffStr.substring(1);
                    continue;
                }
                return true;
            }
            // Reaching end of file without a match leaves the channel at the end, so the caller's
            // next length read finds nothing and its loop stops.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean containsAnyKeyword(String content, List<String> keywords) {
        // A null list matches nothing. Empty keywords are skipped, and the first keyword found in
        // content returns true.
        if (keywords == null) return false;
        for (String keyword : keywords) {
            if (!TextUtils.isEmpty(keyword) && content.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    // Log file names start with "year-month-day-hour-minute-second".
    private static List<File> filterFilesInRange(File[] files, long startTime, long endTime) {
        List<File> filterFiles = new ArrayList<>();
        if (files == null) return filterFiles;
        HashMap<Long, File> fileHashMap = new HashMap<>();
        List<Long> timeList = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            // Only files ending in "-sdk-v2.txt" are considered. Everything else in the log
            // directory, including logs.txt and logs.zip, is ignored.
            if (!TextUtils.isEmpty(fileName) && fileName.endsWith("-sdk-v2.txt")) {
                int pos = fileName.indexOf('.');
                // Only the part before the first dot is split on dashes.
                String realName = fileName.substring(0, pos);
                String[] times = realName.split("-");
                // Names with fewer than six dash-separated fields are ignored. Any extra fields
                // after the sixth are not used.
                if (times.length >= 6) {
                    int year = s2d(times[0]);
                    // Calendar months start at zero, so a month field of 3 becomes index 2. A
                    // field that s2d cannot parse arrives as -1, and the lenient default Calendar
                    // rolls it back into the previous unit.
                    int month = s2d(times[1]) - 1;
                    int day = s2d(times[2]);
                    int hour = s2d(times[3]);
                    int minute = s2d(times[4]);
                    int second = s2d(times[5]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day, hour, minute, second);
                    // The same millisecond value is the map key and the list entry, so each sorted
                    // timestamp can be turned back into its file.
                    fileHashMap.put(calendar.getTimeInMillis(), files[i]);
                    timeList.add(calendar.getTimeInMillis());
                }
            }
        }
        Long[] longLog = timeList.toArray(new Long[timeList.size()]);
        Arrays.sort(longLog);
        List<Long> filterList = timestampsInRange(longLog, startTime, endTime);
        for (Long aLong : filterList) {
            filterFiles.add(fileHashMap.get(aLong));
        }
        return filterFiles;
    }

    private static int s2d(String para) {
        // -1 is returned for any text that does not parse as an integer. The failure is logged
        // rather than thrown.
        int d = -1;
        try {
            d = Integer.parseInt(para);
        } catch (Exception e) {
            MLog.e(UploadLogUtils.class, "s2d::" + e.getMessage());
        }
        return d;
    }

    // Picks the sorted timestamps covering the range, starting from the last one not after the start.
    private static List<Long> timestampsInRange(Long[] timestamps, long startTimestamp, long endTimestamp) {
        List<Long> result = new ArrayList<>();
        // A range wholly after the newest file or wholly before the oldest returns an empty list.
        // A range spanning every file returns them all.
        if (startTimestamp > timestamps[timestamps.length - 1]) return result;
        if (endTimestamp < timestamps[0]) return result;
        if (startTimestamp < timestamps[0] && endTimestamp > timestamps[timestamps.length - 1]) {
            Collections.addAll(result, timestamps);
            return result;
        }
        int startIndex = -1;
        for (int i = 0; i < timestamps.length; i++) {
            if (timestamps[i] > startTimestamp) {
                // The file just before the first later timestamp began before the range, so it
                // holds the logs from the range's start. With 100, 200 and 300 and a start of 150,
                // index 0 is chosen.
                startIndex = i - 1;
                break;
            }
            // An exact match starts the range at that file, so a start of 200 with 100, 200 and
            // 300 gives index 1.
            if (timestamps[i] == startTimestamp) {
                startIndex = i;
                break;
            }
        }
        int endIndex = -1;
        for (int i = 0; i < timestamps.length; i++) {
            if (timestamps[i] > endTimestamp) {
                // The end index is the last file that began no later than the end. With 100, 200
                // and 300 and an end of 250, it is 1, giving 100 and 200.
                endIndex = i - 1;
                break;
            }
            if (timestamps[i] == endTimestamp) {
                endIndex = i;
                break;
            }
        }
        if (startIndex == -1 && endIndex == -1) return result;
        // A start before the oldest file is clamped to the first file, and an end after the newest
        // is clamped to the last file.
        if (startIndex == -1) {
            startIndex = 0;
        } else if (endIndex == -1) {
            endIndex = timestamps.length - 1;
        }
        if (startIndex == -1 || endIndex == -1) return result;
        // subList excludes its upper bound, hence the +1 to include the end file.
        result.addAll(Arrays.asList(timestamps).subList(startIndex, endIndex + 1));
        return result;
    }
}
