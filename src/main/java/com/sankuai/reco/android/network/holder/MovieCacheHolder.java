/*
 * Supplies one disk cache for network responses, created on first use in a "sgcd" directory under
 * the external cache folder, or the internal one if that is missing. The cache version is the hash
 * of the app's version name, and its size is capped at 16 MiB. If creating the directory or the
 * cache throws, the exception is logged and a MovieDummyCache is returned, so getCache still
 * yields a MovieCache.
 */
package com.sankuai.reco.android.network.holder;

import android.content.Context;

import com.meituan.android.movie.cache.MovieCache;
import com.meituan.android.movie.cache.MovieDummyCache;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.android.singleton.LazySingletonProvider;
import com.sankuai.reco.android.network.DiskLruCacheAndroidJellyBeanMR1Impl;
import com.sankuai.saas.common.util.log.SaLogger;

import java.io.File;
import java.io.IOException;

public final class MovieCacheHolder {

    private static final LazySingletonProvider<MovieCache> cacheProvider
            = new LazySingletonProvider<MovieCache>(){
        @Override
        protected MovieCache createInstance() {
            try {
                return new DiskLruCacheAndroidJellyBeanMR1Impl(
                        createCacheDirectory(ContextSingleton.getContext(), "sgcd")
                        , NetEnvironmentHolder.getEnvironment().versionName().hashCode(), 16*(1024L*1024L));
            } catch (Exception e) {
                SaLogger.debugWithThrowable("MovieCacheHolder", "LazySingletonProvider exception", e);
                return new MovieDummyCache();
            }
        }
    };

    /**
     * Returns an existing directory to be used for storing cached data, creating the directory if it
     * doesn't exist.
     *
     */
    static File createCacheDirectory(Context context, String name) throws IOException {
        // getExternalCacheDir returns null when shared storage is not available, which triggers
        // the internal fallback below.
        File baseDirectory = context.getExternalCacheDir();

        File cacheDirectory;
        if (baseDirectory == null) {
            // Fall back to the internal cache directory when the external one is unavailable.
            cacheDirectory = context.getCacheDir();
        } else {
            cacheDirectory = baseDirectory;
        }

        File result = new File(cacheDirectory, name);
        // An existing directory is reused. If a regular file already has this name, isDirectory is
        // false and mkdirs fails, so the IOException below is thrown.
        if (result.isDirectory()){
            return result;
        } else {
            if (result.mkdirs()) {
                return result;
            } else {
                // This exception reaches cacheProvider, which substitutes the dummy cache.
                throw new IOException("Can not make a directory from either external or internal storage.");
            }
        }
    }

    private MovieCacheHolder() {

    }

    public static MovieCache getCache() {
        return cacheProvider.get();
    }
}
