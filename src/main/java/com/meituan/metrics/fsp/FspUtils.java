package com.meituan.metrics.fsp;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.util.AppUtils;

/**
 * Static filters used during sampling. isActivityMonitored decides by page name and the configured
 * lists whether a page is sampled. isViewIncluded decides whether a view is eligible at all, and
 * isMeaningfulView whether it shows content worth counting.
 */
public class FspUtils {
    public static boolean isActivityMonitored(Activity activity, FspConfig fspConfig) {
        if (!fspConfig.isEnabled()) {
            return false;
        }

        //用页面名过滤
        String pageName = AppUtils.getActivityName(activity);

        // The white list wins over every name filter and over the black list.
        if (fspConfig.isInWhiteList(pageName)) {
            return true;
        }

        // A name is rejected if it is empty or contains any listed substring; some checks are
        // case-insensitive. Names containing mrn or reactnative are rejected only when
        // Metrics.mrnEnabled is false. A name that passes must also be absent from the black list.
        // For example, MainActivity passes unless blacklisted, while OrderWebViewActivity fails on
        // lowercase webview.
        return !(TextUtils.isEmpty(pageName) || pageName.contains("mmp")
                || pageName.contains("mgc") || pageName.toLowerCase().contains("webview")
                || pageName.contains("H5") || pageName.toLowerCase().contains("knb")
                || pageName.contains("wxapi") || pageName.contains("tencent")
                || pageName.contains("sina") || pageName.toLowerCase().contains("bridge")
                || pageName.toLowerCase().contains("route")
                || pageName.toLowerCase().contains("trans")
                || pageName.toLowerCase().contains("persmission")
                || pageName.toLowerCase().contains("permission")
                || pageName.contains("Dialog")
                || pageName.contains("DspActivity")
                || (!Metrics.mrnEnabled && (pageName.toLowerCase().contains("mrn") || pageName.contains("reactnative")))
        ) && !fspConfig.isInBlackList(pageName);
    }

    public static boolean isViewIncluded(View view) {
        if (view != null) {
            // On KitKat and later, detached views are excluded; below KitKat, attachment is not
            // checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !view.isAttachedToWindow()) {
                return false;
            } else {
                // Only the exact View class is excluded here. The ignore list also compares exact
                // classes, so subclasses of an ignored class still count.
                if (view.getClass().equals(View.class)) {
                    return false;
                } else {
                    return Metrics.getInstance().getIgnoredViewClasses() == null
                            || !Metrics.getInstance().getIgnoredViewClasses().contains(view.getClass());
                }
            }
        }
        return false;
    }

    // 没有图片的 ImageView 和没有背景的 ViewGroup 不计入
    public static boolean isMeaningfulView(View view) {
        // An ImageView without a drawable never counts. A ViewGroup counts only with a background,
        // and any other view always counts.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) {
            return false;
        }
        return !(view instanceof ViewGroup) || view.getBackground() != null;
    }
}
