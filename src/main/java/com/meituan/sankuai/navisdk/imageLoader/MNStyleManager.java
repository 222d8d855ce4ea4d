package com.meituan.sankuai.navisdk.imageLoader;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;

import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;

/**
 * <p>
 * MNStyleManager 用于管理导航 SDK 的样式（包括昼夜模式）和资源（图片）。
 * </p>
 * <p>
 * MNStyleManager 主要提供读取样式、读取图片资源的能力。具体能力如下表：
 * </p>
 * <table border="1">
 *     <caption>MNStyleManager 能力一览</caption>
 *     <tr>
 *         <th>工具方法</th>
 *         <th>用法</th>
 *         <th>作用说明</th>
 *         <th>备注</th>
 *     </tr>
 *     <tr>
 *         <td>setNightMode</td>
 *         <td>MNStyleManager.setNightMode()</td>
 *         <td>用于设置导航SDK昼夜模式</td>
 *         <td></td>
 *     </tr>
 *     <tr>
 *         <td>isNightMode</td>
 *         <td>MNStyleManager.isNightMode()</td>
 *         <td>获取导航SDK是否是夜间模式；内部依赖setNightMode 的设置</td>
 *         <td></td>
 *     </tr>
 *     <tr>
 *         <td>getColor</td>
 *         <td>MNStyleManager.getColor(R.color.red)</td>
 *         <td>获取颜色值，自动适配颜色模式（昼 / 夜）</td>
 *         <td>用于替代使用 Resources.getColor()</td>
 *     </tr>
 *     <tr>
 *         <td>setBackgroundByName</td>
 *         <td>MNStyleManager.setBackgroundByName(view, "bg_convex")</td>
 *         <td>设置背景，自动适配颜色模式（昼 / 夜）</td>
 *         <td>用于设置背景，代替使用 View.setBackground() 的方式</td>
 *     </tr>
 *     <tr>
 *         <td>setImageByName</td>
 *         <td>MNStyleManager.setImageByName(view, "bg_convex")</td>
 *         <td>设置图片，自动适配颜色模式（昼 / 夜）</td>
 *         <td>用于设置图片，代替使用 ImageView.setImageDrawable() 的方式</td>
 *     </tr>
 *     <tr>
 *         <td>setTextColorRes</td>
 *         <td>MNStyleManager.setTextColorRes(view, R.color.red)</td>
 *         <td>设置 TextView 颜色</td>
 *         <td>用于设置颜色，代替使用 TextView.setTextColor() 的方式</td>
 *     </tr>
 *     <tr>
 *         <td>setTextColorStateRes</td>
 *         <td>MNStyleManager.setTextColorStateRes(view, R.color.red)</td>
 *         <td>设置 TextView 颜色状态</td>
 *         <td>用于设置颜色，代替使用 TextView.setTextColor() 的方式</td>
 *     </tr>
 *     <tr>
 *         <td>setBackgroundColorRes</td>
 *         <td>MNStyleManager.setBackgroundColorRes(view, R.color.red)</td>
 *         <td>设置彩色背景</td>
 *         <td>用于设置背景，代替使用 View.setBackgroundColor() 的方式</td>
 *     </tr>
 *     <tr>
 *         <td>getDrawableByName</td>
 *         <td>MNStyleManager.getDrawableByName("bg_convex")</td>
 *         <td>根据名字获取 Drawable，自动适配颜色模式（昼 / 夜）</td>
 *         <td>根据名字获取 Drawable 图片套件</td>
 *     </tr>
 *     <tr>
 *         <td>getBitmap</td>
 *         <td>MNStyleManager.getBitmap("bg_convex")</td>
 *         <td>根据名字获取 Bitmap，自动适配颜色模式（昼 / 夜）</td>
 *         <td>根据名字获取 Bitmap 图片套件</td>
 *     </tr>
 *     <tr>
 *         <td>setImageDrawableRes</td>
 *         <td>MNStyleManager.setImageDrawableRes(view, mtnv_icon_speaker)</td>
 *         <td>设置图片，自动适配颜色模式（昼 / 夜）</td>
 *         <td>根据 ID 设置图片</td>
 *     </tr>
 *     <tr>
 *         <td>clearCaches</td>
 *         <td>MNStyleManager.clearCaches()</td>
 *         <td>清空夜间资源 id 与图片名对应 id 的本地缓存</td>
 *         <td></td>
 *     </tr>
 * </table>
 *
 */
public class MNStyleManager {

    // NIGHT_SUFFIX - night 图片的后缀名
    private static final String NIGHT_SUFFIX = "_night";
    // EMPTY - 空字符串
    private static final String EMPTY = "";

