package com.meituan.sankuai.navisdk.imageLoader;

import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the image names the navigation UI asks for to the files the navigation plugin delivered in
 * its image directory: a name is the file name without its extension. The map is read from the
 * directory the first time it is needed.
 */
public final class NaviImageNameMap {

    private static volatile Map<String, String> sNames;

    private NaviImageNameMap() {
    }

    private static Map<String, String> names() {
        Map<String, String> names = sNames;
        if (names != null) {
            return names;
        }
        synchronized (NaviImageNameMap.class) {
            if (sNames == null) {
                Map<String, String> map = new HashMap<>();
                File dir = PluginManager.getInstance().pluginPicDir;
                File[] files = dir == null ? null : dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String fileName = file.getName();
                        int dot = fileName.lastIndexOf('.');
                        map.put(dot > 0 ? fileName.substring(0, dot) : fileName, fileName);
                    }
                }
                sNames = map;
            }
            return sNames;
        }
    }

    public static boolean contains(String imageName) {
        return imageName != null && names().containsKey(imageName);
    }

    /**
     * The file for an image name; a name with no file is returned as it is.
     */
    public static String getFileName(String imageName) {
        String fileName = imageName == null ? null : names().get(imageName);
        return fileName != null ? fileName : imageName;
    }
}
