/*
 * Singleton that names the default preloader implementation and builds preloaders by reflection
 * from a class name, so no engine class is referenced directly.
 */
package com.sankuai.meituan.player.vodlibrary.preload;

import android.content.Context;

import java.lang.reflect.Constructor;

public class MTVodDownloadSelector {


    /**
     * The holder class lets the JVM create the instance once, on the first getInstance call.
     */
    private static class SingletonClassInstance {
        private static final MTVodDownloadSelector instance = new MTVodDownloadSelector();
    }

    private MTVodDownloadSelector() {

    }

    public static MTVodDownloadSelector getInstance() {
        return SingletonClassInstance.instance;
    }

    private static final String TX_PRELOADER_CLASS_NAME = "com.sankuai.meituan.player.txvodplayer.MTTxVodPreloader";
    private static final String RIVER_RUN_PRELOADER_CLASS_NAME = "com.sankuai.meituan.riverrun.MTRiverRunPreloader";

    public String getDefaultPreloaderClassName() {
        return TX_PRELOADER_CLASS_NAME;
    }

    /**
     * The class needs a public constructor taking a Context. Any failure, such as a missing class,
     * no such constructor or a throwing constructor, is printed and null is returned, so callers
     * must check the result.
     */
    public Object createPreloader(Context context, int flags, String preloaderClassName) {
        Object preloaderObject = null;
        try {
            Class<?> preloaderClass = Class.forName(preloaderClassName);
            Constructor<?> constructor = preloaderClass.getConstructor(Context.class);
            preloaderObject = constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preloaderObject;
    }
}
