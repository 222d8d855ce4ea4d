/*
 * Starts the player stack in a fixed order: utilities and context, middleware registration with
 * AzerothConfigProvider, analytics, log reporting, LogConfig routing, then native libraries and
 * the vod and live modules. The remaining steps (network receiver, config listeners, manifest and
 * adapter config) run inline off the main thread, or are handed to DeferredInitTask when init runs
 * on the main thread. initConfigListeners reads the "ksvodplayer" config once, then keeps the
 * manifest, the vod cache, PlayerConfigManager and hwDecPlayScene updated on each change.
 */
package com.kwai.video.ksmediaplayerkit.internal;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.video.ksmediaplayeradapter.KSMediaPlayerAdapterConfig;
import com.kwai.video.ksmediaplayerkit.config.AzerothConfigProvider;
import com.kwai.video.ksmediaplayerkit.config.ContextConfig;
import com.kwai.video.ksmediaplayerkit.config.KanasConfigWrapper;
import com.kwai.video.ksmediaplayerkit.config.LogConfig;
import com.kwai.video.ksmediaplayerkit.config.PlayerAdapterConfig;
import com.kwai.video.ksmediaplayerkit.config.PlayerConfigManager;
import com.kwai.video.ksmediaplayerkit.logger.KSMediaPlayerKitLogUtil;
import com.kwai.video.ksmediaplayerkit.logger.KSMediaPlayerLogManager;
import com.kwai.video.ksmediaplayerkit.logger.LiveLogReporter;
import com.kwai.video.ksmediaplayerkit.logger.VodLogReporter;
import com.kwai.video.ksmediaplayerkit.manifest.ManifestManager;
import com.kwai.video.ksmediaplayerkit.utils.KSMediaPlayerUtils;
import com.kwai.video.ksmediaplayerkit.utils.NetworkReceiver;
import com.yxcorp.utility.d_2;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class PlayerInitializer {

    /**
     * Set during init and null until then.
     */
    public static Context appContext;
    public static AtomicInteger counter = new AtomicInteger(0);
    /**
     * Holds "enableHwDecPlayScene" from the nested vod config, 0 when absent; it is refreshed at
     * init and on every vod config change.
     */
    public static int hwDecPlayScene = 0;

    /**
     * The context should be the Application, because AzerothAppInfo casts it. The reporter is set
     * before LogConfig.init, and initWaynePlayer runs before any config listener, because those
     * listeners write into the vod module's cache.
     */
    public static void init(@NonNull Context context, String pf, String did, boolean debug) {
        d_2.a(context);
        KSMediaPlayerUtils.init(context, did);
        ContextConfig.init(context);
        appContext = context;
        com.kwai.middleware.azeroth.a_2.a().a(new AzerothConfigProvider(context, pf));
        Kanas.get().startWithConfig(
                new KanasConfigWrapper(KanasConfig.builder().oaid(DefaultConfigSupplier.INSTANCE).build())
        );
        KSMediaPlayerLogManager.getInstance().setReporter(new VodLogReporter(context));
        LogConfig.init();
        initWaynePlayer(context, debug);
        // On the main thread the last four steps are handed to DeferredInitTask with the same
        // context, pf and did; on other threads they run here.
        if (isMainThread()) {
            KSMediaPlayerKitLogUtil.ii("KSMConfInternal", "init in main thread, init some unimportant config async");
            com.kwai.middleware.azeroth.a.a_2.a(new DeferredInitTask(context, pf, did));
        } else {
            NetworkReceiver.getInstance().register(context);
            initConfigListeners();
            ManifestManager.getInstance().init();
            KSMediaPlayerAdapterConfig.init(context, new PlayerAdapterConfig(pf, did));
        }

    }

    /**
     * Performs the same four steps as the off-main-thread branch of init, so the two must change
     * together.
     */
    static void initDeferred(Context context, String pf, String did) {
        NetworkReceiver.getInstance().register(context);
        initConfigListeners();
        ManifestManager.getInstance().init();
        KSMediaPlayerAdapterConfig.init(context, new PlayerAdapterConfig(pf, did));
    }

    private static boolean isMainThread() {
        // Looper.myLooper() returns null on a thread without a looper, which never equals the main
        // looper.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static void initWaynePlayer(Context context, boolean debug) {
        // The debug flag, resolver and reporter are set before the native libraries load and
        // before the module receives the context.
        com.kwai.video.waynevod.c.a_2.a(debug);
        com.kwai.video.waynevod.c.a_2.a(ConfigStringResolver.INSTANCE);
        com.kwai.video.waynevod.c.a_2.a(new VodLogReporter(context));
        try {
            // Catching Throwable lets a failed load be logged while context setup for the vod and
            // live modules still goes ahead.
            loadNativeLibs();
        } catch (Throwable e) { // a library that does not load throws UnsatisfiedLinkError, an Error, which is logged here too
            KSMediaPlayerKitLogUtil.ee("KSMConfInternal", "load all lib error=", e);
        }
        com.kwai.video.waynevod.c.a_2.a(context);
        com.kwai.video.waynevod.e.f.a().a(context);
        com.kwai.video.waynelive.d.a_2.a(new LiveLogReporter(context));
        com.kwai.video.waynelive.d.a_2.a(AzerothConfigResolver.INSTANCE);
        com.kwai.video.waynelive.d.a_2.a(context);

    }

    /**
     * Reads a key from the middleware's config store; resolveConfig and lookupConfig both end in
     * this same read.
     */
    private static String getAzerothConfig(String key) {
        return com.kwai.middleware.azeroth.a_2.a().c().a(key);
    }

    static String resolveConfig(String key) {
        return getAzerothConfig(key);
    }

    static String lookupConfig(String key) {
        return com.kwai.middleware.azeroth.a_2.a().c().a(key);
    }

    static String defaultConfig() {
        return emptyConfig();
    }

    private static String emptyConfig() {
        return "";
    }

    private static void initConfigListeners() {
        // Gives the vod config cache a resolver that reads keys from the middleware store.
        com.kwai.video.waynevod.a.b.a_2.a().a(new com.kwai.video.waynecommon.a.a_2() {
            @Override
            public String a(String key) {
                return com.kwai.middleware.azeroth.a_2.a().c().a(key);
            }
        });
        // The initial value feeds the manifest and hwDecPlayScene, while PlayerConfigManager reads
        // the vod cache instead of this string.
        String config = getAzerothConfig("ksvodplayer");
        PlayerConfigManager.getInstance().loadConfigFromCache();
        ManifestManager.getInstance().updateConfig(config);
        updateHwDecConfig(config);
        // On each change the new text is written into the vod cache before loadConfigFromCache
        // runs; reversing these two steps would make PlayerConfigManager parse the old value.
        com.kwai.middleware.azeroth.a_2.a().c().a("ksvodplayer", new com.kwai.middleware.azeroth.b.e() {
            @Override
            public void a(String newConfig) {
                KSMediaPlayerKitLogUtil.dd("KSMConfInternal", "vod onConfigChanged");
                ManifestManager.getInstance().updateConfig(newConfig);
                com.kwai.video.waynevod.a.b.a_2.a().a("ksvodplayer", newConfig);
                PlayerConfigManager.getInstance().loadConfigFromCache();
                applyConfigJson(newConfig);
            }
        });
        // Live config changes are only forwarded into the live module's cache.
        com.kwai.middleware.azeroth.a_2.a().c().a("ksliveplayer", new com.kwai.middleware.azeroth.b.e() {
            @Override
            public void a(String newConfig) {
                KSMediaPlayerKitLogUtil.dd("KSMConfInternal", "live onConfigChanged");
                com.kwai.video.waynelive.b.a.b_2.a().a("ksliveplayer", newConfig);
            }
        });
        com.kwai.middleware.azeroth.a_2.a().c().a("", new com.kwai.middleware.azeroth.b.e() {
            @Override
            public void a(String newConfig) {
                KSMediaPlayerKitLogUtil.dd("KSMConfInternal", "AegonInitHelper onConfigChanged");
                com.kwai.video.waynecommon.b.a_2.a(newConfig);
            }
        });
    }

    /**
     * Example: {"config":{"enableHwDecPlayScene":3}} sets 3. When "config" is not a JSON object,
     * or the text is null or invalid, the exception is caught or optJSONObject returns null, and
     * hwDecPlayScene keeps its previous value.
     */
    private static void updateHwDecConfig(String config) {
        KSMediaPlayerKitLogUtil.dd("KSMConfInternal", "updateEnableHwDecPlayScene");
        try {
            JSONObject configJson = new JSONObject(config).optJSONObject("config");
            if (configJson != null) {
                hwDecPlayScene = configJson.optInt("enableHwDecPlayScene", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads in the order aegon, hodor, AemonPlayer; a failure stops the libraries after it.
     */
    private static void loadNativeLibs() {
        System.loadLibrary("aegon");
        System.loadLibrary("hodor");
        System.loadLibrary("AemonPlayer");
    }

    public static void initVodUtil() {
        com.kwai.video.waynevod.util.b_2.a();
    }

    /**
     * Returns -1 without calling into the module when isVodReady() is false.
     */
    public static long getVodLong(int id, String key) {
        if (!isVodReady()) {
            return -1;
        }
        return com.kwai.video.waynevod.util.b_2.a(id, key);
    }


    public static boolean isVodReady() {
        return com.kwai.video.waynevod.c.a_2.a();
    }

    /**
     * Same guard as getVodLong: -1 when the vod module is not ready.
     */
    public static int getVodInt(int id, String key) {
        if (!isVodReady()) {
            return -1;
        }
        return com.kwai.video.waynevod.util.b_2.b(id, key);
    }

    /**
     * Called on each vod config change, and only refreshes hwDecPlayScene.
     */
    static void applyConfigJson(String config) {
        updateHwDecConfig(config);
    }

}
