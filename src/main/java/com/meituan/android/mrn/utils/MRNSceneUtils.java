package com.meituan.android.mrn.utils;

import com.meituan.android.mrn.container.IMRNScene;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the MRN scene showing a React root, by the root view's tag.
 */
public class MRNSceneUtils {

    private static final Map<Integer, IMRNScene> SCENES_BY_ROOT_TAG = new ConcurrentHashMap<>();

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
