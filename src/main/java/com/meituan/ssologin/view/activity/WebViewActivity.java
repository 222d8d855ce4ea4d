/*
 * Hosts a single sign-on web page in a WebView and turns the page's JavaScript login callback into
 * an activity result. start() launches it for a result with a URL, account and avatar; onCreate
 * reads those extras, wires the views and calls initWebView, and the URL itself is loaded later in
 * onAttachedToWindow. At each page start, injectCookies writes two context cookies for that URL so
 * the page can read the native environment and the passed account and avatar. The page calls the
 * JsToNative bridge: loginSuccess stores the ticket cookie for the SSO host and finishes with
 * RESULT_OK, while showProgress and hideProgress drive the shared DialogManager. A main-page load
 * error or a timeout hides the WebView behind an error layout that reloads when tapped.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.entity.response.LoginResponse;
import com.meituan.ssologin.utils.DialogManager;
import com.meituan.ssologin.utils.QuickPreferences;
import com.meituan.ssologin.utils.Utils;

import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 自定义WebView
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra keys written by start() and read back in onCreate; both sides must use the same
     * constants.
     */
    public static final String EXTRA_LINK_URL = "link_url";

    public static final String EXTRA_ACCOUNT = "account";

    public static final String EXTRA_AVATAR = "avatar";

    /**
     * Loaded once the window is attached; account and avatar below are used only to build the
     * params cookie in injectCookies.
     */
    private String linkUrl;

    private String account;

    private String avatar;

    private SwipeRefreshLayout refreshLayout;

    private WebView webView;

    private View backButton;

    private View errorLayout;

    /**
     * Owns the progress dialogs that the page opens and closes through JsToNative; its dialogs are
     * dismissed in onDestroy.
     */
    private DialogManager dialogManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        // Extras are null when the activity is launched without them; a null account or avatar
        // just leaves that key out of the params cookie.
        linkUrl = getIntent().getStringExtra(EXTRA_LINK_URL);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        avatar = getIntent().getStringExtra(EXTRA_AVATAR);

        dialogManager = new DialogManager(this);
        refreshLayout = findViewById(R.id.mRefreshLayout);
        webView = findViewById(R.id.mWebView);
        backButton = findViewById(R.id.mBackBtn);
        errorLayout = findViewById(R.id.mErrorLayout);

        ((View) backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
            }
        });

        // The spinner stays on until onProgressChanged reports 100.
        refreshLayout.setRefreshing(true);

        initWebView();
    }

    /**
     * Sets up refresh, page settings, the JS bridge, the version-specific WebViewClient, progress
     * tracking and the error layout; it must run before onAttachedToWindow loads linkUrl.
     */
    private void initWebView(){
        refreshLayout.setColorSchemeResources(R.color.dx_sso_colorAccent);
        // Pull-to-refresh reloads the current page; onProgressChanged turns the spinner off again
        // at 100.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        // Returning true consumes every long click, so the WebView's default long-press handling
        // never runs on N and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        webView.getSettings().setJavaScriptEnabled(true); // web页面处理js
        int versionCode = Build.VERSION.SDK_INT;

        webView.getSettings().setBlockNetworkImage(false);

        // Passing true also clears disk cache files, so pages are fetched from the network again.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        WebSettings settings = webView.getSettings();
        //如果访问的页面中有javascript，则视图必须设置支持javascript
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // js可打开窗口
        settings.setAppCacheEnabled(true); // 激活数据缓存机制
        // 支持缩放(适配到当前屏幕)
        settings.setSupportZoom(true);
        // 将图片调整到适合屏幕大小
        settings.setUseWideViewPort(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 设置可以被显示的屏幕控制
        settings.setDisplayZoomControls(true);
        settings.setDomStorageEnabled(true);

        // 设置了viewport属性，Android的WebView是默认不解析的，所以要使用setLoadWithOverviewMode(true)才能解析并工作
        settings.setLoadWithOverviewMode(true);


        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // Page scripts reach the @JavascriptInterface methods of JsToNative under the name
        // "JsToNative"; onDestroy removes it by the same name.
        webView.addJavascriptInterface(new JsToNative(), "JsToNative");

        // Versions above LOLLIPOP get a client built on the request-object callbacks; LOLLIPOP and
        // lower get the string-URL callbacks.
        if(versionCode > Build.VERSION_CODES.LOLLIPOP) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Refreshing the cookies at every page start keeps the context current for
                    // whatever URL is being entered, including redirects.
                    injectCookies(url);
                    String brand= Utils.getBrand();
                    // On devices whose brand matches one of these three spellings, mailto: and
                    // tel: URLs are also handed to the native mail and dialer handlers at page
                    // start.
                    if("Meizu".equals(brand) || "meizu".equals(brand) || "MeiZu".equals(brand)){
                        if(url.startsWith("mailto:")){
                            Utils.sendEmail(WebViewActivity.this,url);
                        }else if(url.startsWith("tel:")){
                            Utils.openUri(WebViewActivity.this,url);
                        }
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Utils.logDebug(this,"加载出错");
                    // Only an error for the WebView's current URL counts as the main page failing;
                    // failed sub-resources such as images do not trigger the error layout here.
                    if(request != null && request.getUrl() != null && TextUtils.equals(request.getUrl().toString(), webView.getUrl())){
                        //主页面加载失败
                        showErrorLayout();
                    }
                    // getErrorCode needs API M; a timeout shows the error layout even when it
                    // comes from a sub-resource.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error != null){
                        if(error.getErrorCode() == ERROR_TIMEOUT){
                            //处理网络错误
                            showErrorLayout();
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest url) {
                    // mailto: opens mail and tel: opens the dialer; every other URL loads in this
                    // same WebView, and returning true stops the system from handling it
                    // elsewhere. A null request falls back to the default behaviour.
                    if(url != null && url.getUrl() != null) {
                        String urlStr = url.getUrl().toString();
                        if (urlStr.startsWith("mailto:")) {
                            Utils.sendEmail(WebViewActivity.this, url.getUrl().toString());
                        } else if (urlStr.startsWith("tel:")) {
                            Utils.openUri(WebViewActivity.this, urlStr);
                        } else {
                            webView.loadUrl(urlStr);
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            });
        }else {
            // 设置进入浏览器显示
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // In this client the cookie step is skipped for an empty URL.
                    if(!TextUtils.isEmpty(url)) {
                        injectCookies(url);
                    }
                    String brand= Utils.getBrand();
                    if("Meizu".equals(brand) || "meizu".equals(brand) || "MeiZu".equals(brand)){
                        if(url.startsWith("mailto:")){
                            Utils.sendEmail(WebViewActivity.this,url);
                        }else if(url.startsWith("tel:")){
                            Utils.openUri(WebViewActivity.this,url);
                        }
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Utils.logDebug(this,"加载出错");
                    // Same main-page test as the newer client, comparing the failing URL with the
                    // WebView's current URL.
                    if(TextUtils.equals(failingUrl, webView.getUrl())){
                        //主页面加载失败
                        showErrorLayout();
                    }
                    if(errorCode == ERROR_TIMEOUT){
                        //处理网络错误
                        showErrorLayout();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Same routing as the newer client: mail and phone links leave the app,
                    // everything else stays in this WebView.
                    if (url.startsWith("mailto:")) {
                        Utils.sendEmail(WebViewActivity.this, url);
                    } else if (url.startsWith("tel:")) {
                        Utils.openUri(WebViewActivity.this, url);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Utils.logDebug(this,"加载进度" + newProgress);
                // Progress 100 ends both the initial spinner and any pull-to-refresh spinner.
                if(newProgress == 100){
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // Tapping the error layout shows the WebView again and reloads; a further failure calls
        // showErrorLayout again.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.reload();
            }
        });
    }

    /**
     * The error layout and the WebView are toggled together so that exactly one of them is
     * visible.
     */
    private void showErrorLayout(){
        errorLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }



    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        webView.loadUrl(linkUrl);
    }

    /**
     * The bridge is removed before destroy() so that the WebView no longer refers to JsToNative.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogManager.dismissDialogs();
        webView.removeJavascriptInterface("JsToNative");
        webView.destroy();
    }

    /**
     * Returning true consumes the back key, so the default handling does not also close the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果触发返回键的KEYCODE_BACK-》keyCode,并且webView可以返回-》canGoBack()
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webView.canGoBack()) {
                webView.goBack();// 返回上一个页面
            }else{
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Methods here are called by page scripts; Android runs such calls on a WebView background
     * thread, not on the main thread.
     */
    class JsToNative {

        @JavascriptInterface
        public void loginSuccess(String json) {
            Utils.logDebug(this,"登录成功");
            LoginResponse loginResponse;
            try {
                // Malformed JSON, a missing data object or a JSONObject error all land in the
                // outer catch, so the activity stays open, shows a toast and sets no result.
                loginResponse = new Gson().fromJson(json, LoginResponse.class);
                // 缓存tgc_key
                QuickPreferences.getInstance().putString("key_tgc_cookie", loginResponse.getData().getTgcCookieName());
                // 注入同步cookie
                CookieManager cookieManager = CookieManager.getInstance();

                cookieManager.setAcceptCookie(true);
                try {
                    // The lifetime is in seconds and is scaled to milliseconds; for example 3600
                    // gives an expiry one hour from now, written as the Date's toString text.
                    Date date= new Date(System.currentTimeMillis() + (loginResponse.getData().getTgcCookieExpireTime() * 1000));
                    String expiredTime = "" + date;
                    // URLEncoder.encode
                    cookieManager.setCookie("http://" + HostFactory.hosts.getSsoHost(),//服务器地址
                            loginResponse.getData().getTgcCookieName() + "=" +  URLEncoder.encode(loginResponse.getData().getTgc(), "UTF-8")
                                    + ";Expires=" + expiredTime);
                    cookieManager.setCookie("https://" + HostFactory.hosts.getSsoHost(),
                            loginResponse.getData().getTgcCookieName() + "=" +  URLEncoder.encode(loginResponse.getData().getTgc(), "UTF-8")
                                    + ";Expires=" + expiredTime);
                } catch (Exception e) {
                    Utils.logException(e);
                }
                // flush writes the cookies to persistent storage before the result is returned.
                cookieManager.flush();
                SsoLoginAgent.getInstance().writeCookieToLog("JsToNative-loginSuccess");
                Intent intent = new Intent();
                // The result JSON carries ssoid, ba_client_id from the host config and account,
                // and goes back under the "login_result" extra with RESULT_OK.
                JSONObject resultObject = new JSONObject();
                resultObject.put("ssoid", loginResponse.getData().getSsoid());
                resultObject.put("ba_client_id", HostFactory.hosts.getAppId());
                resultObject.put("account", loginResponse.getData().getAccount());
                intent.putExtra("login_result", resultObject.toString());
                setResult(RESULT_OK,intent);
                finish();
            }catch(Throwable e){
                // A parse error from either the Gson or org.json library gets the data-parse
                // toast; any other throwable gets the generic failure toast.
                if (e instanceof JSONException || e instanceof JsonIOException
                        || e instanceof JsonParseException || e instanceof JsonSyntaxException) {
                    Toast.makeText(WebViewActivity.this, "登录失败，数据解析异常", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(WebViewActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                }
                Utils.logException(e);
            }
        }

        @JavascriptInterface
        public void showProgress(String message){
            // A null or empty message falls back to the default "please wait" text.
            if(TextUtils.isEmpty(message)){
                dialogManager.showProgress("请稍候");
            }else {
                dialogManager.showProgress(message);
            }
        }

        @JavascriptInterface
        public void hideProgress(){
            dialogManager.dismissProgressDialog();
        }
    }

    /***
     * 启动WebView页面
     * @param activity
     * @param linkUrl
     * @param requestCode
     * @param account
     * @param avatar
     */
    public static void start(Activity activity, String linkUrl, int requestCode, String account, String avatar){
        Intent intent = new Intent(activity,WebViewActivity.class);
        intent.putExtra(EXTRA_LINK_URL,linkUrl);
        intent.putExtra(EXTRA_ACCOUNT,account);
        intent.putExtra(EXTRA_AVATAR, avatar);
        // The caller receives requestCode in onActivityResult, with the "login_result" extra only
        // on a successful login.
        activity.startActivityForResult(intent,requestCode);
    }


    /**
     * Sets two cookies on the given URL: native_sso_context wraps the Gson-serialized default risk
     * context under "context", and native_sso_params holds avatar and account, each only when
     * non-empty, so it is {} when both are empty. Any failure is logged and swallowed, so page
     * loading carries on without the cookies.
     */
    private void injectCookies(String url) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // 注入native对于JS调用时，来确定调用的来源
            JSONObject params = new JSONObject();//native调用环境参数
            if(!TextUtils.isEmpty(avatar)){
                params.put("avatar", avatar);//头像
            }
            if(!TextUtils.isEmpty(account)){
                params.put("account", account);//账号
            }

            cookieManager.setCookie(url, "native_sso_context={\"context\":" + new Gson().toJson(Utils.buildDefaultRiskContext(this)) + "};");
            cookieManager.setCookie(url, "native_sso_params=" + params.toString() + ";");
            cookieManager.flush();
        } catch (Throwable throwable) {
            Utils.logException(throwable);
        }
    }

}
