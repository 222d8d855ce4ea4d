/*
 * Static helpers for bundle handling. It derives a bundle name from a path and stores bundle
 * content in JSBundleManager, and it offers a deprecated reset that clears a module and then
 * resets the JS engine.
 */
package com.dianping.picassocontroller;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PicassoModuleUtil;
import com.dianping.picassocontroller.jse.PicassoJSEngineManager;

public class PicassoControllerUtils {

	public static String getBundleName(String path) {
		String bundleName = "";
		if (!TextUtils.isEmpty(path)) {
			if (path.contains("@")) {
				String[] splits = path.split("/");
				if (splits.length > 1) {
					bundleName = splits[splits.length - 1];
				}
			} else {
				bundleName = path;
			}
		}
		return bundleName;
	}


    @Deprecated
    public static void clearModule(Context context, Class clazz) {
        PicassoModuleUtil.clearModule(clazz);
        // The module is cleared before the engine reset, which is passed null.
        PicassoJSEngineManager.getInstance(context).getEngine().reset(null);
    }

	@Deprecated
	public static void putBundleWithContext(Context context, String bundleName, String content) {
		PicassoControllerUtils.putBundle(bundleName, content);
	}

	public static void putBundle(String bundleName, String content) {
		JSBundleManager.put(bundleName, content);
	}

}
