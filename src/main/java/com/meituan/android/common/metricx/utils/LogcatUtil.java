/*
 * Collects the tail of the main, system and events logcat buffers for one process id by running
 * the logcat binary once per buffer. Each section starts with a header line that shows the exact
 * command, followed by the kept lines. The result always ends in a newline.
 */
package com.meituan.android.common.metricx.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * For logcat
 */
public class LogcatUtil {

    /**
     * logcat -d -t 10 --pid 2333 *:I
     */
    public static String dumpLogcat(int pid, int lineCount) {
        final StringBuilder log = new StringBuilder();
        // Minimum priorities differ per buffer: debug for main, warning for system, info for
        // events.
        appendLog(log, pid, "main", lineCount, 'D');
        appendLog(log, pid, "system", lineCount, 'W');
        appendLog(log, pid, "events", lineCount, 'I');

        log.append("\n");
        return log.toString();
    }

    /**
     * From API 24 logcat filters by pid itself. Older releases read more lines and keep only those
     * containing the pid label, because the tail also holds other processes' lines.
     */
    private static void appendLog(StringBuilder log, int pid, String logBuffer, int lineCount, char level) {
        boolean apiTwentyFourPlus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        String pidString = Integer.toString(pid);
        // Spaces on both sides keep pid 123 from matching inside 1234 or 51230 in threadtime
        // lines.
        String pidLabel = " " + pidString + " ";

        List<String> args = new ArrayList<String>();
        args.add("/system/bin/logcat");
        args.add("-b");
        args.add(logBuffer);
        args.add("-d");
        args.add("-v");
        args.add("threadtime");
        //未过滤后需要提高读取行数，防止所需数据被截断，而误认为其他进程日志而过滤丢弃
        //TODO 增加阈值或者做成多读取几次的迭代逻辑
        args.add("-t");
        if (!apiTwentyFourPlus) {
            // Example: lineCount 100 reads 120 lines before filtering, so fewer than 100 lines may
            // remain after filtering.
            args.add(Integer.toString((int) (lineCount * 1.2)));
        } else {
            args.add(Integer.toString(lineCount));
        }
        if (apiTwentyFourPlus) {
            args.add("--pid");
            args.add(pidString);
        }

        // The "*:" spec applies the minimum priority to every tag, for example "*:W" for the
        // system buffer.
        args.add("*:" + level);

        Object[] command = args.toArray();

        log.append("--------- tail end of log ");
        log.append(logBuffer);
        log.append(" (");
        // The header is written before the process starts, so it appears even when logcat fails to
        // run.
        log.append(TextUtils.join(" ", command));
        log.append(")\n");

        BufferedReader reader = null;
        Process process = null;
        try {
            // Any failure to start or read is swallowed, leaving that section with its header
            // only.
            process = new ProcessBuilder().command(args).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (apiTwentyFourPlus || line.contains(pidLabel)) {
                    log.append(line);
                    log.append("\n");
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored2) {
                }
            }
            if (process != null) {
                // destroy makes sure the logcat child does not outlive this call, even after an
                // exception while reading.
                process.destroy();
            }
        }
    }
}
