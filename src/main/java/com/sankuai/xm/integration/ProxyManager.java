/*
 * Process-wide registry that maps integration keys to implementation objects, taken from manifest
 * metadata class names or from registerProxy. The singleton is created lazily through HOLDER, and
 * its constructor parses metadata and then initializes KNB. getProxy instantiates the named class
 * reflectively on first use, wraps it in a BaseProxy-backed dynamic proxy for the key's interface
 * and caches that proxy in proxyPairs. All reads and writes of proxyPairs happen under the
 * instance's monitor.
 */
package com.sankuai.xm.integration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.integration.crypto.ICrypto;
import com.sankuai.xm.integration.imageloader.IImageModelLoader;
import com.sankuai.xm.integration.knb.IKNB;
import com.sankuai.xm.integration.map.IMap;
import com.sankuai.xm.integration.mediaeditor.IMediaEditor;
import com.sankuai.xm.integration.mediapicker.IMediaPicker;
import com.sankuai.xm.integration.mediapreviewer.IMediaPreviewer;
import com.sankuai.xm.integration.secondpage.ISecondPage;
import com.sankuai.xm.integration.speech.ISpeech;
import com.sankuai.xm.log.MLog;

import java.lang.reflect.Proxy;
import java.util.HashMap;

public class ProxyManager {

    /**
     * Every metadata key without this prefix is ignored while parsing; for example
     * "xm_sdk_integration_map" is kept and "other_map" is skipped.
     */
    private static final String META_PREFIX = "xm_sdk_integration_";

    public static final String IMAGE_LOADER_KEY = META_PREFIX + "image_loader";
    public static final String MAP_KEY = META_PREFIX + "map";
    public static final String CRYPTO_KEY = META_PREFIX + "crypto";
    public static final String SPEECH_KEY = META_PREFIX + "speech";
    public static final String MEDIA_EDITOR_KEY = META_PREFIX + "media_editor";
    public static final String KNB_KEY = META_PREFIX + "knb";
    public static final String MEDIA_PICKER_KEY = META_PREFIX + "media_picker";
    public static final String MEDIA_PREVIEWER_KEY = META_PREFIX + "media_previewer";
    public static final String SECOND_PAGE_KEY = META_PREFIX + "second_page";

    public static final String TAG = "ProxyManager";
    private Context context;

    // key -> <ClassName, ProxyObj>
    private HashMap<String, Pair<String, Object>> proxyPairs = new HashMap<>();

    /**
     * Set only after a parse with a non-null context, so a missing context leaves it false and a
     * later call retries.
     */
    private volatile boolean proxiesInitialized = false;
    /**
     * Set true after the first attempt even when no KNB target exists, so KNB init runs at most
     * once per process.
     */
    private volatile boolean knbInitialized = false;

    private ProxyManager() {
        setup();
    }

    /**
     * Rereads the context each time; initialize() runs this again, but both init steps return
     * early once their flags are set.
     */
    private void setup() {
        context = EnvContext.getInstance().getContext();

        initProxies();
        initKnb();
    }

    private synchronized void initProxies() {
        if (proxiesInitialized) {
            return;
        }

        if (context == null) {
            MLog.e(TAG, "must call init before init proxies.");
            return;
        }
        long start = System.currentTimeMillis();

        parseMetadata();
        proxiesInitialized = true;

        MLog.info(TAG, "init take %d ms", (System.currentTimeMillis() - start));
    }

    private void ensureInitialized() {
        if (proxiesInitialized) {
            return;
        } else {
            initProxies();
        }
    }

    private void parseMetadata() {
        try {
            final ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (info.metaData == null) {
                return;
            }

            String className;
            // Each prefixed key becomes an entry with a class name and no object yet, e.g.
            // "xm_sdk_integration_map" -> ("a.b.MapImpl", null), replacing any earlier entry under
            // that key.
            for (String key : info.metaData.keySet()) {
                if (TextUtils.isEmpty(key) || !key.startsWith(META_PREFIX)) {
                    continue;
                }

                className = info.metaData.getString(key);
                Pair pair = new Pair<>(className, null);
                proxyPairs.put(key, pair);
            }
        } catch (Exception ex) {
            MLog.error(TAG, ex, "parseTargetMetadata::failed");
        }
    }

