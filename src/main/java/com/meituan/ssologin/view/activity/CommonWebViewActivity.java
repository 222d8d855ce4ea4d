/*
 * Hosts a WebView page opened through one of the static launchers, each of which passes the target
 * in the KEY_LINK_URL extra. onCreate reads the extras and wires the views, initWebView configures
 * the WebView and its clients, and onAttachedToWindow writes the account and risk-context cookies
 * for the link before loading it. Navigations go first to special schemes and then to the
 * JsBridge, popups reopen in a new instance of this activity, and load failures swap in a tappable
 * error layout. A presenter exists only when the launching URI asks for assisted login; its
 * callbacks load a URL, start the login screen or show errors.
 */
package com.meituan.ssologin.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.entity.response.AssociateAssistedRequestCodeResponseVO;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.presenter.CommonWebPresenter;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.JsBridge;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.utils.business.AcHelper;
import com.meituan.ssologin.view.api.ICommonWebView;

import org.json.JSONObject;

public class CommonWebViewActivity extends BaseActivity implements ICommonWebView {

    /**
     * These are intent extra keys; KEY_ACCOUNT and KEY_AVATAR also serve as the JSON field names
     * in the native_sso_params cookie.
     */
    public static final String KEY_LINK_URL = "link_url";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_TITLE = "title";
    /**
     * Request code for pages reopened from a popup window; the next constant is used by
     * startLinkForResult.
     */
    public static final int REQUEST_CODE_OPEN_LINK = 0x65;
    public static final int REQUEST_CODE_OPEN_LINK_FOR_RESULT = 0x66;
    private String linkUrl;
    private String account;
    private String avatar;
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private View backButton;
    private View closeButton;
    private TextView titleView;
    private String title;
    private View errorLayout;
    private DialogManager dialogManager;
    private ProgressBar progressBar;
    CommonWebPresenter presenter;
    private JsBridge jsBridge;

