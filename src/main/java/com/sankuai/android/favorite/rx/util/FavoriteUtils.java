/*
 * File and string helpers: joining id arrays, recursive deletion, reading a first line, and two
 * ways of writing text. writeFileAtomically writes a fresh temp file and renames it over the
 * target. writeFile writes straight into a file that must already exist and drops any IOException.
 * Both go through writeOrThrow.
 */
package com.sankuai.android.favorite.rx.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FavoriteUtils {
    public static String joinWithComma(String[] ids) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input gives "", and {"a","b"} gives "a,b" once the trailing comma is cut.
        if (null == ids || ids.length == 0) {
            return stringBuilder.toString();
        }
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            stringBuilder.append(id).append(",");
        }
        return (stringBuilder.length() > 0) ?
                stringBuilder.substring(0, stringBuilder.length() - 1) : "";
    }

    /**
     * Children go first because File.delete removes a directory only when it is empty; a directory
     * whose listFiles returns null or nothing is deleted at once. Delete results are not checked.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files == null || files.length == 0) {
                fileOrDirectory.delete();
                return;
            }
            for (File child : files) {
                deleteRecursively(child);
            }
        }
        if (null != fileOrDirectory) {
            fileOrDirectory.delete();
        }
    }

    /**
     * ("t", {"1","2"}) gives "t_1_2"; with no ids, only the underscore after the token is cut,
     * giving "t".
     */
    public static String joinWithUnderscore(String token, String[] ids) {
        StringBuilder builder = new StringBuilder();
        builder.append(token);
        builder.append("_");
        for (String id : ids) {
            builder.append(id).append("_");
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * 读文件第一行
     *
     * @param file
     * @return
     */
    public static String readFirstLine(File file) {
        // Returns null for a null or missing file, an empty file, or any read error, since
        // readLine returns null at end of stream and exceptions are swallowed.
        String line = null;
        if (null != file && file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                line = reader.readLine();
            } catch (Exception e) {
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                        reader = null;
                    }
                } catch (IOException e) {
                    // ignore
                }
            }

        }
        return line;
    }

    public static void writeFileAtomically(File file, String content) throws Exception {
        if (null == file) {
            return;
        }
        // Writing into the temp file first means an IOException from writeOrThrow leaves the
        // target untouched; a temp file left over from earlier is removed first.
        File tmp = new File(file.getAbsolutePath() + ".temp");
        if (tmp.exists()) {
            // noinspection ResultOfMethodCallIgnored
            tmp.delete();
        }
        // noinspection ResultOfMethodCallIgnored
        tmp.createNewFile();
        // The temp file is created above before writing. Empty content leaves the temp
        // file empty, so the target ends up empty.
        writeOrThrow(tmp, content);
        // noinspection ResultOfMethodCallIgnored
        file.delete();
        // noinspection ResultOfMethodCallIgnored
        tmp.renameTo(file);
    }

    /**
     * Empty content writes nothing; write errors reach the caller.
     */
    private static void writeOrThrow(File file, String content) throws IOException {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        BufferedWriter bw = new BufferedWriter(new FileWriter(file));
        try {
            bw.write(content);
            bw.flush();
        } finally {
            bw.close();
        }
    }

    public static void writeFile(File file, String content) {
        // Unlike writeFileAtomically, empty content here leaves the existing file as it was,
        // because writeOrThrow returns before opening a FileWriter, which would truncate it.
        if (null == file || !file.exists()) {
            return;
        }
        try {
            writeOrThrow(file, content);
        } catch (IOException e) {
            // ignore
        }
    }
}
