/*
 * Small file helpers for the safe-mode flow, all working on files in the app's internal files
 * directory. saveAgreement writes "1" or "0" to a fixed file on the IO scheduler. readFile returns
 * that file's content, or null if it is absent, and parseLoginData turns the content back into a
 * boolean.
 */
package com.sankuai.saas.foundation.boot.safemode;

import android.content.Context;

import com.sankuai.saas.common.util.scheduler.PosSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DefendUtils {

    /**
     * Returns true if the file exists. Otherwise it creates the file only when asked, and an
     * IOException during creation is also reported as true.
     */
    private static boolean fileExists(File file, boolean createIfNotExists) {
        if(file.exists()){
            return true;
        }
        if(!createIfNotExists){
            return false;
        }

        try {
            return file.createNewFile();
        } catch (IOException e) {
            return true;
        }
    }


    public static String readFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!fileExists(file, false)) {
            return null;
        }

        return readFileContent(file);
    }

    private static String readFileContent(File file) {
        StringBuilder stringBuilder = new StringBuilder();

        // Each byte becomes one char, which fits the single ASCII digit that saveAgreement writes;
        // any IOException returns null.
        try (FileInputStream fileInputStream = new FileInputStream(file);) {
            int c;
            while (true) {
                if ((c = fileInputStream.read()) == -1){
                    return stringBuilder.toString();
                }
                stringBuilder.append((char) c);
            }
        } catch (IOException e) {

        }
        return null;
    }


    public static void saveAgreement(Context context, boolean isAgree) {
        final Context applicationContext = context.getApplicationContext();
        try {
            PosSchedulers.getIoScheduler()
                    .createWorker()
                    .schedule(() -> writeFile(applicationContext,
                            "saas_safe_mode_save_file", isAgree ? "1" : "0"));
        } catch (Exception ignore) {

        }
    }

    public static void writeFile(Context context, String fileName, String content) {

        File file = new File(context.getFilesDir(), fileName);
        if (!fileExists(file, true)) {
            return;
        }

        // The stream opens in overwrite mode, so the new content replaces the old rather than
        // being appended.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);) {
            fileOutputStream.write(content.getBytes());
        } catch (IOException e) {
        }
    }

    public static boolean parseLoginData(String data) {
        // null (no file) and "0" give false; "1" or any other text gives true.
        return data != null && !data.equals("0");
    }
}
