/*
 * Shows and hides the junction ("cross") view during navigation, in two forms: a raster image
 * built from two downloaded pictures, or vector data passed straight through. isCrossActive and
 * pendingCross hold the state that the show calls, hideCross and the async image load all share.
 * An image request is built, signed, downloaded, overlaid and cropped on a worker task, then
 * handed to the UI thread. The shared data editor and the navigation listener are told only if
 * that request is still the latest and has not been hidden. Vector show and both hides notify them
 * directly.
 */
package com.meituan.sankuai.navisdk.cross;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.CrossImageInfo;
import com.meituan.sankuai.navisdk.api.inside.adapter.CommonData;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigationListenerImpl;
import com.meituan.sankuai.navisdk.api.inside.adapter.cache.CrossDataHolder;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviCross;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossInfo;
import com.meituan.sankuai.navisdk.infrastructure.TaskDispatcher;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.PicassoProxy;
import com.meituan.sankuai.navisdk.utils.BitmapUtil;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;

/**
 * content:路口大图业务层
 * 1、显示/隐藏真实路口大图
 * 2、显示/隐藏矢量路口大图
 */
public class NaviCrossWorker {

    /**
     * Set true by either show call and cleared by hideCross or by a failed load of the current
     * request; hideCross uses it to skip repeated hides.
     */
    private boolean isCrossActive = false;

    @NonNull
    private final CallManager callManager;

    private static final int CROSS_IMAGE_SIZE = 120;
    private static final long URL_EXPIRE_SECONDS = 3600L;
    private static final double CROP_WIDTH_RATIO = 0.75;
    /**
     * 17.5/50 = 0.35 of the image height sets the starting top of the crop window before it is
     * shifted up.
     */
    private static final float CROP_TOP_RATIO = 17.5f / 50;
    private static final float CROSS_HEIGHT_RATIO = 0.75f;
    /**
     * Info object of the latest show request. The load callbacks compare it by reference, so a
     * result from an older request neither shows nor clears the state of a newer one.
     */
    private Object pendingCross;

    public NaviCrossWorker(@NonNull CallManager manager) {
        this.callManager = manager;
    }

    /**
     * 真实路口大图 url地址拼接
     */
    private String buildImageUrl(CrossImageInfo crossImageInfo, boolean isBkg) {
        // A null info gives an empty URL plus an error report instead of an exception.
        if (crossImageInfo == null) {
            RaptorHelper.reportError("mt_navi_cross_error", "imageInfo");
            return "";
        }
        String imageBucket = crossImageInfo.getImageBucket();
        // Foreground and background differ only in the image id; bucket, base URL and signing are
        // shared.
        String recommendImageId = isBkg ? crossImageInfo.getBackgroundImageId() : crossImageInfo.getRecommendedId();
        String imageSubPath = new StringBuilder()
                .append(imageBucket)
                .append("/")
                .append(recommendImageId)
                .toString();
        String imageBaseUrl = crossImageInfo.getImageBaseUrl();
        String imageToken;
        String imageClientId = crossImageInfo.getImageClientId();
        String imageClientSecret = crossImageInfo.getImageClientSecret();

        long expire = URL_EXPIRE_SECONDS;
        // The signed path starts with a slash, while the URL below appends the sub path to the
        // base URL with no separator added.
        imageToken = buildSignedToken("/" + imageSubPath, expire, imageClientId, imageClientSecret);
        // Result has the form base + "bucket/id" + ".webp?token=" + token.
        return imageBaseUrl + imageSubPath + ".webp" + "?token=" + imageToken;
    }

