/*
 * Static helpers for measuring, formatting, copying, deleting, reading and appending files, and
 * for finding directories and SharedPreferences through CIPStorageCenter using MapFoundation's
 * context. The location helpers return null until MapFoundation has a context, and they create
 * missing directories as a side effect. Most file helpers catch their I/O errors and report them
 * as a false or empty result, or a log line, instead of throwing. No state is kept between calls.
 */
package com.sankuai.meituan.mapfoundation.storage;

import android.content.SharedPreferences;
import android.util.Log;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.sankuai.meituan.mapfoundation.base.MapFoundation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class Storage {

    /**
     * Divides by 1024 while the value exceeds 1024, up to GB, and keeps at most two decimals. For
     * example, 1536 gives "1.5 KB", while exactly 1024 stays "1024 byte".
     */
    public static String formatSize(double size) {
        String suffix = "byte";
        if (size > 1024) {
            size /= 1024;
            suffix = "KB";
        }
        if (size > 1024) {
            size /= 1024;
            suffix = "MB";
        }
        if (size > 1024) {
            size /= 1024;
            suffix = "GB";
        }
        return new DecimalFormat("#.##").format(size) + " " + suffix;
    }

    /**
     * 获取文件或文件夹大小
     *
     * @param f File path
     */
    public static double getFileSize(File f) {
        // A directory's size is the recursive sum of its children, and a file's size comes from
        // its channel. Any exception, such as a null listFiles result for an unreadable directory,
        // is swallowed and the sum so far is returned.
        if (!f.exists()) {
            return 0;
        }
        double size = 0;
        FileChannel fc = null;
        try {
            if (f.isDirectory()) {
                File list[] = f.listFiles();
                for (File aList : list) {
                    size += getFileSize(aList);
                }
            }
            if (f.isFile()) {
                FileInputStream fis = new FileInputStream(f);
                fc = fis.getChannel();
                size = fc.size();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (fc != null) {
                    fc.close();
                }
            } catch (Exception ignored) {
            }
        }
        return size;
    }

    /*************************************************************************************************
     * 文件操作相关
     *************************************************************************************************/

    /**
     * 删除文件或空文件夹
     *
     * @param f 待删除的文件
     */
    public static boolean deleteFile(File f) {
        // A missing file counts as deleted and returns true; a directory that still has entries is
        // not removed and returns false.
        if (f.exists()) {
            return f.delete();
        }
        return true;
    }

    /**
     * 文件复制
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            // 创建目标文件所在的目录
            File targetDir = targetFile.getParentFile();
            // Missing parent directories are made first so the output stream can open; an existing
            // target is overwritten, not appended to.
            if (targetDir != null && !targetDir.exists()) {
                targetDir.mkdirs();
            }
            input = new FileInputStream(sourceFile);
            output = new FileOutputStream(targetFile);
            // 缓冲数组
            byte[] bytes = new byte[1024];
            // 读入到缓冲数组
            int len;
            while ((len = input.read(bytes)) > 0) {
                // 从bytes中写字节到output
                output.write(bytes, 0, len);
            }

            return true;
        } catch (Exception e) {
            Log.e("MapFoundation", e.getLocalizedMessage());
            return false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                Log.e("MapFoundation", e.getLocalizedMessage());
            }
        }
    }



    /*
        用于写文件相关
     */

    /**
     * Write text to a File
     *
     * @param file       File to write
     * @param text       Text to be written
     * @param appendNull If auto add a new line
     */
    private static void writeText(File file, String text, boolean appendNull) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }
        // The writer opens in append mode, so existing content is kept; I/O errors are only
        // printed.
        try (BufferedWriter fw = new BufferedWriter(new FileWriter(file, true))) {
            {
                fw.write(text);
                if (appendNull) {
                    fw.write("\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Append text to a File
     *
     * @param file a File to append
     * @param text Text to be appended to the file
     */
    public static void appendText(File file, String text) {
        writeText(file, text, false);
    }


    /**
     * Append a line of text to a File
     *
     * @param file a File to append
     * @param line Text to be appended as a new line
     */
    public static void appendLine(File file, String line) {
        writeText(file, line, true);
    }

    /**
     * Read Text from a File.
     *
     * @param file File to read
     * @return file content in a string
     */
    public static String readText(File file) {
        // A null file, a missing file or any read error each return an empty string.
        if (file == null) {
            return "";
        }
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
            // Each line gets a newline and then the last one is dropped, so "a\nb" reads back the
            // same with or without a final newline. A file holding only one empty line returns
            // "\n", because the trim needs a length over 1.
            if (sb.length() > 1) {
                sb.delete(sb.length() - 1, sb.length());
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static File getFile(String path, String fileName, boolean userRelated) {
        // fileName may contain subfolders; those parent folders are created, but the file itself
        // is not.
        File file = getFilePath(path, userRelated);
        if (file == null) {
            return null;
        }

        File ret = new File(file, fileName);
        if (ret.getParentFile() != null && !ret.getParentFile().exists()) {
            ret.getParentFile().mkdirs();
        }
        return ret;
    }

    public static File getFilePath(String path, boolean userRelated) {
        if (MapFoundation.getContext() == null) {
            return null;
        }

        // userRelated selects STORAGE_ONLY, otherwise IMPORT_CONFIG; the user id passed is empty,
        // unlike in getDirectory, and a missing directory is created.
        File file = CIPStorageCenter.requestFilePath(MapFoundation.getContext(), path, "", userRelated ? CIPStorageConfig.STORAGE_ONLY : CIPStorageConfig.IMPORT_CONFIG);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    public static File getDirectory(String path, String userId, boolean userRelated) {
        if (MapFoundation.getContext() == null) {
            return null;
        }

        // Works like getFilePath but scopes the directory by the given userId.
        File file = CIPStorageCenter.requestFilePath(MapFoundation.getContext(), path, userId, userRelated ? CIPStorageConfig.STORAGE_ONLY : CIPStorageConfig.IMPORT_CONFIG);
        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    public static File getExternalFile(String path, String fileName) {
        if (MapFoundation.getContext() == null) {
            return null;
        }

        // Afterwards only the external directory exists, not the returned file.
        File file = CIPStorageCenter.requestExternalFilePath(MapFoundation.getContext(), path, "");
        if (!file.exists()) {
            file.mkdirs();
        }

        return new File(file, fileName);
    }

    /**
     * 获取SharedPreferences（存储模式为2）
     */
    public static SharedPreferences getSharedPreferences(final String name) {
        if (MapFoundation.getContext() == null) {
            return null;
        }

        return CIPStorageCenter.instance(MapFoundation.getContext(), name, 2).asSharedPreferences();
    }

    /**
     * 提供自定义入口，获取SharedPreferences（type为1时存储模式为1，否则为2）
     */
    public static SharedPreferences getSharedPreferencesByType(String name, int type) {
        if (MapFoundation.getContext() == null) {
            return null;
        }

        // Any type other than 1, including 0 or negative values, falls back to mode 2, the same as
        // getSharedPreferences.
        return CIPStorageCenter.instance(MapFoundation.getContext(), name, type == 1 ? 1 : 2).asSharedPreferences();
    }

}