    /**
     * Returns a cached object if the entry holds one, otherwise a new instance of the named class
     * via its no-arg constructor; any loading or construction failure yields null, and nothing is
     * cached here.
     */
    private <T> T obtainProxyTarget(String key) {
        Pair pair = proxyPairs.get(key);
        if (pair == null) {
            return null;
        }

        try {
            if (pair.second != null) {
                return (T) pair.second;
            }

            String className = (String) pair.first;
            ClassLoader classLoader = getClass().getClassLoader();
            Class<?> targetClass = classLoader.loadClass(className);
            return (T) targetClass.newInstance();
        } catch (Exception ex) {
            MLog.error(TAG, ex, "obtainProxyTarget::failed");
            return null;
        }
    }

    /**
     * Only the nine known keys resolve; any other key returns null even if metadata or
     * registerProxy stored it.
     */
    private synchronized <T> T getProxyOrNull(String key) {
        ensureInitialized();

        Class iface = null;
        if (MEDIA_EDITOR_KEY.equals(key)) {
            iface = IMediaEditor.class;
        } else if (IMAGE_LOADER_KEY.equals(key)) {
            iface = IImageModelLoader.class;
        } else if (MAP_KEY.equals(key)) {
            iface = IMap.class;
        } else if (SPEECH_KEY.equals(key)) {
            iface = ISpeech.class;
        } else if (CRYPTO_KEY.equals(key)) {
            iface = ICrypto.class;
        } else if (MEDIA_PICKER_KEY.equals(key)) {
            iface = IMediaPicker.class;
        } else if (MEDIA_PREVIEWER_KEY.equals(key)) {
            iface = IMediaPreviewer.class;
        } else if (SECOND_PAGE_KEY.equals(key)) {
            iface = ISecondPage.class;
        } else if (KNB_KEY.equals(key)) {
            iface = IKNB.class;
        }

        if (iface == null) {
            return null;
        }

        Pair pair = proxyPairs.get(key);
        if (pair == null) {
            return null;
        }

        Object result = null;
        // A filled second slot is returned as is, so objects from registerProxy come back
        // unwrapped, as do proxies cached by an earlier call.
        if (pair.second != null) {
            result = pair.second;
        } else {
            Object target = obtainProxyTarget(key);
            if (target != null) {
                BaseProxy proxy = new BaseProxy();
                proxy.setTarget(target);

                try {
                    // The proxy implements only the key's interface and delegates through
                    // BaseProxy; caching it means later calls reuse one proxy and one target
                    // instance.
                    result = Proxy.newProxyInstance(iface.getClassLoader(), new Class[]{iface}, proxy);
                    proxyPairs.put(key, Pair.create((String) pair.first, result));
                } catch (Exception ex) {
                    MLog.error(TAG, ex, "getProxyOrNull::failed");
                }
            }
        }

        return (T) result;
    }

    public static void initialize() {
        getInstance().setup();
    }

    @Nullable
    public static <T> T getProxy(String key) {
        return getInstance().getProxyOrNull(key);
    }

    public static void registerProxy(String key, Object target) {
        ProxyManager manager = getInstance();
        // Locks the same monitor as the synchronized methods, so registration cannot interleave
        // with parsing or lookup; a non-null target stored here is returned by getProxy without a
        // proxy wrapper.
        synchronized (manager) {
            manager.proxyPairs.put(key, Pair.create(null, target));
        }
    }

    private static ProxyManager getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * The holder's class initializer creates the single instance on the first getInstance call,
     * and JVM class-initialization locking ensures only one is built.
     */
    public static final class HOLDER {
        static final ProxyManager INSTANCE = new ProxyManager();

        private HOLDER() {}
    }

    private synchronized void initKnb() {
        if (knbInitialized) {
            return;
        }
        // Runs during construction, so only a KNB entry present in metadata by then can reach
        // init().
        IKNB knbProxy = (IKNB) getProxyOrNull(KNB_KEY);
        if (knbProxy != null) {
            MLog.info(TAG, "initKNB");
            knbProxy.init();
        }
        knbInitialized = true;
    }

}
