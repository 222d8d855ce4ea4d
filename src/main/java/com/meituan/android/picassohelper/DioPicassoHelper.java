/*
 * Registers the DioFile-to-InputStream model loader with Picasso once per process, using a flag
 * that is checked both outside and inside a class lock.
 */
package com.meituan.android.picassohelper;

import android.content.Context;

import com.meituan.dio.easy.DioFile;
import com.squareup.picasso.Picasso;

import java.io.InputStream;

public class DioPicassoHelper {

    private static boolean initialized = false;
    public static void initPicasso(Context context) {
        if (initialized) {
            return;
        }
        synchronized (DioPicassoHelper.class) {
            if (initialized) {
                return;
            }
            // The flag is set only after registration returns, so if registerModelLoader throws, a
            // later call will try again.
            Picasso.registerModelLoader(context, DioFile.class, InputStream.class, new DioImageModelLoader());
            initialized = true;
        }
    }
}
