// Stand-in for React Native's image helper that resolves a bundled image's name to the app's drawable resource id.
package com.facebook.react.views.imagehelper;

import android.content.Context;
import android.text.TextUtils;

public class ResourceDrawableIdHelper {

    private static final ResourceDrawableIdHelper INSTANCE = new ResourceDrawableIdHelper();

    public static ResourceDrawableIdHelper getInstance() {
        return INSTANCE;
    }

    /** The drawable's id for a name such as "icon_back" (lower case, dashes as underscores), or 0. */
    public int getResourceDrawableId(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        name = name.toLowerCase().replace("-", "_");
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
