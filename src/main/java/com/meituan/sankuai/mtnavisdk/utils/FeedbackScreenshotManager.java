/*
 * Captures the navigation screen for feedback as JPEG bytes and uploads such bytes to get a link.
 * takeScreenshot clears the cached bytes and starts an asynchronous capture of the map together
 * with the root container. On success or error the callback stores the result under the instance
 * lock and notifies the registered listeners. A listener added after the result arrived receives
 * the cached bytes at once, so it does not matter whether a listener registers before or after the
 * capture ends. Uploads are static and chain two requests: first a signed token, then the image
 * posted with that signature, reporting status 1 or 0 to NaviRaptor and Statistic on each exit.
 */
package com.meituan.sankuai.mtnavisdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import com.meituan.sankuai.mtnavisdk.feedback.network.RetrofitFeedbackService;
import com.meituan.sankuai.navisdk.api.inside.dto.VenusTokenDTO;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.playback.upload.screenshot.ScreenShotUtils;
import com.meituan.sankuai.navisdk.shadow.proxy.multipart.CallProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.multipart.MapChannelVenusImgDTO;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.CallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RequestBodyBuilderProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Response;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FeedbackScreenshotManager {

    private static final String TAG = "FeedbackScreenshotManager";

    /**
     * Lazily created singleton; getInstance is synchronized on the class, so concurrent first
     * calls still create one instance.
     */
    private static FeedbackScreenshotManager instance;

    public static synchronized FeedbackScreenshotManager getInstance() {
        if (instance == null) {
            instance = new FeedbackScreenshotManager();
        }
        return instance;
    }

    /**
     * null means no result yet, either cleared or still capturing. An empty array means the
     * capture ended with an error or a null bitmap, and listeners receive it like real data.
     */
    private volatile byte[] screenshotData = null;

    /**
     * Held in a set, so adding the same listener twice registers it once.
     */
    private final Set<OnGetScreenshotListener> listeners = new HashSet<>();

    /**
     * Clears both the cached bytes and the listeners. A capture still running will store its
     * result later but has nobody to notify.
     */
    public synchronized void clear() {
        screenshotData = null;
        listeners.clear();
    }

    /**
     * Each early return leaves screenshotData null, so listeners stay waiting until a later
     * capture succeeds.
     */
    public void takeScreenshot(View view, NaviView mNaviView) {
        screenshotData = null;
        if (view == null) {
            return;
        }
        View containerView = view.findViewById(ResourceProxy.ViewId.mtnv_rl_root_layout);
        if (containerView == null) {
            return;
        }
        if(mNaviView == null){
            return;
        }
        AbstractMapView mapView = mNaviView.getMapView();
        if(mapView == null){
            return;
        }
        // The capture utility is given a millisecond-timestamped file name under the inner
        // feedback directory. onSaved is empty, so that file is not used here.
        String picName = System.currentTimeMillis() + "_ScreenShot.png";
        String saveFilePath = FileUtil.getInnerFilePath(NaviInit.getContext(), "feedback");
        ScreenShotUtils.takeScreenShot(mapView.getMap(), containerView, saveFilePath, picName, new ScreenShotUtils.IScreenShotBack() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                byte[] data;
                // A null bitmap becomes an empty array rather than null, so listeners can tell a
                // finished capture with nothing in it from one still pending.
                if (bitmap == null) {
                    data = new byte[]{};
                } else {
                    data = BitmapUtils.toJpegBytes(bitmap);
                }
                // Storing and notifying share the lock used by addListener. A listener added at
                // the same time is either in the set when notified or sees the stored bytes when
                // it registers, never both and never neither.
                synchronized (FeedbackScreenshotManager.this) {
                    screenshotData = data;
                    notifyListeners();
                }
            }

            // A failure leaves screenshotData null and notifies no listener.
            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onSaved(String fileName, File file) {

            }

            @Override
            public void onError(Exception e) {
                // After logging, an error is delivered to listeners as an empty array, the same
                // form as a null bitmap.
                Statistic.ofString("UGC take Screenshot : ", "fail with " + e.getMessage()).logWithLevel("mtnavi_" + TAG, 1);
                synchronized (FeedbackScreenshotManager.this) {
                    screenshotData = new byte[]{};
                    notifyListeners();
                }
            }
        });


    }

    /**
     * The listener is called at once, on the caller's thread and under the lock, when a result is
     * already cached.
     */
    public synchronized void addListener(OnGetScreenshotListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            if (screenshotData != null) {
                listener.onScreenshotReceived(screenshotData);
            }
        }
    }

    public synchronized void removeListener(OnGetScreenshotListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Converts the bitmap to JPEG bytes and takes the same upload path.
     */
    public static void uploadBitmap(final Context context, Bitmap bitmap, final OnUploadFinishListener listener) {
        uploadScreenshot(context, BitmapUtils.toJpegBytes(bitmap), listener);
    }

    /**
     * context and listener are used without null checks.
     */
    public static void uploadScreenshot(final Context context, final byte[] data, final OnUploadFinishListener listener) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no connected network the listener fails at once, status 0 is reported, and no
        // request is sent.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            listener.onFailure();
            Map<String, String> tags = new HashMap<>();
            tags.put("status", "0");
            NaviRaptor.getInstance().reportFloat("mt_navi_ugc_image_upload", 0.0f, tags, "");
            Statistic.ofString("UGC Screenshot upload: ", "failure with 0").logWithLevel("mtnavi_" + TAG, 1);
            return;
        }
        RetrofitFeedbackService.FeedbackApi retrofitApi = RetrofitFeedbackService.getInstance().createFeedbackApi();
        Map<String, Object> m = new HashMap<>();
        m.put("key", "YOUR_VENUS_KEY");
        // First request fetches the upload token whose signature and expireTime sign the image
        // upload.
        final Call<VenusTokenDTO> venusTokenCall = retrofitApi.VenusToken(m);
        // A null call returns without calling the listener.
        if (venusTokenCall == null) {
            return;
        }

        RetrofitProxy.enqueue(venusTokenCall, new CallbackProxy<VenusTokenDTO>() {
            @Override
            public void onFailure(Call<VenusTokenDTO> call, Throwable t) {
                listener.onFailure();
                Map<String, String> tags = new HashMap<>();
                tags.put("status", "0");
                NaviRaptor.getInstance().reportFloat("mt_navi_ugc_image_upload", 0.0f, tags, "");
                Statistic.ofString("UGC Screenshot upload: ", "failure").logWithLevel("mtnavi_" + TAG, 1);
            }

            @Override
            public void onResponse(Call<VenusTokenDTO> call, Response<VenusTokenDTO> response) {
                // A missing response or body still calls onSuccess, with an empty string, while
                // the metric records status 0. After the network check, an empty url is what a
                // caller sees when no link was obtained.
                if (response == null) {
                    listener.onSuccess("");
                    Map<String, String> tags = new HashMap<>();
                    tags.put("status", "0");
                    NaviRaptor.getInstance().reportFloat("mt_navi_ugc_image_upload", 0.0f, tags, "");
                    Statistic.ofString("UGC Screenshot upload: ", "failure").logWithLevel("mtnavi_" + TAG, 1);
                    return;
                }
                final VenusTokenDTO venusTokenResponse = response.body();
                if (venusTokenResponse == null) {
                    listener.onSuccess("");
                    Map<String, String> tags = new HashMap<>();
                    tags.put("status", "0");
                    NaviRaptor.getInstance().reportFloat("mt_navi_ugc_image_upload", 0.0f, tags, "");
                    Statistic.ofString("UGC Screenshot upload: ", "failure").logWithLevel("mtnavi_" + TAG, 1);
                    return;
                }
                // An empty signature only reports an event; the upload still goes ahead with that
                // signature.
                if (TextUtils.isEmpty(venusTokenResponse.signature)) {
                    NaviRaptor.getInstance().reportEvent("mt_navi_ugc_upload_pic_token_response_error");
                }

                String picName = System.currentTimeMillis() + "_ScreenShot.png";

                RequestBody requestBody = RequestBodyBuilderProxy.build(data, "image/*");
                Call<MapChannelVenusImgDTO> call4 = CallProxy.getVenusApiCall(RetrofitFeedbackService.getInstance().createVenusApi(), requestBody,
                        picName, "travelfeedback", venusTokenResponse.signature, venusTokenResponse.expireTime);
                RetrofitProxy.enqueue(call4, new CallbackProxy<MapChannelVenusImgDTO>() {
                    @Override
                    public void onFailure(Call<MapChannelVenusImgDTO> call, Throwable t) {
                        listener.onFailure();
                        Map<String, String> tags = new HashMap<>();
                        tags.put("status", "0");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_image_upload", 0.0f, tags, "");
                        Statistic.ofString("UGC Screenshot upload: ", "failure with 1").logWithLevel("mtnavi_" + TAG, 1);
                    }

                    @Override
                    public void onResponse(Call<MapChannelVenusImgDTO> call, Response<MapChannelVenusImgDTO> response) {
                        // One tag map serves whichever exit is taken; each exit fills status once.
                        Map<String, String> tags = new HashMap<>();
                        if (response == null) {
                            listener.onSuccess("");
                            tags.put("status", "0");
                            NaviRaptor.getInstance().reportFloat("mt_navi_ugc_image_upload", 0.0f, tags, "");
                            Statistic.ofString("UGC Screenshot upload: ", "fail with 0").logWithLevel("mtnavi_" + TAG, 1);
                            return;
                        }
                        MapChannelVenusImgDTO body = response.body();
                        if (body == null) {
                            listener.onSuccess("");
                            tags.put("status", "0");
                            NaviRaptor.getInstance().reportFloat("mt_navi_ugc_image_upload", 0.0f, tags, "");
                            Statistic.ofString("UGC Screenshot upload: ", "fail with 1").logWithLevel("mtnavi_" + TAG, 1);
                            return;
                        }
                        // Only a success flag together with non-null data yields the link and
                        // status 1. Any other body, e.g. success true with data null, ends in
                        // onSuccess with an empty string and the log reason fail with 2.
                        if (body.success) {
                            if (body.data != null) {
                                listener.onSuccess(body.data.originalLink);
                                tags.put("status", "1");
                                NaviRaptor.getInstance().reportFloat("mt_navi_ugc_image_upload", 1.0f, tags, "");
                                Statistic.ofString("UGC Screenshot upload: ", "success").logWithLevel("mtnavi_" + TAG, 1);
                                return;
                            }
                        }
                        listener.onSuccess("");
                        tags.put("status", "0");
                        NaviRaptor.getInstance().reportFloat("mt_navi_ugc_image_upload", 0.0f, tags, "");
                        Statistic.ofString("UGC Screenshot upload: ", "fail with 2").logWithLevel("mtnavi_" + TAG, 1);
                    }
                });
            }

        });

    }

    /**
     * Called only while the instance lock is held. Because that lock is reentrant, a callback may
     * add or remove listeners on the same thread, so iteration runs over a copy to keep the live
     * set from changing under the loop.
     */
    private void notifyListeners() {
        if (listeners.isEmpty()) {
            return;
        }
        Set<OnGetScreenshotListener> listenersTmp = new HashSet<>(listeners);
        for (OnGetScreenshotListener listener : listenersTmp) {
            listener.onScreenshotReceived(screenshotData);
        }
    }


    public interface OnGetScreenshotListener {
        /**
         * Receives an empty array when the capture ended with an error or a null bitmap.
         */
        void onScreenshotReceived(byte[] screenshot);
    }

    public interface OnUploadFinishListener {
        /**
         * url is the uploaded image link, or an empty string when a request finished without one.
         */
        void onSuccess(String url);

        void onFailure();
    }
}
