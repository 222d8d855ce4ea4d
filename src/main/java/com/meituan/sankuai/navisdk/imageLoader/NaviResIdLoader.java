package com.meituan.sankuai.navisdk.imageLoader;

import android.content.res.Resources;

import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

import java.util.HashMap;

/**
 * 读取本地资源文件的 id
 *
 */
public class NaviResIdLoader {

    private static final String LOG_TAG = "NaviResIdLoader";


    /**
     * resources - resources 是资源加载需要使用的对象
     */
    public static Resources resources = AppProxy.getContext().getResources();

    /**
     * Drawable类型Type
     */
    public static final String DRAWABLE_TYPE = "drawable";

    /**
     * Raw 类型Type
     */
    public static final String RAW_TYPE = "raw";
    /**
     * packageName - 图片所在包名
     */
    public static final String packageName = AppProxy.getContext().getPackageName();

    /**
     * Keyed by type and name, so a name used under several types maps to one id per type.
     * MNStyleManager.clearCaches empties it.
     */
    static final HashMap<String, Integer> idCache = new HashMap<>();

    /**
     * 根据类型和名称获取对应的 id
     *
     * @param type 资源类型，如 drawable、raw
     * @param drawableName 需要获取的对应资源名称
     * @return 对应资源名称的 id
     */
    public static int getDrawableId(String type, String drawableName) {
        // Returns 0 when no resource matches or the lookup fails. Non-zero ids are cached.
        int drawableId = -1;
        try {
            if (idCache.containsKey(type + "/" + drawableName)) {
                drawableId = idCache.get(type + "/" + drawableName);
            } else {
                drawableId = 0;
            }
            if (drawableId != 0) {
                return drawableId;
            }

            // raw 直接有文件的后缀.mp3，统一去掉，进行访问
            boolean needReplace = RAW_TYPE.endsWith(type) && drawableName.endsWith(".mp3");
            if (needReplace) {
                // Applies when type is "raw". It strips the 4 characters of ".mp3", e.g.
                // "ding.mp3" becomes "ding", because resource names carry no extension.
                drawableName = drawableName.substring(0, drawableName.length() - 4);
            }
            drawableId = resources.getIdentifier(drawableName, type, packageName);
            if (drawableId != 0) {
                idCache.put(type + "/" + drawableName, drawableId);
                return drawableId;
            }
            LoganProxy.w("Shadow-MtNavi-NaviResIdLoader getDrawableId() called with 未找到图片资源: drawableName = [" + drawableName + "]", 3);
        } catch (Throwable throwable) {
            LoganProxy.w("Shadow-MtNavi-NaviResIdLoader getDrawableId() called with 未找到图片资源: drawableName = ["
                    + drawableName + "]" + throwable.getMessage(), 3);
        }
        return drawableId;
    }
}