    // nightIdCache - 用于缓存夜间模式的资源 id，不需要重复拼接与查找
    private static final SparseIntArray nightIdCache = new SparseIntArray();
    // nightMode - 是否为夜间模式，使用volatile修饰，需要在多线程环境下生效
    private static volatile boolean nightMode;
    // resources - 默认从 AppProxy 的 context 中获取，可通过 setResources 替换
    private static Resources resources = AppProxy.getContext().getResources();
    // packageName - 图片所在包名
    private static final String packageName = AppProxy.getContext().getPackageName();

    /**
     * clearCaches - 用于清空夜间资源 id 与图片名对应 id 的本地缓存
     */
    public static void clearCaches() {
        // 清空夜间模式的资源 id
        nightIdCache.clear();
        // 把图片名对应 id 的 map 清空
        NaviResIdLoader.idCache.clear();
    }

    /**
     * setResources - setResources 用于设置 Resource 对象，设置后会清空本地缓存
     * @param resources 新的资源对象，为 null 时不做处理
     */
    public static void setResources(Resources resources) {
        // A null Resources is ignored, and the current one stays in use together with its caches.
        if (resources == null) {
            return;
        }
        MNStyleManager.resources = resources;
        // Cached night ids and name ids were resolved against the old Resources, so they are
        // dropped after the swap.
        clearCaches();
    }

    /**
     * setTextColorStateRes - setTextColorStateRes 用于设置 TextView 的颜色，颜色参数为 colorRes
     * @param textView 设置 Text 文案颜色的 TextView
     * @param colorRes Text 文案颜色的 res 目录下的参数
     */
    public static void setTextColorStateRes(TextView textView, @ColorRes int colorRes) {
        if (textView == null) {
            return;
        }
        // Without Resources the text color is left unchanged.
        if (resources == null) {
            return;
        }
        textView.setTextColor(resources.getColorStateList(getNightColorId(colorRes)));
    }

    /**
     * setBackgroundColorRes - setBackgroundColorRes 用于设置 View 背景颜色的 id
     * @param view 设置背景色的 View
     * @param colorRes 背景色的 res 目录下的参数
     */
    public static void setBackgroundColorRes(View view, @ColorRes int colorRes) {
        if (view == null) {
            return;
        }
        view.setBackgroundColor(getColor(colorRes));
    }

    /**
     * getColor - getColor 用于获取指定颜色的值
     * @param colorRes 颜色的 res 目录下的参数
     * @return int值 对应的颜色参数
     */
    public static int getColor(int colorRes) {
        // Without Resources this returns 0, the fully transparent color int, and setTextColorRes
        // and setBackgroundColorRes then apply it.
        if (resources == null) {
            return 0;
        }
        int nightIdColor = getNightColorId(colorRes);
        return resources.getColor(nightIdColor);
    }

    /**
     * getColorStateList - getColorStateList 用于获取指定颜色的 ColorStateList
     * @param colorRes 颜色的 res 目录下的参数
     * @return 对应的 ColorStateList
     */
    public static ColorStateList getColorStateList(int colorRes) {
        if (resources == null) {
            return null;
        }
        int nightIdColor = getNightColorId(colorRes);
        return resources.getColorStateList(nightIdColor);
    }

