/*
 * Holds a finished download's payload, either as a byte array or as a temp file, together with its
 * headers and cacheable flag, as filled by DownloadManagerCore.handleResponse. getBytes returns
 * the array, or reads the whole file into a new array and keeps it when only the file exists.
 * saveToFile copies the file to a destination, or writes the array there. After delete removes the
 * file and drops the array, both methods return null.
 */
package com.sankuai.statictunnel.download;

import com.sankuai.statictunnel.LogAndMonitor.STLog;
import com.sankuai.statictunnel.common.Header;
import com.sankuai.statictunnel.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 临时下载数据
 */
public class TempDownloadData {
    private static final String TAG = "TempDownloadData";

    // 内存中临时数据
    private byte[] bytes;

    // 缓存文件中的数据
    private File file;

    // 头部
    private Header headers;
    private boolean cacheable;

    public byte[] getBytes() {
        // An empty array counts as no data, so a zero-length in-memory result falls through and,
        // with no file, ends up as null.
        if (bytes != null && bytes.length != 0) {
            return bytes;
        }

        if (file != null && file.exists()) {
            long length = file.length();
            // A file longer than Integer.MAX_VALUE bytes cannot fit in one Java array, so null is
            // returned.
            if (length > Integer.MAX_VALUE) {
                STLog.logError(TAG, "File size is too large and can not buffer to byte[]: " + length);
                return null;
            }

            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // The array is kept in the bytes field, so later calls return it without reading
                // the file again. A zero-length file gives an empty array, which is read again on
                // the next call.
                bytes = new byte[(int) length];
                int pos = 0;
                int readByte;
                // read may return fewer bytes than requested, so pos advances until the array is
                // full or end of file is hit; if the file shrank, the remaining bytes stay zero.
                while(pos < bytes.length && (readByte=in.read(bytes,pos,bytes.length - pos)) >= 0) {
                    pos += readByte;
                }
                in.close();
            } catch (IOException e) {
                // On an IOException the partly filled array is dropped and null is returned.
                bytes = null;
                STLog.logException(TAG, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            return bytes;

        }

        STLog.logWarn("temp download data:" + hashCode() + "Getting byte array error: temp bytes is null and temp file is not exist.");
        return null;
    }

    /**
     * 返回目标文件实例
     * 没有可保存的数据时返回 null
     */
    public File saveToFile(String filePath) {
        File destFile = new File(filePath);

        // The temp file takes precedence over the array, and destFile is returned as soon as
        // Utils.copyFile returns.
        if (file != null && file.exists()) {
            Utils.copyFile(file, destFile);
            return destFile;
        }

        if (bytes == null || bytes.length == 0) {
            STLog.logWarn("temp download data:" + hashCode() + "Getting file error: temp file is null, and temp byte array is not exist.");
            return null;
        }

        FileOutputStream outputStream = null;
        try {
            if (destFile.exists()) {
                STLog.logFormatted(TAG, "destFile already exist, now delete. write bytes");
                destFile.delete();
            }

            File parentDir = destFile.getParentFile();
            // Missing parent directories are created before the file itself.
            parentDir.mkdirs();

            destFile.createNewFile();
            outputStream = new FileOutputStream(destFile);
            outputStream.write(this.bytes);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            // An IOException is only logged and destFile is still returned, so a non-null result
            // does not prove that every byte was written.
            STLog.logException(TAG, e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return destFile;
    }

    /**
     * Removes the temp file from disk and releases the array, while headers and the cacheable flag
     * are kept.
     */
    public void delete() {
        if (file != null && file.exists()) {
            file.delete();
        }

        if (bytes != null) {
            bytes = null;
        }
    }

    public Header getHeaders() {
        return headers;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setHeaders(Header headers) {
        this.headers = headers;
    }
}
