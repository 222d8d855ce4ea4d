/*
 * Static helpers for deleting, reading and writing files that report failure through return values
 * instead of exceptions; the process-safe delete reuses deleteFile for directories.
 */
package com.meituan.android.loader.impl;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    public FileUtils() {
    }

    /**
     * Recursively deletes a directory tree or a single file, returning true only when every entry
     * and the file itself were removed; a null or missing file counts as success. Deletion
     * continues past failures, so part of a tree may remain.
     */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            boolean result = true;
            File[] tmp = file.listFiles();
            if (tmp != null) {
                File[] children = tmp;
                int count = tmp.length;

                for(int i = 0; i < count; ++i) {
                    File item = children[i];
                    if (item.isDirectory()) {
                        result &= deleteFile(item);
                    } else if (!item.delete()) {
                        result = false;
                    }
                }
            }

            result &= file.delete();
            return result;
        } else {
            return true;
        }
    }

    /**
     * Unlike deleteFile, an empty path or a missing file returns false here.
     */
    public static boolean deletePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            if (file.exists()) {
                return file.isDirectory() ? deleteFile(file) : file.delete();
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the text with each line ending in a newline, so a file holding lines a and b with
     * any line endings becomes "a\nb\n"; a missing file gives an empty string and a read error
     * gives null.
     */
    public static String readFile(File file) {
        if (!file.exists()) {
            return "";
        } else {
            BufferedReader bufferedReader = null;

            String str;
            try {
                StringBuilder buffer = new StringBuilder();
                FileReader fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);

                String line;
                while((line = bufferedReader.readLine()) != null) {
                    buffer.append(line).append('\n');
                }

                str = buffer.toString();
            } catch (Exception e) {
                str = null;
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                }

            }

            return str;
        }
    }

    /**
     * Overwrites the file with data, ignoring a null data value and any IO error, so callers
     * cannot tell whether the write happened.
     */
    public static void writeFile(File file, String data) {
        if (data != null) {
            FileWriter fw = null;

            try {
                fw = new FileWriter(file);
                fw.write(data);
            } catch (IOException e) {
            } finally {
                try {
                    if (fw != null) {
                        fw.close();
                    }
                } catch (IOException e) {
                }

            }

        }
    }
}