    /**
     * setImageDrawableRes - setImageDrawableRes 用于给 ImageView 控件设置图片
     * @param imageView 需要设置图片的 Imageview 控件
     * @param drawableRes 图片在 res 目录下的图片 id
     */
    public static void setImageDrawableRes(ImageView imageView, @DrawableRes int drawableRes) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = getDrawable2(drawableRes);
        imageView.setImageDrawable(drawable);
    }

    public static void setImageByName(ImageView imageView, String drawableName) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = getDrawableByName(drawableName);
        imageView.setImageDrawable(drawable);
    }

    /**
     * setBackgroundDrawableRes - setBackgroundDrawableRes 用于给 View 设置背景
     * @param view 需要设置图片背景的控件
     * @param drawableRes 背景图片在 res 目录下的图片 id
     */
    public static void setBackgroundDrawableRes(View view, @DrawableRes int drawableRes) {
        if (view == null) {
            return;
        }
        Drawable drawable = getDrawable2(drawableRes);
        view.setBackground(drawable);
    }

    public static void setBackgroundByName(View view, String drawableName) {
        if (view == null) {
            return;
        }
        Drawable drawable = getDrawableByName(drawableName);
        view.setBackground(drawable);
    }

    /**
     * Tries the night variant first. If that id cannot be loaded, it retries the given id through
     * the application context, and returns null if both attempts fail.
     */
    public static Drawable getDrawable2(int drawableId) {
        if (resources == null) {
            return null;
        }
        try {
            int nightIdColor = getNightDrawableId(drawableId);
            return resources.getDrawable(nightIdColor);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            try {
                return AppProxy.getContext().getDrawable(drawableId);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Only Resources.NotFoundException is caught here. A file that fails to decode makes
     * NaviImageLoader return null rather than throw.
     */
    public static Drawable getDrawableByName(String imageName) {
        try {
            return NaviImageLoader.getDrawable(getNightImageName(imageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * setTextColorRes - setTextColorRes 用于设置 TextView 控件的字体颜色
     * @param textView 需要设置字体颜色的控件
     * @param drawableRes 字体颜色在 res 目录下的颜色 id
     */
    public static void setTextColorRes(TextView textView, @ColorRes int drawableRes) {
        if (textView == null) {
            return;
        }
        int nightIdColor = getColor(drawableRes);
        textView.setTextColor(nightIdColor);
    }

    // 用于将 idInt 转为 idString ，如 getResourceEntryName(R.drawable.xxxxx) = 'xxxxx'
    private static String getResourceEntryName(@IdRes int id) {
        // Any lookup failure yields EMPTY instead of an exception.
        if (resources == null) {
            return EMPTY;
        }

        try {
            return resources.getResourceEntryName(id);
        } catch (Throwable throwable) {
            return EMPTY;
        }
    }

    /**
     * In night mode this maps an id to the drawable named "<entry>_night" in the same package,
     * e.g. icon_speaker to icon_speaker_night. It returns the given id when there is no such
     * drawable or the lookup throws.
     */
    public static int getNightDrawableId(int drawableId) {
        if (nightMode) {
            try {
                // SparseIntArray returns 0 for absent keys, and 0 is never a valid resource id, so
                // 0 means not cached.
                int nightCache = nightIdCache.get(drawableId);
                if (nightCache != 0) {
                    return nightCache;
                }

                String entryName = getResourceEntryName(drawableId);
                String nightEntryName = entryName + NIGHT_SUFFIX;

                int nightRes = resources.getIdentifier(nightEntryName, "drawable", packageName);
                // Only hits are cached, so a missing night variant is looked up again on every
                // call.
                if (nightRes != 0) {
                    // Colors and drawables share nightIdCache, keyed by the original resource id.
                    nightIdCache.put(drawableId, nightRes);
                    return nightRes;
                }
            } catch (Throwable e) {
                return drawableId;
            }

        }
        return drawableId;
    }

    // 直接用于获取夜间模式的颜色，item 为 colorId
    public static int getNightColorId(int colorId) {
        // Uses the same lookup as getNightDrawableId, but for the "color" type. In day mode
        // colorId is returned untouched.
        if (nightMode) {
            // 如果已经设置为夜间模式
            try {
                int nightCache = nightIdCache.get(colorId);
                if (nightCache != 0) {
                    return nightCache;
                }

                String entryName = getResourceEntryName(colorId);
                String nightEntryName = entryName + NIGHT_SUFFIX;

                int nightRes = resources.getIdentifier(nightEntryName, "color", packageName);
                if (nightRes != 0) {
                    nightIdCache.put(colorId, nightRes);
                    return nightRes;
                }
            } catch (Throwable e) {
                return colorId;
            }
        }
        return colorId;
    }

    /**
     * The night name is imageName plus "_night", e.g. "bg_convex" becomes "bg_convex_night". It is
     * used only when the image map lists that name; otherwise the day name is returned.
     */
    public static String getNightImageName(String imageName) {
        if (nightMode) {
            String nightName = NIGHT_SUFFIX;
            nightName = imageName + nightName;
            if (NaviImageLoader.hasImage(nightName)) {
                return nightName;
            }
        }
        return imageName;
    }

    /**
     * Uses the same night-name rule as getDrawableByName. Outside the preset environment the
     * bitmap may be the instance held in NaviImageLoader's cache.
     */
    public static Bitmap getBitmap(String imageName) {
        try {
            return NaviImageLoader.getBitmap(getNightImageName(imageName));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String passThrough(String string) {
        return string;
    }

    /**
     * setNightMode - setNightMode 用于设置昼夜模式
     * @param nightMode 昼夜模式
     */
    public static void setNightMode(boolean nightMode) {
        // Affects only later lookups; views already styled keep the resources they were given.
        MNStyleManager.nightMode = nightMode;
    }

    /**
     * isNightMode - isNightMode 用于获取昼夜模式
     * @return 是否为夜间模式
     */
    public static boolean isNightMode() {
        if (nightMode) {
            return true;
        } else {
            return false;
        }
    }
}
