// Stand-in for the hot-patch engine's patch store: the patches downloaded to this device, by name.
// No patch server is reached here, so the store stays empty.
package com.meituan.robust.assistant;

import com.meituan.robust.Patch;
import com.meituan.robust.RobustCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PatchManipulateImpl {
    private static final List<Patch> LOCAL_PATCHES = new CopyOnWriteArrayList<>();

    private PatchManipulateImpl() {
    }

    /**
     * A patch run's parameters: the app's version, channel, user, apk hash, device and strategy.
     */
    public PatchManipulateImpl(String appVersion, String channel, long userId, String apkHash, String uuid,
                               int userStrategyFlag, RobustCallBack callBack) {
    }

    /**
     * The local patches, sorted by name.
     */
    public static List<Patch> getSortedPatches() {
        List<Patch> patches = new ArrayList<>(LOCAL_PATCHES);
        Collections.sort(patches, new Comparator<Patch>() {
            @Override
            public int compare(Patch a, Patch b) {
                String left = a.getName() == null ? "" : a.getName();
                String right = b.getName() == null ? "" : b.getName();
                return left.compareTo(right);
            }
        });
        return patches;
    }
}