    public static void startWithHostPath(Activity activity, String path) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        // The path is appended directly to the host's base URL, with no separator added.
        intent.putExtra(KEY_LINK_URL, HostFactory.getHosts().getBaseUrl() + path);
        activity.startActivity(intent);
    }

    public static void startLinkForResult(Activity activity, String link) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(KEY_LINK_URL, link);
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_LINK_FOR_RESULT);
    }

    public static void start(Activity activity, String link) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(KEY_LINK_URL, link);
        activity.startActivity(intent);
    }

    public static void startWithTitle(Activity activity, String link, String title) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(KEY_LINK_URL, link);
        intent.putExtra(KEY_TITLE, title);
        activity.startActivity(intent);
    }

    /**
     * Writes two cookies scoped to url: native_sso_context holds the default risk context
     * serialized by Gson, and native_sso_params holds whichever of avatar and account are
     * non-empty. Nothing is written when both are empty, and any failure is logged rather than
     * thrown, so page loading goes on.
     */
    private void writeSsoCookies(String url) {
        try {
            if (TextUtils.isEmpty(avatar) && TextUtils.isEmpty(account)) {
                return;
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            JSONObject object = new JSONObject();
            if (!TextUtils.isEmpty(avatar)) {
                object.put(KEY_AVATAR, avatar);
            }
            if (!TextUtils.isEmpty(account)) {
                object.put(KEY_ACCOUNT, account);
            }
            cookieManager.setCookie(url, "native_sso_context={\"context\":" + new Gson().toJson(Utils.buildDefaultRiskContext(this)) + "};");
            cookieManager.setCookie(url, "native_sso_params=" + object.toString() + ";");
            // flush writes the in-memory cookies to persistent storage.
            cookieManager.flush();
            SsoLoginAgent.getInstance().writeCookieToLog("writeCookie");
        } catch (Throwable e) {
            Utils.logException(e);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        refreshLayout.setColorSchemeResources(R.color.dx_sso_colorAccent);
        // Swipe-to-refresh would reload the page, but onCreate disables the layout before this
        // method runs.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Consuming long clicks suppresses the WebView's text selection and context menu on
            // Android N and above.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // Cache and history are cleared on every setup, so each instance starts with no back
        // entries or cached pages.
        webView.clearCache(true);
        webView.clearHistory();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(true);
        // Multiple-window support is what makes the WebView call onCreateWindow below for popups.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // The close button is shown only while there is history to go back to, because
                // otherwise the back button already closes the activity.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else {
                        closeButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Utils.logDebug(this, "加载出错");
                // Only errors for the main page URL swap in the error layout, and failures of
                // sub-resources such as images are ignored. The exception is host-lookup failures
                // on Android M and above, which always show it.
                if (request != null && request.getUrl() != null && request.getUrl().toString().equals(webView.getUrl())) {
                    showErrorLayout();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null) {
                    if (error.getErrorCode() == ERROR_HOST_LOOKUP) {
                        showErrorLayout();
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The dialog offers only a cancel button, which cancels the load; the dialog is
                // skipped while the activity is finishing.
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommonWebViewActivity.this,
                            R.style.Theme_AppCompat_Light_Dialog_Alert);
                    builder.setMessage("安全警告");
                    builder.setTitle("该网站的安全证书有问题。");
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    handler.cancel();
                                }
                            });
                    builder.show();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.logDebug(this, "shouldOverrideUrlLoading url : " + url);
                // Checks run in this order: mailto and tel links go to system handlers, the fixed
                // account URL closes this page, then the JsBridge gets a chance. Anything the
                // bridge does not handle falls back to the default, which lets the WebView load
                // the URL itself.
                if (url.startsWith("mailto:")) {
                    Utils.sendEmail(CommonWebViewActivity.this, url);
                    return true;
                } else if (url.startsWith("tel:")) {
                    Utils.openUri(CommonWebViewActivity.this, url);
                    return true;
                } else if (url.startsWith("mtsso") && "mtsso://www.corp.example/ssologin/account".equals(url) && !isFinishing()){
                    finish();
                    return true;
                }
                boolean isHandled = jsBridge.handleUrl(url);
                if (!isHandled) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return isHandled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The child WebView is never shown. Its client catches the popup's first
                // navigation and opens that URL in a new instance of this activity, and the
                // transport message hands the child to the WebView that asked for the window.
                WebView childView = new WebView(CommonWebViewActivity.this);
                childView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView childWebView, String url) {
                        openLinkFromPopup(CommonWebViewActivity.this, url);
                        return true;
                    }
                });
                WebView.WebViewTransport transportMessage = (WebView.WebViewTransport) resultMsg.obj;
                transportMessage.setWebView(childView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value shows it again if hidden, so a reload
                // after completion brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A non-empty page title replaces any title passed in the intent.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error layout, restores the WebView and reloads the current URL.
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
    }

    private void showErrorLayout() {
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    public static void startWithAccount(Activity activity, String url, int requestCode, String requestAccount, String requestAvatar) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(KEY_LINK_URL, url);
        intent.putExtra(KEY_ACCOUNT, requestAccount);
        intent.putExtra(KEY_AVATAR, requestAvatar);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openLinkFromPopup(Activity activity, String link) {
        Intent intent = new Intent(activity, CommonWebViewActivity.class);
        intent.putExtra(CommonWebViewActivity.KEY_LINK_URL, link);
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_LINK);
    }

    @Override
    public void onUrlLoaded(String returnUrl) {
        // returnUrl is treated as a path under the base host and opened in a new instance, and
        // this page closes.
        CommonWebViewActivity.startWithHostPath(this, returnUrl);
        finish();
    }

    @Override
    public void onWebLoginSuccess(LoginResponse loginData) {
        Utils.hideKeyboard(this);
        try {
            // Conversion or launch failures are caught and logged, leaving this page open.
            String dataJson = AcHelper.loginDataToJson(loginData.getData());
            AcHelper.startLoginActivity(this, dataJson);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public void onWebMessage(String url) {
        Utils.logDebug("CommonWebViewActivity", "getAssistCode=" + url);
        // Empty or null URLs are ignored.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onError(int code, String errorMsg) {
        // onError only shows a toast and keeps the page open, while onWebError below also closes
        // it.
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWebError(int code, String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void showProgress() {
        // Skipped while finishing, so no progress dialog is shown on a closing window.
        if (!isFinishing()) {
            dialogManager.showProgress(getString(R.string.pls_wait));
        }
    }

    @Override
    public void hideProgress() {
        dialogManager.dismissProgressDialog();
    }

    @Override
    public void needDegraded() {

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loading waits until the window is attached, after onCreate has built the JsBridge that
        // the navigation callbacks rely on. Cookies are written first so the initial request
        // carries them.
        if (!TextUtils.isEmpty(linkUrl)) {
            writeSsoCookies(linkUrl);
            webView.loadUrl(linkUrl);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        linkUrl = getIntent().getStringExtra(KEY_LINK_URL);
        title = getIntent().getStringExtra(KEY_TITLE);
        account = getIntent().getStringExtra(KEY_ACCOUNT);
        avatar = getIntent().getStringExtra(KEY_AVATAR);
        dialogManager = new DialogManager(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mRefreshLayout);
        webView = (WebView) findViewById(R.id.mWebView);
        backButton = findViewById(R.id.mBackBtn);
        closeButton = findViewById(R.id.close_btn);
        titleView = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        errorLayout = findViewById(R.id.mErrorLayout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The layout shows its refreshing spinner but is disabled, so the user cannot start a
        // pull-to-refresh.
        refreshLayout.setRefreshing(true);
        refreshLayout.setEnabled(false);
        // initWebView must run after the views are found, because its listeners use them; the
        // JsBridge is then built from the configured WebView.
        initWebView();
        jsBridge = new JsBridge(this, webView);
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            // Only a launching URI whose type query parameter is assist creates a presenter. The
            // account then comes from the URI, overriding any account extra, and the
            // assisted-login check starts.
            if (data != null && "assist".equals(data.getQueryParameter("type"))) {
                account = data.getQueryParameter(KEY_ACCOUNT);
                presenter = new CommonWebPresenter(this);
                presenter.checkAssisted(account);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the dialogs, the WebView and the bridge created in onCreate.
        dialogManager.dismissDialogs();
        webView.destroy();
        jsBridge.dispose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the activity only when no history is
        // left; the key is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public AssociateAssistedRequestCodeResponseVO getAssistedRequestCode() {
        // Returns null when no assisted flow was started, otherwise whatever response the
        // presenter currently holds.
        if (presenter == null) {
            return null;
        }
        return presenter.getAssistedResponse();
    }

    public void requestAssistCode() {
        // Without a presenter there is no assisted flow, so the page closes. Otherwise assisted
        // login is requested for the account read from the URI, with a fresh default risk context.
        if(presenter == null) {
            finish();
            return;
        }
        presenter.loginAssisted(account, Utils.buildDefaultRiskContext(this));
    }

    public void onScriptMessage(String message) {
    }
}
