/*
 * Reads a text file from the app's assets as UTF-8 and returns its contents as one string, or ""
 * when the name is empty or no Context is available.
 */
package com.sankuai.erp.print.utils;

import android.content.Context;

import com.sankuai.erp.core.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetsUtils {
    public static String readAssetFile(String fileName) {
        if (StringUtil.isEmpty(fileName)) {
            return "";
        }
        Context context = PlatformUtils.getAndroidContext();
        if (context == null) {
            return "";
        }
        final StringBuilder contents = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String stmp;
            // readLine drops line terminators and the loop appends lines back to back, so a file
            // holding "a\nb" comes back as "ab".
            while ((stmp = br.readLine()) != null)
                contents.append(stmp);
        } catch (IOException e) {
            // On a read error the text read so far is returned, which may be "".
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream; a failure to close is only printed.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return contents.toString();
    }
}
