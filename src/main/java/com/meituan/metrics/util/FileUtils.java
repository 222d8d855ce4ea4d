package com.meituan.metrics.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * File helpers of the metrics.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Told of each line of a file in turn; returns false to stop reading.
     */
    public interface LineVisitor {
        boolean visit(String line);
    }

    /**
     * Hands each line of the file to the visitor until it returns false or the file ends; a file
     * that can't be read gives no lines.
     */
    public static void readLines(String path, LineVisitor visitor) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!visitor.visit(line)) {
                    return;
                }
            }
        } catch (IOException ignored) {
            // no lines
        }
    }
}