    /**
     * 大图裁剪区域计算
     * 裁剪超出尺寸的异常处理 防止抛异常
     */
    private Rect computeCropRect(int mapWidth, int mapHeight) {
        // 按原图宽度与屏幕宽度的比例换算缩进距离
        float widthScale = (float) mapWidth / DeviceInfoUtil.getScreenWidth(NaviInit.getContext());
        // Window height is 75% of the image width, capped at the image height so it always fits
        // vertically. Example: 800x600 gives 600, and 600 is not above 600, so it stays.
        int cropWidth = (int) (mapWidth * CROP_WIDTH_RATIO);
        cropWidth = cropWidth > mapHeight ? mapHeight : cropWidth;
        // cropHeight only shifts the top edge; the returned rect is cropWidth rows tall.
        int cropHeight = (int) (cropWidth - DeviceInfoUtil.dp2px(50.0F) * widthScale);
        float height = mapHeight;
        // Example with an 800-wide image on a 400 px screen (scale 2), 600 high, and 50dp = 100
        // px: cropHeight = 600 - 200 = 400, top = 210 - (int)((400 - 240) * 0.5) = 210 - 80 = 130,
        // end = 730.
        int cropTop = (int) (CROP_TOP_RATIO * height) - (int) ((cropHeight - height * 0.4f) * 0.5);
        int cropEnd = cropWidth + cropTop;

        // A negative top is pinned to the image's top edge while keeping the window height.
        if (cropTop < 0) {
            cropTop = 0;
            cropEnd = cropWidth;
        }
        int cropBottom;
        // Overflow moves the window up so it ends at the last row. Since cropWidth <= mapHeight,
        // the new top is never negative; the example's 730 > 600 gives top 0 and bottom 600.
        if (cropEnd > mapHeight) {
            cropTop = mapHeight - cropWidth;
            cropBottom = mapHeight;
        } else {
            cropBottom = cropEnd;
        }
        // Full width is always kept; only the vertical range is cut.
        return new Rect(0, cropTop, mapWidth, cropBottom);
    }


    /**
     * 图片url地址token
     */
    private String buildSignedToken(String path, long expire, String clientId, String secret) {
        // The token carries the expiry moment in epoch seconds: a clock reading of 1,000,000 s
        // plus 3600 gives 1,003,600.
        long timestamp = System.currentTimeMillis() / 1000L + expire;
        StringBuilder sb = new StringBuilder();
        sb.append(path).append("\n")
                .append(secret).append("\n")
                .append(timestamp).append("\n")
                .append(clientId);
        // The digest covers path, secret, expiry and client id, newline-separated in this order;
        // changing the order or separator changes the signature.
        String sig = AppProxy.getMessageDigest(sb.toString().getBytes());
        // Token format: "1." + expiry + "." + client id + "." + digest.
        return "1." + timestamp + "." + clientId + "." + sig;
    }

    public void hideCross(int vectorStyle) {
        if (!isCrossActive) {//本次已经隐藏了 不再隐藏
            return;
        }
        // Clearing pendingCross here makes an image load still in flight drop its result, because
        // the UI step requires pendingCross to match its request.
        isCrossActive = false;
        pendingCross = null;
        CommonData.CommonDataEditor common = callManager.get(CommonData.CommonDataEditor.class);
        if (common != null) {
            common.setCrossShowing(isCrossActive);
        }
        NavigationListenerImpl impl = callManager.get(NavigationListenerImpl.class);
        if (impl != null) {
            // A style value of 21 takes the vector hide path; any other value hides the image
            // cross.
            if (vectorStyle == 21) {
                impl.hideVectorCross();
            } else {
                impl.hideCross();
            }
        }
    }

    /**
     * 加载真实路口大图并显示
     *
     * @param crossImageInfo   路口大图信息
     * @param vectorCrossGuide 路口引导信息
     */
    public void showImageCross(CrossImageInfo crossImageInfo, NaviVectorCrossGuideInfo vectorCrossGuide) {
        // When the switch is off the call returns before touching any state, so whatever is
        // currently shown stays as is.
        if (!callManager.get(ICommonData.class).getNaviGlobalSettings().getNaviCrossSwitch()) {
            return;
        }
        // State is set before loading, but the shared showing flag is updated only once the image
        // is ready, in the UI step.
        isCrossActive = true;
        pendingCross = crossImageInfo;
        loadCrossImage(crossImageInfo, vectorCrossGuide);
    }

