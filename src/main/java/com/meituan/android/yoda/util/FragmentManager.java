package com.meituan.android.yoda.util;

import androidx.fragment.app.Fragment;

import com.meituan.android.yoda.interfaces.ICreator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The verify pages by verify type: each page registers a creator, and the host activity asks
 * for the page of the type a verification shows.
 */
public final class FragmentManager {
    private static final FragmentManager INSTANCE = new FragmentManager();
    private final Map<Integer, ICreator<? extends Fragment>> creators = new ConcurrentHashMap<>();

    private FragmentManager() {
    }

    public static FragmentManager getInstance() {
        return INSTANCE;
    }

    public void register(ICreator<? extends Fragment> creator) {
        creators.put(creator.getType(), creator);
    }

    /** The creator of the page for type, null when the SDK has none. */
    public ICreator<? extends Fragment> get(int type) {
        return creators.get(type);
    }

    public void clear() {
        creators.clear();
    }
}
