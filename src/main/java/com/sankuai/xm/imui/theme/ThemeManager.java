package com.sankuai.xm.imui.theme;

import android.util.SparseArray;
import android.view.View;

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

    /**
     * Paints the target with the theme's drawable, or where it gives none, its colour; a theme
     * that gives neither leaves the target as it is.
     */
    public static void apply(int color, int resource, View target) {
        if (target == null) {
            return;
        }
        if (resource != 0) {
            target.setBackgroundResource(resource);
        } else if (color != 0) {
            target.setBackgroundColor(color);
        }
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
