/*
 * Loads a font by file name from one of two places, chosen by whether the navigation manager
 * reports a preset environment. With a preset environment the font is read from the app assets
 * folder "mtnav_font"; asset failures are logged and give null. Otherwise the font is built from a
 * file in the plugin font directory, and exceptions there propagate to the caller. The method is
 * synchronized on the class, so loads run one at a time.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import android.graphics.Typeface;

import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import java.io.File;

public class MtNaviTypefaceLoader {

    private static final String TAG = "MtNaviResLoader";

    public synchronized static Typeface loadTypeface(String resName) {
        if (MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
            try {
                // For resName "a.ttf" the asset path is "mtnav_font/a.ttf" on Android's '/'
                // separator.
                return Typeface.createFromAsset(AppProxy.getContext().getAssets(), "mtnav_font" + File.separator + resName);
            } catch (Exception e) {
                LoganProxy.w(
                        "Shadow-MtNavi-MtNaviResLoader getBitmap() called with: resName = [" + resName + "]" + e.getMessage(),
                        3);
            }
        } else {
            // No try here, so a missing plugin font file or directory throws instead of returning
            // null.
            return Typeface.createFromFile(PluginManager.getInstance().pluginFontDir.getPath() + File.separator + resName);
        }

        return null;
    }
}
