/*
 * Takes authorization parameters from its starting intent, opens a web authorization page and
 * returns that page's answer as this activity's result. Without a stored token it finishes at once
 * with RESULT_CANCELED and a not-logged-in JSON error. Otherwise openAuthorizePage builds the page
 * URL from intent extras, URI query parameters and SDK login state and starts the in-app WebView.
 * registerAuthReceiver then waits for the page's broadcast, which ends the activity with RESULT_OK
 * after an error payload gets a local message. onDestroy unregisters the receiver.
 */
package com.meituan.epassport.manage.authorize;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.EPassportEnv;
import com.sankuai.meituan.android.knb.KNBWebManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAuthActivity extends AppCompatActivity {

    /**
     * kNB协议，用于拉起授权
     */
    public static final String ACTION_OPEN_PLATFORM_AUTHORIZE = "KNB.Channel.EPassport.OpenPlatformAuthorize";

    /**
     * Read once when the class loads; it is the URI of the WebView activity that openAuthorizePage
     * targets.
     */
    private static final String WEBVIEW_URI = KNBWebManager.getEnvironment().getWebviewUri();
    private IntentFilter filter;
    private AuthBroadcastReceiver receiver;

    /**
     * 打开授权页
     */
    private void openAuthorizePage() {
        Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
            return;
        }

        // 获取 Intent 传递的参数
        String developerId = intent.getStringExtra("developerId");
        String appId = intent.getStringExtra("appId");
        String redirectUri = intent.getStringExtra("redirectUri");
        String responseType = intent.getStringExtra("responseType");
        String scope = intent.getStringExtra("scope");
        String state = intent.getStringExtra("state");
        String accessToken = intent.getStringExtra("accessToken");
        int businessId = intent.getIntExtra("businessId", 0);
        int authPlatSubject = intent.getIntExtra("authPlatSubject", 0);

        // 获取参数
        Uri uri = intent.getData();
        // Extras win over the URI. Each string falls back to the query parameter of the same name
        // only when its extra is null, and each int only when its extra is 0.
        if (uri != null) {
            developerId = (developerId == null) ? uri.getQueryParameter("developerId") : developerId;
            appId = (appId == null) ? uri.getQueryParameter("appId") : appId;
            redirectUri = (redirectUri == null) ? uri.getQueryParameter("redirectUri") : redirectUri;
            responseType = (responseType == null) ? uri.getQueryParameter("responseType") : responseType;
            scope = (scope == null) ? uri.getQueryParameter("scope") : scope;
            state = (state == null) ? uri.getQueryParameter("state") : state;
            accessToken = (accessToken == null) ? uri.getQueryParameter("accessToken") : accessToken;
            // 0 means unset. A query value that is not a number leaves it at 0, so businessId=abc
            // ends up omitted from the URL, while businessId=12 becomes 12.
            if (businessId == 0) {
                String strBusinessId = uri.getQueryParameter("businessId");
                if (strBusinessId != null) {
                    try {
                        businessId = Integer.parseInt(strBusinessId);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            if (authPlatSubject == 0) {
                String strAuthPlatSubject = uri.getQueryParameter("authPlatSubject");
                if (strAuthPlatSubject != null) {
                    try {
                        authPlatSubject = Integer.parseInt(strAuthPlatSubject);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        // 构造 URL
        String baseUrl;
        // 4: production environment
        if (EPassportEnv.INSTANCE.getPort() == 4) {
            baseUrl = "https://auth.example/portal/authorize/bluecollar?notitlebar=1";
        } else {
            baseUrl = "https://auth-test.example/portal/authorize/bluecollar?notitlebar=1";
        }

        // Null strings and zero ints are left out of the URL. accessToken is always added, taken
        // from the SDK when neither source supplied it.
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        if (developerId != null) {
            builder.appendQueryParameter("developerId", developerId);
        }
        if (appId != null) {
            builder.appendQueryParameter("appId", appId);
        }
        if (redirectUri != null) {
            builder.appendQueryParameter("redirectUri", redirectUri);
        }
        if (responseType != null) {
            builder.appendQueryParameter("responseType", responseType);
        }
        if (scope != null) {
            builder.appendQueryParameter("scope", scope);
        }
        if (state != null) {
            builder.appendQueryParameter("state", state);
        }
        if (accessToken == null) {
            accessToken = EPassportSdkManager.getToken();
        }
        builder.appendQueryParameter("accessToken", accessToken);
        if (businessId != 0) {
            builder.appendQueryParameter("businessId", String.valueOf(businessId));
        }
        if (authPlatSubject != 0) {
            builder.appendQueryParameter("authPlatSubject", String.valueOf(authPlatSubject));
        }
        String loginName = EPassportSdkManager.getLogin();
        // Only a masked form of the login name is sent to the page.
        builder.appendQueryParameter("userName", maskUserName(loginName));
        String url = builder.build().toString();

        // 跳转到 WebView 进行授权
        Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEBVIEW_URI));
        openIntent.putExtra("url", url);
        // Restricting the package keeps the WebView intent inside this app instead of letting it
        // resolve to another app's handler.
        openIntent.setPackage(getPackageName());
        startActivity(openIntent);
    }

    /**
     * Keeps the first character and replaces each later one with an asterisk, so alice becomes
     * a****. Null, empty and one-character names are returned unchanged.
     */
    private String maskUserName(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return userName;
        }
        int length = userName.length();
        if (length == 1) {
            return userName;
        }
        char head = userName.charAt(0);
        StringBuilder result = new StringBuilder();
        result.append(head);
        for (int i = 1; i < length; i++) {
            result.append("*");
        }
        return result.toString();
    }

    protected void registerAuthReceiver(Context mContext) {
        // Dropping any earlier receiver first means a second call does not leave two receivers
        // registered.
        unregisterAuthReceiver(mContext);
        filter = new IntentFilter(ACTION_OPEN_PLATFORM_AUTHORIZE);
        receiver = new AuthBroadcastReceiver();
        // Not exported, so only broadcasts sent from within this app are delivered.
        mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    protected void unregisterAuthReceiver(Context mContext) {
        // The null check makes this a no-op when nothing is registered, as in onDestroy after the
        // not-logged-in branch, where unregisterReceiver would otherwise throw.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            filter = null;
            receiver = null;
        }
    }

    /**
     * Receives the page's answer. An error payload, one whose action is error, is answered with a
     * new intent that holds only the payload plus a local message for its code. Any other payload,
     * a missing data extra, or JSON that is unparsable or has no action passes the received intent
     * back as it is.
     */
    private class AuthBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data == null) {
                return;
            }
            Intent intent = new Intent();
            Intent result = data;
            try {
                String json = data.getStringExtra("data");
                if (json != null) {
                    JSONObject jsonData = new JSONObject(json);
                    String action = jsonData.getString("action");
                    if ("error".equals(action)) {
                        String code = jsonData.optString("code", "");
                        jsonData.put("message", getErrorMessage(code));
                        intent.putExtra("data", jsonData.toString());
                        result = intent;
                    }
                }
            } catch (JSONException ignored) {
            }
            // Success and error both report RESULT_OK; the payload's action tells them apart.
            WebAuthActivity.this.setResult(Activity.RESULT_OK, result);
            WebAuthActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(EPassportSdkManager.getToken())) {
            // 没有登录
            Intent intent = new Intent();

            JSONObject json = new JSONObject();
            try {
                json.put("action", "error");
                json.put("code", "10001");
                json.put("type", "noLogin");
                json.put("message", getErrorMessage("10001"));
            } catch (JSONException ignored) {
            }
            intent.putExtra("data", json.toString());
            // The not-logged-in answer uses code 10001 and RESULT_CANCELED, unlike the answers
            // that come from the broadcast.
            setResult(RESULT_CANCELED, intent);
            finish();
        } else {
            openAuthorizePage();
            registerAuthReceiver(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAuthReceiver(this);
    }

    /**
     * Maps known error codes to fixed user messages. An unknown or empty code, which is what
     * optString yields when the code is absent, gets the generic fallback.
     */
    private String getErrorMessage(String code) {
        switch (code) {
            case "10001":
                return "授权端未登录，请先登录后再试";
            case "10002":
                return "用户已取消授权";
            case "10003":
                return "参数异常，请检查配置";
            default:
                return "获取授权code失败";
        }
    }
}
