/*
 * Reads a whole text source into one String, joining its lines with "\n". Files are read by File
 * or by path, and asset files and raw resources both go through readStream. readFile passes
 * IOException on to its caller. readStream and readAsset print errors instead, returning partial
 * text or null.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextFileUtils {

    // 读取指定路径下的文件
    public static String readFile(File file) throws IOException {
        StringBuilder fileContents = new StringBuilder();
        // Every line, including the last, gets a trailing "\n", and readLine strips "\r\n" or
        // "\r". A file holding "a\r\nb" therefore yields "a\nb\n", and an empty file yields no
        // characters.
        String separator = "\n";
        FileInputStream fileInputStream = new FileInputStream(file);
        // No charset is given, so bytes are decoded with the platform default.
        InputStreamReader inputStreamReader = new InputStreamReader((fileInputStream));
        BufferedReader reader = new BufferedReader(inputStreamReader);
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                fileContents.append(line).append(separator);
            }
            return fileContents.toString();
        } finally {
            // The closing runs even when readLine throws, and that IOException still reaches the
            // caller.
            reader.close();
            inputStreamReader.close();
            fileInputStream.close();
        }
    }

    public static String readFileByPath(String path) throws IOException {
        File file = new File(path);
        return readFile(file);
    }

    /**
     * ins is closed here. A read error is printed, and whatever was read before it is returned.
     */
    public static String readStream(InputStream ins) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(ins);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    //读取asset目录下文件。
    public static String readAsset(Context context, String fileName) {
        try {
            // Any exception, including a missing asset, is printed and turned into a null result,
            // so callers must check for null.
            InputStream is = context.getAssets().open(fileName);
            return TextFileUtils.readStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //读取res/raw下面的rawID所表示的文件
    public static String readRawResource(Resources resources, int rawId) {
        // Unlike readAsset, nothing here catches an exception from openRawResource, so an unknown
        // rawId reaches the caller.
        return TextFileUtils.readStream(resources.openRawResource(rawId));
    }
}
