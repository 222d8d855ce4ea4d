/*
 * On API 24 and up, builds a content Uri through FileProvider under the authority packageName +
 * ".epassport.provider"; older versions get a plain file Uri.
 */
package com.meituan.epassport.manage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.meituan.epassport.base.EPassportSdkManager;

import java.io.File;

public class EPassportProviderUtils {

    public static Uri getUriForFile(File file) {
        Context context = EPassportSdkManager.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".epassport.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
