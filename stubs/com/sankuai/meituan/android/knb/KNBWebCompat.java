// Stand-in for the web container: a title bar over a platform WebView that loads the "url" argument; no JS bridge is injected.
// The page's bridge handlers hear the permission results its activity gets.
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;
import com.sankuai.meituan.android.knb.listener.OnAppendUAListener;
import com.sankuai.meituan.android.knb.listener.OnWebClientListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class KNBWebCompat {

    /** Each page's bridge handlers (by the page's activity), which hear the page's permission results. */
    private static final Map<Context, List<BaseJsHandler>> PAGE_HANDLERS = new WeakHashMap<>();

    private Context context;
    private String originalUrl;
    private WebView webView;
    private FrameLayout titleBarContainer;
    private OnWebClientListener webClientListener;
    private OnAnalyzeParamsListener analyzeParamsListener;
    private OnAppendUAListener appendUAListener;
    private final WebSettings webSettings = new WebSettings();
    private final WebHandler webHandler = new WebHandler();

    public void onCreate(Context context, Bundle arguments) {
        this.context = context;
        this.originalUrl = arguments != null ? arguments.getString("url") : null;
    }

    public void setOnWebViewClientListener(OnWebClientListener listener) {
        this.webClientListener = listener;
    }

    public void setOnAnalyzeParamsListener(OnAnalyzeParamsListener listener) {
        this.analyzeParamsListener = listener;
    }

    public void setOnAppendUAListener(OnAppendUAListener listener) {
        this.appendUAListener = listener;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Context ctx = context != null ? context : inflater.getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBarContainer = new FrameLayout(ctx);
        root.addView(titleBarContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(ctx);
        webView.getSettings().setJavaScriptEnabled(true);
        if (appendUAListener != null) {
            String extra = appendUAListener.onAppendUA();
            if (extra != null && !extra.isEmpty()) {
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + extra);
            }
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (webClientListener != null) {
                    webClientListener.onPageStarted(url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webClientListener != null) {
                    webClientListener.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (webClientListener != null && request.isForMainFrame()) {
                    webClientListener.onReceivedError(error.getErrorCode(),
                            String.valueOf(error.getDescription()), request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (webClientListener != null) {
                    webClientListener.onReceivedSslError(handler, error);
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return webClientListener != null && webClientListener.shouldOverrideUrlLoading(request.getUrl().toString());
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        if (originalUrl != null && webView != null) {
            webHandler.loadUrl(originalUrl);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<BaseJsHandler> handlers;
        synchronized (PAGE_HANDLERS) {
            handlers = new ArrayList<>(pageHandlers(context));
        }
        for (BaseJsHandler handler : handlers) {
            handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** A bridge handler that serves a call of the page on {@code activity}. */
    public static void addJsHandler(Context activity, BaseJsHandler handler) {
        synchronized (PAGE_HANDLERS) {
            pageHandlers(activity).add(handler);
        }
    }

    private static List<BaseJsHandler> pageHandlers(Context activity) {
        List<BaseJsHandler> handlers = PAGE_HANDLERS.get(activity);
        if (handlers == null) {
            handlers = new ArrayList<>();
            PAGE_HANDLERS.put(activity, handlers);
        }
        return handlers;
    }

    public void onStart() {
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onDestroy() {
        synchronized (PAGE_HANDLERS) {
            PAGE_HANDLERS.remove(context);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Goes back in the page history, or closes the host activity at the first page.
     */
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public WebSettings getWebSettings() {
        return webSettings;
    }

    public WebHandler getWebHandler() {
        return webHandler;
    }

    /**
     * Container-level settings of the page.
     */
    public class WebSettings {

        private TitansUIManager uiManager;

        public void setUIManager(TitansUIManager uiManager) {
            this.uiManager = uiManager;
        }

        public TitansUIManager getUIManager() {
            return uiManager;
        }
    }

    /**
     * What the host may do with the loaded page.
     */
    public class WebHandler {

        public String getOriginalUrl() {
            return originalUrl;
        }

        public String getUrl() {
            return webView != null ? webView.getUrl() : null;
        }

        public void loadUrl(String url) {
            if (webView == null || url == null) {
                return;
            }
            String target = analyzeParamsListener != null ? analyzeParamsListener.appendAnalyzeParams(url) : url;
            webView.loadUrl(target);
        }

        /**
         * A snapshot of the visible page, or null before the page is laid out.
         */
        public Bitmap getCaptureWebView() {
            if (webView == null || webView.getWidth() <= 0 || webView.getHeight() <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            webView.draw(new Canvas(bitmap));
            return bitmap;
        }

        public void replaceTitleBar(BaseTitleBar titleBar) {
            if (titleBarContainer != null) {
                titleBarContainer.removeAllViews();
                titleBarContainer.addView(titleBar);
            }
        }
    }
}
