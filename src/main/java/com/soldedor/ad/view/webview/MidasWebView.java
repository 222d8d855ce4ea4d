/*
 * Shows an HTML ad inside a WebView and links the page's script to the host app. loadAd sets the
 * page width in dip and loads the ad URL. On each page finish a bridge script is injected, and the
 * page then talks back through JavaScript prompt calls that onJsPrompt handles by message name:
 * fetching ad data, showing the view, opening links, reporting errors and sending feedback. Each
 * page start also arms a timeout, and the loaded, failed and timeout flags shared by these
 * callbacks decide whether the ad is reported as loaded or failed. Progress and feedback are
 * posted as MidasEvent objects on an optional Subject event bus.
 */
package com.soldedor.ad.view.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dianping.midas.R;
import com.dianping.util.ViewUtils;
import com.soldedor.ad.feedback.event.MidasEvent;
import com.soldedor.ad.util.MidasTools;
import com.soldedor.ad.view.IMidasAdView;
import com.soldedor.ad.view.IMidasAdViewListener;
import com.soldedor.ad.view.IMidasAdViewScrollListener;
import com.soldedor.ad.view.webview.bridge.MidasJavascriptBridge;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.subjects.Subject;

public class MidasWebView extends WebView implements IMidasAdView {
    private static String TAG = "com.dianping.advertisement.view.MidasWebView";

    protected MidasJavascriptBridge bridge;
    private WebSettings settings;

    /**
     * Set to this by loadAd and then used as the view passed to listener callbacks; the casts to
     * MidasWebView in the failure paths rely on it being set, so failures reported before loadAd
     * runs have nothing to hide.
     */
    private IMidasAdView adView = null;
    /**
     * Set by TimeOutTaskRunnable when the timeout passes with the view neither loaded nor failed;
     * after that, the next prompt with a non-empty value hides the view and reports failure
     * instead of being handled by its message name.
     */
    private boolean timeout = false;
    private boolean viewLoaded = false;
    private boolean loadFailed = false;
    private static final int DEFAULT_TIMEOUT = 5 * 1000;

    /**
     * Delay in milliseconds between a page start and the timeout check; 5000 unless the timeout
     * constructor overrides it.
     */
    private int timeoutMillis = DEFAULT_TIMEOUT;
    /**
     * Created on the constructing thread, so Handler's no-argument constructor ties it to that
     * thread's Looper and the timeout task runs there.
     */
    private TimeOutHandler timeOutHandler = new TimeOutHandler();
    private TimeOutTaskRunnable timeOutTask = new TimeOutTaskRunnable(this);
    /**
     * Guards the loadView prompt so the view is made visible and onAdLoaded fires only once, even
     * if the page sends loadView again.
     */
    private boolean viewShown = false;

    private IMidasAdViewListener listener;
    private IMidasAdViewScrollListener scrollListener;
    private String adData;
    private Subject eventBus;

    /**
     * Top of this view on screen in dip, cached by onLayout and updated by getExposedViewLocation;
     * sent as viewTop in return_back and feedback reports.
     */
    private int screenTop;
    /**
     * Filled only by a doFeedback prompt with act 2; onReturnBack sends nothing while it is empty.
     */
    private String feedbackUrl = "";



    public MidasWebView(Context context) {
        super(context);
    }

    public MidasWebView(Context context, int timeout) {
        this(context, timeout, null);
    }

    /**
     * Only this constructor, reached also through the (Context, int) one, calls setup; views built
     * with the other constructors get no bridge, clients, settings or timeout handling.
     */
    public MidasWebView(Context context, int timeout, @Nullable ISurveillanceHelper surveillanceHelper) {
        super(context);
        timeoutMillis = timeout;
        setup();
    }

