/*
 * Static file helpers. closeQuietly closes any number of resources and logs failures instead of
 * throwing. appendFiles and appendFilePaths join text files into one destination, putting a header
 * line with the source path and the current timestamp before each file.
 */
package com.meituan.metrics.exitinfo;

import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.util.TimeUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class IoUtils {
    private static final String TAG = "IoUtils";

    /**
     * Closes each closeable, logging any exception. Null entries are skipped.
     */
    public static void closeQuietly(Closeable... closers) {
        // A null or empty argument list does nothing, and null entries inside the list are
        // skipped.
        if (closers == null || closers.length == 0) return;
        for (Closeable closeable : closers) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    Logger.getLogger().info(TAG, "close err", e);
                }
            }
        }
    }

    /**
     * Returns false when there are no sources, when the destination writer cannot be created, or
     * when the final flush fails. Missing sources are skipped, and a read error in one source is
     * logged while the loop goes on, so true can mean the output is partial.
     */
    public static boolean appendFiles(File[] copyFiles, File dest, boolean append) {
        if(copyFiles == null || copyFiles.length == 0){
            return false;
        }
        FileWriter writer = null;
        try {
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            if (!dest.exists()) {
                dest.createNewFile();
            }
            // With append false, existing content of dest is replaced; with true, the new text
            // goes after it.
            writer = new FileWriter(dest, append);
        }catch (IOException e){
            Logger.getLogger().info(TAG, "create writer err", e);
        }
        if(writer == null){
            return false;
        }
        for(File file : copyFiles){
            if(file.exists()){
                BufferedReader reader = null;
                try {
                    // Each source gets a header such as "\n/path/a.log <timestamp>\n", and its
                    // lines follow with line endings normalised to "\n".
                    writer.write( "\n" +
                            file.getAbsolutePath() + " " +TimeUtil.formatTimeStamp(System.currentTimeMillis()) + "\n");
                    reader = new BufferedReader(new FileReader(file));
                    String content;
                    while ((content = reader.readLine()) != null) {
                        writer.write(content + "\n");
                    }
                }catch (IOException e){
                    Logger.getLogger().info(TAG, "copy err", e);
                }finally {
                    closeQuietly(reader);
                }
            }
        }
        try {
            writer.flush();
        }catch (IOException e){
            Logger.getLogger().info(TAG, "writer.flush err", e);
            return false;
        }finally {
            // The writer is closed whether or not the flush succeeded.
            closeQuietly(writer);
        }
        return true;
    }

    public static boolean appendFilePaths(String[] filePaths, File destFile, boolean append){
        // filePaths must not be null, because its length is read before any check.
        File[] copyFiles = new File[filePaths.length];
        for(int i = 0; i < filePaths.length;i++){
            copyFiles[i] = new File(filePaths[i]);
        }
        return appendFiles(copyFiles, destFile, append);
    }


    private IoUtils() {
    }
}
