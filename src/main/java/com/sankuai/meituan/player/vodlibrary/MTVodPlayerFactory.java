/*
 * Static entry points that create VOD players and preloaders for a business type, handing engine
 * choice and instance creation to the MTVodPlayerEngineSelector singleton. A null bizType is
 * turned into the empty string before it reaches the selector. createPlayer tries, in order, reuse
 * of a shared cached player, an asynchronous KS creation path, and then the default or
 * per-business engine class, and wraps the engine object in MTVodPlayer. createPreload wraps its
 * engine object in MTVodPreloader. When an engine object of the expected interface cannot be
 * obtained, these methods return null.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.mtlive.core.LiveConstants;
import com.sankuai.meituan.mtlive.core.MTLiveEngineEx;
import com.sankuai.meituan.player.vodlibrary.manager.share.DefSharePlayerController;
import com.sankuai.meituan.player.vodlibrary.preload.IMTVodPreload;
import com.sankuai.meituan.player.vodlibrary.preload.MTVodPreloader;

import java.lang.reflect.Method;

public class MTVodPlayerFactory {

    private static final String TAG = "MTVodPlayerFactory";

    /**
     * Initializes the engine for the current default type, not the type resolveEngineType would
     * pick for bizType.
     */
    public static void initEngine(final String bizType, final MTLiveEngineEx.InitialCallback callback) {
        String biz = bizType != null ? bizType : "";
        int defaultType = MTVodPlayerEngineSelector.getInstance().getDefaultEngineType();
        MTVodPlayerEngineSelector.getInstance().initEngineForType(biz, defaultType, callback);
    }

    public static void initEngineForType(final String bizType, int engineType, final MTLiveEngineEx.InitialCallback callback) {
        String biz = bizType != null ? bizType : "";
        MTVodPlayerEngineSelector.getInstance().initEngineForType(biz, engineType,  callback);
    }

    public static MTVodPlayer createPlayer(Context context, String bizType, MTVodPlayInitConfig config) {

        String key = bizType != null ? bizType : "";

        int defaultType = MTVodPlayerEngineSelector.getInstance().getDefaultEngineType();

        // Reuse happens only when the global player cache is on, a config with a share key is
        // passed, and the controller holds an MTVodPlayer for that key. resetForReuse is called on
        // that player before it is returned.
        if (MTVodPlayerEngineSelector.getInstance().isGlobalPlayerCacheEnabled()) {
            if (config != null) {
                if (config.getShareKey() != null) {
                    IMTVodPlayer sharePlayer = DefSharePlayerController.getInstance().getPlayer(config.getShareKey());
                    if(sharePlayer instanceof MTVodPlayer){
                        Log.i(TAG, "createPlayer: use Def Share Player ");
                        MTVodPlayer player = (MTVodPlayer)sharePlayer;
                        player.resetForReuse();
                        return player;
                    }
                }
            }
        }


        try {
            // The async path is taken only for businesses that resolve to KS with isAsyncCreate
            // set. An exception here is logged, and creation continues with the synchronous path
            // below, as it also does when the result is not an IMTVodPlayer.
            int type = MTVodPlayerEngineSelector.getInstance().resolveEngineType(key, defaultType);
            if( type == LiveConstants.TYPE_KS){
                if(config!=null && config.isAsyncCreate()){
                    String engineClassName = MTVodPlayerEngineSelector.getInstance().getPlayerClassName(type);
                    Object obj = MTVodPlayerEngineSelector.getInstance().createEngineInstance(context, key, engineClassName);
                    if (obj instanceof IMTVodPlayer) {
                        MTVodPlayer player = new MTVodPlayer(context, (IMTVodPlayer) obj, key, config);
                        Log.i(TAG, "createPlayer: use ks asyc");
                        return player;
                    }
                }
            }
        }catch (Exception e){
            Log.i(TAG, "createPlayer: use ks async Exception");
        }


        // Starts from the default type's player class and switches to the selector's per-business
        // class when isBizEngineEnabled agrees. An empty class name ends in null.
        String engineClassName = MTVodPlayerEngineSelector.getInstance().getPlayerClassName(defaultType);
        if (isBizEngineEnabled(key, defaultType)) {
            engineClassName = MTVodPlayerEngineSelector.getInstance().getPlayerEngineClass(key);
        }

        if (TextUtils.isEmpty(engineClassName)) {
            return null;
        }

        Object obj = MTVodPlayerEngineSelector.getInstance().createEngineInstance(context, key, engineClassName);
        if (obj instanceof IMTVodPlayer) {
            MTVodPlayer player = new MTVodPlayer(context, (IMTVodPlayer) obj, key, config);
            return player;
        } else {
            return null;
        }
    }

    public static IMTVodPreload createPreload(Context context, String bizType) {
        String key = bizType != null ? bizType : "";

        int defaultType = MTVodPlayerEngineSelector.getInstance().getDefaultEngineType();

        // Same choice as in createPlayer: the default type's preload class, replaced by
        // getPreloadEngineClass when the business engine is enabled.
        String engineClassName = MTVodPlayerEngineSelector.getInstance().getPreloadClassName(defaultType);
        if (isBizEngineEnabled(key, defaultType)) {
            engineClassName = MTVodPlayerEngineSelector.getInstance().getPreloadEngineClass(key);
        }
        Log.d(TAG, "createVodPreload : " + engineClassName);

        if (TextUtils.isEmpty(engineClassName)) {
            return null;
        }

        Object o = MTVodPlayerEngineSelector.getInstance().createEngineInstance(context, key, engineClassName);

        if (o instanceof IMTVodPreload) {
            return new MTVodPreloader(context, (IMTVodPreload) o, key);
        } else {
            return null;
        }
    }

    public static MTVodPlayer createPlayerWithoutConfig(Context context, String bizType) {
        return createPlayer(context, bizType, null);
    }


    /**
     * Runs only when the KS type is enabled. It looks up the StreamLake engine class by name and
     * calls its static ksInit(Context), hence the null receiver. A missing class or method, or an
     * exception from ksInit, is logged and swallowed.
     */
    public static void initKs(Context context){
        if(MTVodPlayerEngineSelector.getInstance().isEngineTypeEnabled(LiveConstants.TYPE_KS)){
            try {
                String class_ks = "com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine";
                Class<?> classksengine;
                classksengine = Class.forName(class_ks);
                Method method;
                method = classksengine.getMethod("ksInit", new Class[]{Context.class});
                method.invoke(null, context);
            } catch (Exception e) {
                Log.i(TAG, "init: " + e.getMessage());
            }
        }
    }
    public static boolean isEngineAvailable(final String bizType) {
        String biz = bizType != null ? bizType : "";
        return MTVodPlayerEngineSelector.getInstance().isEngineAvailable(biz);
    }

    public static boolean isBizEngineEnabled(final String bizType, int engineType) {
        String biz = bizType != null ? bizType : "";
        return MTVodPlayerEngineSelector.getInstance().isBizEngineEnabled(biz, engineType);
    }
}