    public MidasWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmEventBus(Subject eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Posts the webview_loaded event instead of sending it at once; eventBus is read only when the
     * runnable runs, so a bus set after construction but before then is still used.
     */
    private void getRenderViewLocation() {
        post(new Runnable() {
            public void run() {
                if (eventBus != null) {
                    eventBus.onNext(new MidasEvent("webview_loaded"));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Caches the top only when the layout changed; e.g. a screen y of 300 px at density 2.0 is
        // stored through ViewUtils.px2dip as the dip value.
        if (changed) {
            int[] local_position = new int[2];
            this.getLocationOnScreen(local_position);

            this.screenTop = ViewUtils.px2dip(this.getContext(), local_position[1]);
        }
    }

    /**
     * Recomputes screenTop as the on-screen y plus the scroll listener's offset when that offset
     * is zero or more; with no listener or a negative offset it returns the value onLayout cached.
     */
    private int getExposedViewLocation() {
        if (this.scrollListener != null) {
            int delta = this.scrollListener.getScrollOffset();
            if (delta >=0) {
                int[] local_position = new int[2];
                this.getLocationOnScreen(local_position);

                this.screenTop = ViewUtils.px2dip(this.getContext(), local_position[1] + delta);
            }
        }

        return this.screenTop;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (eventBus != null) {
            eventBus.onNext(new MidasEvent("destory"));
        }

        super.onDetachedFromWindow();
    }


    /**
     * createBridge runs before the chrome and view clients are set, and the bridge script itself
     * is injected later in onPageFinished; JavaScript is enabled here because the page depends on
     * that injected bridge.
     */
    private void setup() {
        getRenderViewLocation();

        settings = getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(false);

        createBridge();

        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        // Blocks focus for this view and its children, so the ad cannot take keyboard focus from
        // the host screen.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        setFocusable(false);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);



        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        settings.setDisplayZoomControls(false);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setGeolocationEnabled(true);

        settings.setAppCacheEnabled(false);

        // 不支持缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        setWebChromeClient(new MidasWebView.InternalWebChromeClient());
        setWebViewClient(new MidasWebView.InternalWebViewClient());

    }

    @Override
    public void setAdViewListener(IMidasAdViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setScrollListener(IMidasAdViewScrollListener listener) {
        this.scrollListener = listener;
    }


    @Override
    public void loadAd(Bundle urlParams, Bundle channelParams, JSONObject extraParams) {
        adView = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // px -> dip
        int dip_width = (int)(dm.widthPixels/dm.density + 0.5);

        adData = urlParams.getString("adData");
        if (TextUtils.isEmpty(adData)) {
            if (listener != null) {
                listener.onAdFailed(adView);
            }

            return ;
        }

        // The page receives the width as a query parameter, e.g. viewUrl followed by ?width=360;
        // viewUrl is assumed to have no query string of its own.
        String url = urlParams.getString("viewUrl") + "?width=" + dip_width;

        this.loadUrl(url);

    }

    /**
     * Sends the stored adData string to the page's getData handler through the bridge; the reply
     * is only printed, so the page must use the data itself.
     */
    private void requestAdData() {
        if (this.bridge == null) {
            return;
        }

        this.bridge
                .callHandlerWithCallback(
                        "getData", adData,
                        new MidasJavascriptBridge.WVJBResponseCallback() {
                            @Override
                            public void onResponse(String data) {
                                System.out.println("adData callback " + data);
                            }
                        });
    }

    @Override
    public boolean updateAdData(JSONObject adData) {
        if (adView != null && adView != this) {
            return adView.updateAdData(adData);
        }

        return false;
    }

    @Override
    public boolean checkExposure() {
        if (!ViewCompat.af(this)) {
            return true;
        }

        if (adView != null) {
            Rect visibleRect = new Rect();
            boolean visible = getVisibleRect(visibleRect);

            // Runs on every call while part of the view is visible, so first_exposed and
            // onScrollEnd can be posted many times.
            if (visible) {
                if (eventBus != null) {
                    eventBus.onNext(new MidasEvent("first_exposed"));
                }
                // The visible rectangle comes from getVisibleRect in dip, e.g.
                // {"x":0,"y":12,"width":360,"height":200}; a put failure is printed and the
                // partial object is still sent.
                JSONObject rect = new JSONObject();
                try {
                    rect.put("x", visibleRect.left);
                    rect.put("y", visibleRect.top);
                    rect.put("width", visibleRect.width());
                    rect.put("height", visibleRect.height());
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                if (bridge != null) {
                    this.bridge
                            .callHandlerWithCallback(
                                    "onScrollEnd", rect.toString(),
                                    new MidasJavascriptBridge.WVJBResponseCallback() {
                                        @Override
                                        public void onResponse(String data) {
                                        }
                                    });

                }




            }
        }

        return  true;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The \A delimiter makes the whole stream one token, so the script is read in one piece; an
     * empty stream gives an empty string, and the stream is closed only when reading finishes
     * without throwing.
     */
    private String readStream(InputStream inputStream) {
        String result = "";
        try {
            Scanner s = new Scanner(inputStream,
                    "UTF-8").useDelimiter("\\A");
            result = s.hasNext() ? s.next() : "";
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Nudge the scroll position by one pixel and restore it.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            int oldY = getScrollY();
            scrollTo(getScrollX(), getScrollY() + 1);
            scrollTo(getScrollX(), oldY);
        }

        return super.onTouchEvent(e);
    }

    private void createBridge() {
        // UserServerHandler is given to the bridge as its handler for calls that come from the
        // page.
        bridge = new MidasJavascriptBridge(getContext(), this, new MidasWebView.UserServerHandler());
    }

    // Visible part of this view, converted to dip.
    private boolean getVisibleRect(Rect visibleRect) {
        Rect windowRect = new Rect();
        // getLocalVisibleRect reports the visible part in this view's own pixel coordinates and
        // returns false when no part is visible.
        boolean working = this.getView().getLocalVisibleRect(windowRect);

        if (visibleRect != null) {
            float contentDensity = getContext().getResources().getDisplayMetrics().density;
            // Each edge is rounded to the nearest dip; e.g. left 101 px at density 2.0 gives 50.5
            // + 0.5 = 51.
            visibleRect.left = (int) ((float) windowRect.left / contentDensity + 0.5f);
            visibleRect.top = (int) ((float) windowRect.top / contentDensity + 0.5f);
            visibleRect.right = (int) ((float) windowRect.right / contentDensity + 0.5f);
            visibleRect.bottom = (int) ((float) windowRect.bottom / contentDensity + 0.5f);
        }

        return working;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and goes to the host only when there is no
        // page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.canGoBack()) {
            this.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onReturnBack() {
        if (this.eventBus != null && !TextUtils.isEmpty(this.feedbackUrl)) {
            MidasEvent.ReportParam reportData = new MidasEvent.ReportParam();
            reportData.url = this.feedbackUrl;
            reportData.act = 7;
            reportData.viewTop = this.screenTop;

            this.eventBus.onNext(new MidasEvent("return_back", reportData));
        }
    }

    /**
     * A missing scroll listener means an offset of 0; the offset and this view go to
     * MidasTools.isWithinScreenHeight.
     */
    private boolean isFirstScreen() {
        int offset = 0;

        if (this.scrollListener != null) {
            offset = this.scrollListener.getScrollOffset();
        }

        return MidasTools.isWithinScreenHeight(this, offset);
    }

    protected boolean handlePrompt(WebView view, String url, String message,
                                   String defaultValue, JsPromptResult result) {
        return false;
    }

    class UserServerHandler implements MidasJavascriptBridge.WVJBHandler {

        /**
         * Ignores incoming data and never calls jsCallback, so the page gets no reply from this
         * handler.
         */
        @Override
        public void handle(String data, MidasJavascriptBridge.WVJBResponseCallback jsCallback) {
        }

    }

    private class InternalWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {

            try {
                if (!TextUtils.isEmpty(defaultValue)) {
                    if (timeout) {
                        //超时
                        result.confirm();
                        ((MidasWebView)adView).stopLoading();
                        ((MidasWebView)adView).setVisibility(View.GONE);

                        if (listener != null) {
                            listener.onAdFailed(adView);
                        }
                    } else if (message.equalsIgnoreCase("getAdData")) {
                        if (eventBus != null) {
                            eventBus.onNext(new MidasEvent("webview_js_get_addata"));
                        }
                        requestAdData();
                    } else if (message.equalsIgnoreCase("openUrl")) {
                        //打开URL
                        if (!TextUtils.isEmpty(defaultValue)) {
                            if (eventBus != null) {
                                eventBus.onNext(new MidasEvent("webview_open_url"));
                            }
                            // Opens defaultValue as a URL outside this WebView; clearing component
                            // and selector and adding BROWSABLE limits the intent to activities
                            // that accept browsable VIEW links, and NEW_TASK lets a non-Activity
                            // context start it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(defaultValue));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }

                    } else if (message.equalsIgnoreCase("loadView")) {
                        // The JSON is parsed only to check it is valid; malformed JSON throws to
                        // the catch below, so the view is not shown.
                        JSONObject sizeObj = new JSONObject(defaultValue);
                        if (!viewShown) {
                            viewShown = true;
                            //视图已加载
                            setVisibility(VISIBLE);

                            //callback to listener
                            if (listener != null) {
                                listener.onAdLoaded(adView);
                            }

                            viewLoaded = true;

                            //event
                            if (eventBus != null) {
                                eventBus.onNext(new MidasEvent("webview_load_view"));
                            }
                        }
                    } else if (message.equalsIgnoreCase("error")){
                        // getString throws when desc or info is missing; the catch below swallows
                        // it, so such an error is not reported.
                        JSONObject errorObj = new JSONObject(defaultValue);
                        String errorDesc = errorObj.getString("desc");
                        String errorInfo = errorObj.getString("info");

                        if (eventBus != null && getContext() != null) {

                            MidasEvent.ReportParam reportData = new MidasEvent.ReportParam();
                            reportData.desc = errorDesc;
                            reportData.info = errorInfo;

                            eventBus.onNext(new MidasEvent("webview_js_error", reportData));
                        }
                    } else if (message.equalsIgnoreCase("warning")) {
                        JSONObject warningObj = new JSONObject(defaultValue);

                        String warningDesc = warningObj.getString("desc");
                        // The null checks add nothing extra, because org.json getString throws
                        // instead of returning null for a missing key.
                        if (warningDesc == null) {
                            warningDesc = "";
                        }
                        String warningInfo = warningObj.getString("info");
                        if (warningInfo == null) {
                            warningInfo = "";
                        }

                        if (eventBus != null && getContext() != null) {

                            MidasEvent.ReportParam reportData = new MidasEvent.ReportParam();
                            reportData.desc = warningDesc;
                            reportData.info = warningInfo;

                            eventBus.onNext(new MidasEvent("webview_js_warning", reportData));
                        }

                    } else if (message.equalsIgnoreCase("doFeedback")) {
                        // Reads act (default 0) and the feedback URL array; with no URLs nothing
                        // is posted, though act 2 still needs a URL to set feedbackUrl.
                        JSONObject sizeObj = new JSONObject(defaultValue);

                        int act = 0;
                        if (sizeObj.has("act")) {
                            act = sizeObj.optInt("act");
                        }

                        List<String> urls = new ArrayList<String>();
                        if (sizeObj.has("feedback")) {
                            JSONArray feedbacksJSONArray = sizeObj.optJSONArray("feedback");
                            if (feedbacksJSONArray != null) {
                                for (int i = 0; i < feedbacksJSONArray.length(); i++) {
                                    urls.add(feedbacksJSONArray.get(i).toString());
                                }
                            }
                        }

                        if (act == 2 && urls.size() > 0) {
                            feedbackUrl = urls.get(0);
                        }

                        if (eventBus != null) {

                            if (urls.size() > 0) {
                                MidasEvent.ReportParam reportData = new MidasEvent.ReportParam();

                                reportData.act = act;
                                // For act 3 every URL gets the first-screen flag appended, e.g.
                                // a?x=1 becomes a?x=1&isFirstScreen=true; the URL is assumed to
                                // already carry a query string.
                                if (act == 3) {
                                    List<String> tmpUrls = new ArrayList<String>();
                                    boolean isFirstScreen = isFirstScreen();

                                    for (int i = 0; i < urls.size(); i++) {
                                        String tmpUrl = urls.get(i) + "&isFirstScreen=" + isFirstScreen;
                                        tmpUrls.add(tmpUrl);
                                    }
                                    reportData.urls = tmpUrls;
                                } else {
                                    reportData.urls = urls;
                                }
                                // Calling getExposedViewLocation also refreshes screenTop, which
                                // onReturnBack later sends.
                                reportData.viewTop = getExposedViewLocation();

                                Map<String, String> ext = new HashMap<String, String>();
                                ext.put("viewType", "webview");
                                reportData.extras = ext;
                                eventBus.onNext(new MidasEvent("webview_js_feedback", reportData));
                            }
                        }
                    } else if (message.equalsIgnoreCase("fail")) {
                        //加载view失败

                        ((MidasWebView)adView).stopLoading();
                        ((MidasWebView)adView).setVisibility(View.GONE);

                        if (listener != null) {
                            listener.onAdFailed(adView);
                        }

                        // Marks the load as failed so a pending timeout check will not report a
                        // second failure.
                        loadFailed = true;

                        if (eventBus != null) {
                            //event bus
                            eventBus.onNext(new MidasEvent("webview_js_fail"));
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or handling exception is printed and swallowed so the prompt is still
                // confirmed below.
                e.printStackTrace();
            }

            result.confirm();
            return true;
        }
    }

    private class InternalWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Arms a timeout on every page start, including in-view navigations and history steps.
            timeOutHandler.postDelayed(timeOutTask, timeoutMillis);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Injects the bridge script from a raw resource after each page finishes, since a new
            // page loses any script injected earlier; with no context or resources the ad fails
            // instead.
            if (getContext() != null && getResources() != null) {
                InputStream inputStream = getResources().openRawResource(R.raw.ad_webview_js_bridge);
                MidasJavascriptBridge.loadJavascript(MidasWebView.this, readStream(inputStream));
            } else {
                if (listener != null && adView != null) {
                    listener.onAdFailed(adView);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Setting loadFailed first keeps the pending timeout task from also reporting a
            // failure for this load.
            loadFailed = true;

            ((MidasWebView)adView).stopLoading();
            ((MidasWebView)adView).setVisibility(View.GONE);

            if (listener != null) {
                listener.onAdFailed(adView);
            }

            // Without a context the error event is skipped, though the listener has already been
            // told.
            if (getContext() == null) {
                return;
            }

            if (eventBus != null) {
                //event bus
                eventBus.onNext(new MidasEvent("webview_received_error"));
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // The default WebViewClient handling cancels the request, so pages with certificate
            // errors are never loaded.
            super.onReceivedSslError(view, handler, error);

            loadFailed = true;

            if (adView != null ) {
                ((MidasWebView)adView).stopLoading();
                ((MidasWebView)adView).setVisibility(View.GONE);
            }

            if (listener != null) {
                listener.onAdFailed(adView);
            }
        }
    }

    public interface ISurveillanceHelper {
        boolean isEnabled();
        void reset();
        void onEvent(long timestamp, int eventID);
        String getSessionId();
    }

    /**
     * Used only to post the delayed timeout task on its thread.
     */
    private static class TimeOutHandler extends Handler {
    }

    private static class TimeOutTaskRunnable implements Runnable {
        /**
         * Holds the view weakly so a pending timeout does not keep a released view alive; if the
         * view is gone, run does nothing.
         */
        private final WeakReference<MidasWebView> viewRef ;

        TimeOutTaskRunnable(MidasWebView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            MidasWebView view = viewRef.get();
            if (view != null) {
                //超时
                if (!view.viewLoaded && !view.loadFailed) {
                    view.timeout = true;

                    //timeout
                    if (view.listener != null) {
                        view.listener.onAdFailed(view.adView);
                    }

                    //event bus
                    if (view.eventBus != null) {
                        view.eventBus.onNext(new MidasEvent("webview_timeout"));
                    }

                } else {
                    view.timeout = false;
                }

            }

        }
    }
}
