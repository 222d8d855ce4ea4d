/*
 * Keeps two static registries for MRN pages: scenes by the tag of the React root they show, and
 * each scene's page delegate. Scenes are added and removed by root tag and can be looked up from
 * any thread. Delegates are held against their scene weakly, so an entry goes away once the scene
 * is no longer reachable elsewhere.
 */
package com.meituan.android.mrn.utils;

import com.meituan.android.mrn.container.IMRNScene;
import com.meituan.android.mrn.container.MRNBaseDelegate;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the MRN scene showing a React root, by the root view's tag.
 */
public class MRNSceneUtils {

    /**
     * An entry stays until unregisterScene is called for its tag, and registering a second scene
     * under the same tag replaces the first.
     */
    private static final Map<Integer, IMRNScene> SCENES_BY_ROOT_TAG = new ConcurrentHashMap<>();
    private static final Map<IMRNScene, MRNBaseDelegate> DELEGATES =
            Collections.synchronizedMap(new WeakHashMap<IMRNScene, MRNBaseDelegate>());

    /** The delegate that drives the scene's page. */
    public static void registerSceneDelegate(IMRNScene scene, MRNBaseDelegate delegate) {
        DELEGATES.put(scene, delegate);
    }

    public static MRNBaseDelegate getSceneDelegate(IMRNScene scene) {
        return DELEGATES.get(scene);
    }

    public static void registerScene(int rootTag, IMRNScene scene) {
        SCENES_BY_ROOT_TAG.put(rootTag, scene);
    }

    public static void unregisterScene(int rootTag) {
        SCENES_BY_ROOT_TAG.remove(rootTag);
    }

    public static IMRNScene getSceneByRootTag(int rootTag) {
        return SCENES_BY_ROOT_TAG.get(rootTag);
    }
}
