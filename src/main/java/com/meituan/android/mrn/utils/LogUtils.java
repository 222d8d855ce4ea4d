package com.meituan.android.mrn.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    /** Hears each line that getLogCat writes; shouldStop ends the reading. */
    public interface GetLogCatListener {
        void onComplete();

        boolean shouldStop(String line);

        void onError(Throwable throwable);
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

    /**
     * Follows this process's log (only tag, at level and above, where given) into the output file,
     * line by line, until the listener asks to stop or the log ends; errors go to the listener.
     */
    public static void getLogCat(@Nullable String tag, @Nullable String level, File output, GetLogCatListener listener) {
        List<String> command = new ArrayList<>(Arrays.asList("logcat", "--pid=" + android.os.Process.myPid()));
        if (tag != null) {
            command.add("-s");
            command.add(tag + ":" + (level == null ? "V" : level));
        }
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            Writer writer = new OutputStreamWriter(new FileOutputStream(output, true), "UTF-8");
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    writer.write(line);
                    writer.write('\n');
                    if (listener.shouldStop(line)) {
                        break;
                    }
                }
            } finally {
                writer.close();
                reader.close();
            }
            listener.onComplete();
        } catch (Throwable e) {
            listener.onError(e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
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
