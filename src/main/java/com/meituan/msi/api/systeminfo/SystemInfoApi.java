package com.meituan.msi.api.systeminfo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.JsonObject;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.IMsiApi;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.constants.MPConstant;
import com.meituan.msi.util.ScreenUtil;
import com.meituan.msi.util.SystemInfoUtils;

/**
 * The system-info API ("systemInfo" in the ServiceLoader table): the window info of the calling
 * page, which the window-change module also sends when it changes.
 */
public class SystemInfoApi implements IMsiApi {

    /**
     * A container whose pages are not the whole activity window tells each page's window size.
     */
    public interface ISystemInfoWindow {
        /**
         * The page's window size in px, {width, height}; null where the page has the activity's window.
         */
        int[] getWindowSize(int pageId);
    }

    @MsiApiMethod(name = "getWindowInfo", response = WindowInfoChangeResponse.class)
    public WindowInfoChangeResponse getWindowInfo(MsiContext context) {
        JsonObject params = context.getJsonParams();
        int pageId = params == null ? -1 : MPConstant.getPageId(params);
        WindowInfoChangeResponse response = buildWindowInfoResponse(context.getActivity(), null, pageId, null);
        context.onSuccess(response);
        return response;
    }

    /**
     * The window info of a page of the activity (of the app where there is no activity): sizes in dp
     * over the pixel ratio, the window's own figures in "_mt". The window is the page's
     * where windowInfo gives one, else the activity's window; the font scale and orientation come
     * from the configuration given, else the activity's.
     */
    public static WindowInfoChangeResponse buildWindowInfoResponse(Activity activity, ISystemInfoWindow windowInfo,
                                                                   int pageId, Configuration configuration) {
        Context context = activity != null ? activity : ApiPortalGlobalEnv.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration config = configuration != null ? configuration : context.getResources().getConfiguration();
        float pixelRatio = metrics.density;

        int windowWidthPx = metrics.widthPixels;
        int windowHeightPx = metrics.heightPixels;
        int[] pageSize = windowInfo == null ? null : windowInfo.getWindowSize(pageId);
        if (pageSize != null && pageSize.length == 2) {
            windowWidthPx = pageSize[0];
            windowHeightPx = pageSize[1];
        } else if (activity != null && activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                windowWidthPx = decor.getWidth();
                windowHeightPx = decor.getHeight();
            }
        }

        WindowInfoChangeResponse response = new WindowInfoChangeResponse();
        response.pixelRatio = pixelRatio;
        response.screenWidth = Math.round(SystemInfoUtils.getRealScreenWidth(context) / pixelRatio);
        response.screenHeight = Math.round(SystemInfoUtils.getRealScreenHeight(context) / pixelRatio);
        response.windowWidth = Math.round(windowWidthPx / pixelRatio);
        response.windowHeight = Math.round(windowHeightPx / pixelRatio);
        response.orientation = ScreenUtil.convertOrientation(config.orientation);

        WindowInfoMtParam mt = new WindowInfoMtParam();
        mt.softMenuBarEnabled = SystemInfoUtils.isNavigationBarShown(context);
        mt.softMenuBarHeight = mt.softMenuBarEnabled ? SystemInfoUtils.getNavigationBarHeight(context) : 0;
        mt.realWindowHeight = windowHeightPx;
        mt.screenFontScale = Resources.getSystem().getConfiguration().fontScale;
        mt.windowFontScale = config.fontScale;
        mt.windowPixelRatio = pixelRatio;
        response._mt = mt;
        return response;
    }
}
