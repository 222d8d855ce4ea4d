package com.meituan.android.mrn.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import androidx.annotation.Nullable;

/**
 * Formatting of MRN log lines, and reading the process's log.
 */
public class LogUtils {

    private static final LogUtils INSTANCE = new LogUtils();

    /** Hears the log text that readLogCat read. */
    public interface OnLogCatListener {
        void onLogCat(String log);
    }

    public static LogUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the log entries of this process under tag at level (V, D, I, W, E) and above, as logcat
     * prints them, and hands the text to the listener; throws when logcat can't be run.
     */
    public void readLogCat(String tag, String level, OnLogCatListener listener) throws IOException {
        Process process = new ProcessBuilder("logcat", "-d", "--pid=" + android.os.Process.myPid(),
                "-s", tag + ":" + level).redirectErrorStream(true).start();
        StringBuilder log = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
        } finally {
            reader.close();
            process.destroy();
        }
        listener.onLogCat(log.toString());
    }

    /** "[tag] message", followed by the stack trace when there is a throwable. */
    public static String formatMessage(@Nullable String tag, @Nullable String message, @Nullable Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(tag).append("] ").append(message);
        if (throwable != null) {
            sb.append("\r\n").append(Log.getStackTraceString(throwable));
        }
        return sb.toString();
    }
}