    /**
     * 显示矢量路口
     */
    public void showVectorCross(NaviVectorCrossInfo crossInfo, NaviVectorCrossGuideInfo vectorCrossGuide) {
        if (!callManager.get(ICommonData.class).getNaviGlobalSettings().getNaviVectorCrossSwitch()) {
            return;
        }
        // Static holder fields are written before the listener is notified, so readers of the
        // holder see the same data the listener receives.
        CrossDataHolder.vectorCrossInfo = crossInfo;
        CrossDataHolder.vectorCrossGuideInfo = vectorCrossGuide;
        isCrossActive = true;
        // Replacing pendingCross makes any image load still in flight discard its result.
        pendingCross = crossInfo;
        CommonData.CommonDataEditor common = callManager.get(CommonData.CommonDataEditor.class);
        if (common != null) {
            common.setCrossShowing(isCrossActive);
        }
        NavigationListenerImpl impl = callManager.get(NavigationListenerImpl.class);
        if (impl != null) {
            impl.showVectorCross(crossInfo, vectorCrossGuide);
        }
    }

    public void loadCrossImage(CrossImageInfo crossImageInfo, NaviVectorCrossGuideInfo vectorCrossGuide) {
        final NaviCross naviCross = new NaviCross();
        final Runnable mainTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // loadBitmap returns the bitmap directly, so this task blocks until the
                    // foreground and background downloads both finish.
                    Bitmap foreground = PicassoProxy.loadBitmap(buildImageUrl(crossImageInfo, false));

                    RaptorHelper.reportErrorIfNull("mt_navi_cross_error", "foreground", foreground);
                    Bitmap bkg = PicassoProxy.loadBitmap(
                            buildImageUrl(crossImageInfo, true));


                    RaptorHelper.reportErrorIfNull("mt_navi_cross_error", "background", bkg);
                    // If the overlay yields null, getWidth throws and the catch below handles it,
                    // leaving icon null.
                    Bitmap bitmap = BitmapUtil.overlayBitmap(foreground, bkg);
                    Rect crop = computeCropRect(bitmap.getWidth(), bitmap.getHeight());
                    naviCross.icon = BitmapUtil.cropBitmap(bitmap, crop);
                    naviCross.setEntranceExitInfo(crossImageInfo.getEntranceAndExitInfo());
                    naviCross.setTime(crossImageInfo.getCrossId());
                    // The built cross and its guide info are also published to the static holder
                    // before the UI step runs.
                    CrossDataHolder.cross = naviCross;
                    CrossDataHolder.nextVectorCrossGuideInfo = vectorCrossGuide;
                } catch (Throwable throwable) {
                    // Cleared only while this request is still the latest one.
                    if (pendingCross == crossImageInfo) {
                        isCrossActive = false;
                        pendingCross = null;
                    }
                    //线程中 异常处理 防止闪退
                    RaptorHelper.reportException("mt_navi_cross_error", throwable);
                }
            }
        };
        /*
         * 真实路口大图图片处理结束 回调显示给引导器
         */
        Runnable showCrossRunnable = new Runnable() {
            @Override
            public void run() {
                // A null icon covers both a thrown exception and a crop that returned null.
                if (naviCross.icon == null) {
                    RaptorHelper.reportError("mt_navi_cross_error", "bitmap");
                    if (pendingCross == crossImageInfo) {
                        isCrossActive = false;
                        pendingCross = null;
                    }
                    return;
                }
                // Shown only if no hide ran since the request and no newer show replaced it.
                if (isCrossActive && pendingCross == crossImageInfo) {
                    CommonData.CommonDataEditor common = callManager.get(CommonData.CommonDataEditor.class);
                    if (common != null) {
                        common.setCrossShowing(isCrossActive);
                    }

                    NavigationListenerImpl impl = callManager.get(NavigationListenerImpl.class);
                    if (impl != null) {
                        impl.showCross(naviCross, vectorCrossGuide);
                    }
                }
            }
        };
        // showCrossRunnable runs after mainTask and reads naviCross.icon set there. If mainTask
        // throws, icon stays null, so the show step reports "bitmap" and clears the state if it
        // still belongs to this request.
        TaskDispatcher.createTask().execute(mainTask).postToUiThread(showCrossRunnable);
    }
}
