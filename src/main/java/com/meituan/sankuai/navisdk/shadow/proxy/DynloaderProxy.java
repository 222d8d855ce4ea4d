/*
 * Wraps the dynamic native-library loader. init registers an adapter that forwards version, user
 * id, uuid and channel queries to a DynParamsProvider. The other methods check, load or download
 * libraries and report the directories they live in. getNativeLibraryDir reads the context kept by
 * DynLoaderInit, and available uses AppProxy's context, so both depend on a context having been
 * set. The nested interfaces let callers supply parameters and receive download results without
 * touching the loader's own types.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.content.Context;

import androidx.annotation.Keep;

import com.meituan.android.loader.DynLoader;
import com.meituan.android.loader.DynParams;
import com.meituan.android.loader.SoPathUtils;
import com.meituan.android.loader.impl.DynLoaderInit;

import java.util.List;

@Keep
public class DynloaderProxy {

    public static final int Type_LIB = 0x1;
    public static final int Type_ASSETS = 0x2;

    public static void init(DynParamsProvider provider) {
        // AppProxy's stored context is handed to the loader here, so AppProxy.setContext must run
        // before init. Each adapter method calls provider anew, so the values are read when asked
        // for, not when init runs.
        DynLoaderInit.init(AppProxy.getContext(), new com.meituan.android.loader.impl.DynParamsProvider() {
            @Override
            public String getVersionName(Context context) {
                return provider.getVersionName(context);
            }

            @Override
            public long getUserID(Context context) {
                return provider.getUserID(context);
            }

            @Override
            public String getUUID(Context context) {
                return provider.getUUID(context);
            }

            @Override
            public String getChannel(Context context) {
                return provider.getChannel(context);
            }
        });
    }

    public static String getNativeLibraryDir() {
        // Reads the context held by DynLoaderInit; if that field is still null, this throws
        // NullPointerException.
        return DynLoaderInit.context.getApplicationInfo().nativeLibraryDir;
    }

    public static String getApkDybLibDir() {
        return SoPathUtils.apkDynLibDir;
    }

    public static String getCpuDybLibDir() {
        return SoPathUtils.cpuDynLibDir;
    }

    public static boolean load(String libName) {
        return DynLoader.load(libName);
    }

    public static void systemLoadSo(String libName) {
        // Bypasses the dynamic loader and uses System.loadLibrary, which throws
        // UnsatisfiedLinkError when the library cannot be found.
        System.loadLibrary(libName);
    }

    public static boolean available(String libName, int type) {
        return DynLoader.available(AppProxy.getContext(), libName, type);
    }

    public static boolean toggleDownload(DynLoaderDownloadCallBack callBack, List<String> libraryName, boolean forceDownload){
        // Only the library names go into the params. The adapter below forwards success and
        // failure to callBack, and the result is whatever DynLoader.toggleDownload returns.
        DynParams params = new DynParams.DynParamsBuilder().setLibs(libraryName).build();
        return DynLoader.toggleDownload(new com.meituan.android.loader.DynLoaderDownloadCallBack() {
            @Override
            public void onDynDownloadSuccess() {
                callBack.onDynDownloadSuccess();
            }

            @Override
            public void onDynDownloadFailure() {
                callBack.onDynDownloadFailure();
            }
        }, params, forceDownload);
    }

    @Keep
    public interface DynParamsProvider {
        String getVersionName(Context context);

        long getUserID(Context context);

        String getUUID(Context context);

        String getChannel(Context context);
    }

    @Keep
    public interface DynLoaderDownloadCallBack {
        void onDynDownloadSuccess();

        void onDynDownloadFailure();
    }
}
