package com.sankuai.xm.imui.theme;

import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The UI kit's themes by chat type, and the pages that follow them. A chat type with no theme keeps
 * the pages' own look.
 */
public class ThemeManager {
    private static final ThemeManager INSTANCE = new ThemeManager();

    private final SparseArray<Theme> themes = new SparseArray<>();
    private final List<IThemeListener> listeners = new CopyOnWriteArrayList<>();

    public interface IThemeListener {
        void onThemeChanged(Theme theme);
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    /**
     * The theme of the chat type; null when it has none.
     */
    public synchronized Theme getTheme(short chatType) {
        return themes.get(chatType);
    }

    public void unregisterThemeListener(IThemeListener listener) {
        listeners.remove(listener);
    }
}
