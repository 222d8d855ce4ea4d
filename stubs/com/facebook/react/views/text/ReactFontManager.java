// Stand-in for the React Native text component: registry of custom typefaces by font family.
package com.facebook.react.views.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {

    private static final String[] EXTENSIONS = {"", "_bold", "_italic", "_bold_italic"};
    private static final String[] FILE_EXTENSIONS = {".ttf", ".otf"};
    private static final String FONTS_ASSET_PATH = "fonts/";

    private static ReactFontManager sReactFontManagerInstance;

    private final Map<String, SparseArray<Typeface>> mFontCache = new HashMap<>();

    public static synchronized ReactFontManager getInstance() {
        if (sReactFontManagerInstance == null) {
            sReactFontManagerInstance = new ReactFontManager();
        }
        return sReactFontManagerInstance;
    }

    public synchronized void setTypeface(String fontFamilyName, int style, Typeface typeface) {
        if (typeface == null) {
            return;
        }
        SparseArray<Typeface> styles = mFontCache.get(fontFamilyName);
        if (styles == null) {
            styles = new SparseArray<>(4);
            mFontCache.put(fontFamilyName, styles);
        }
        styles.put(style, typeface);
    }

    public synchronized Typeface getTypeface(String fontFamilyName, int style, AssetManager assetManager) {
        SparseArray<Typeface> styles = mFontCache.get(fontFamilyName);
        Typeface typeface = styles == null ? null : styles.get(style);
        if (typeface == null) {
            typeface = createTypeface(fontFamilyName, style, assetManager);
            setTypeface(fontFamilyName, style, typeface);
        }
        return typeface;
    }

    private static Typeface createTypeface(String fontFamilyName, int style, AssetManager assetManager) {
        String extension = EXTENSIONS[style];
        for (String fileExtension : FILE_EXTENSIONS) {
            String fileName = FONTS_ASSET_PATH + fontFamilyName + extension + fileExtension;
            try {
                return Typeface.createFromAsset(assetManager, fileName);
            } catch (RuntimeException e) {
                // not in assets under this name; try the next one
            }
        }
        return Typeface.create(fontFamilyName, style);
    }
}
