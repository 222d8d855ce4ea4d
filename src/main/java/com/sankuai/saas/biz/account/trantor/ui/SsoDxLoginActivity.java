/*
 * Entry screen for a single-sign-on link. It reads a JSON user from the link's userInfo query
 * parameter and replaces the stored account data with it. It then caches all the link's query
 * parameters under DX-SSO-INFO and relaunches the app in a fresh task. onCreate first removes any
 * earlier cached info, then processSsoLogin parses and saves on an IO thread and delivers the
 * result on the main thread. A null URI or a missing userInfo makes the chain complete empty, so
 * the activity just finishes, and an error finishes it too.
 */
package com.sankuai.saas.biz.account.trantor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.sankuai.saas.biz.R;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.account.trantor.manager.AccountManager;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.storage.CacheConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SsoDxLoginActivity extends AppCompatActivity implements IActivityProp
{
    /**
     * Cache key for the saved query parameters. The same literal is written out directly in
     * onCreate and launchApp.
     */
    public static final String CACHE_KEY_SSO_INFO = "DX-SSO-INFO";
    private Uri launchUri;
    
    /**
     * Copies every query parameter into a map. The only one skipped is a userInfo whose value is
     * empty or missing; other empty values are kept. A non-empty userInfo is included, so the
     * cached JSON also carries the raw user JSON. A repeated name keeps only its first value,
     * since getQueryParameter returns the first occurrence.
     */
    private static Map<String, String> parseQueryParams(final Uri uri) {
        final Map<String, String> params = new HashMap<String, String>();
        for (final String name : uri.getQueryParameterNames()) {
            final String value = uri.getQueryParameter(name);
            if (TextUtils.isEmpty(value)) {
                if ("userInfo".equals(name)) {
                    continue;
                }
                params.put(name, value);
            }
            else {
                params.put(name, value);
            }
        }
        return params;
    }
    
    private static void saveUserFromJson(final String userInfoJson) {
        // Malformed JSON throws here, before anything is cleared, so the stored account stays as
        // it was and onError finishes the activity.
        final User user = new Gson().fromJson(userInfoJson, User.class);
        // Old account data is cleared from the passport store and the account service before the
        // new user is saved, and the account manager store is cleared last.
        EPassportPersistUtil.clearAccountStore();
        BundlePlatform.getService(TrantorAccountService.class).cleanUserData();
        BundlePlatform.getService(TrantorAccountService.class).saveUserData(user);
        AccountManager.getInstance().clearStore();
    }
    
    private void launchApp() {
        final JsonObject json = new JsonObject();
        for (final Map.Entry<String, String> entry : parseQueryParams(this.launchUri).entrySet()) {
            // Each value is stored as a JSON string, giving a flat object such as
            // {"a":"1","b":"2"}.
            json.add(entry.getKey(), new Gson().toJsonTree(entry.getValue(), String.class));
        }
        BundlePlatform.getService(CacheConfigService.class).putString("DX-SSO-INFO", new Gson().toJson(json));
        final Intent launchIntent = SaContext.getContext().getPackageManager().getLaunchIntentForPackage(SaContext.getContext().getPackageName());
        // NEW_TASK together with CLEAR_TASK discards the current task, so the app restarts from
        // its launcher screen with the newly saved user.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SaContext.getContext().startActivity(launchIntent);
    }
    
    private void processSsoLogin() {
        // Emits at most one value, the userInfo string. The filters drop a null URI and a missing
        // userInfo. saveUserFromJson runs on the IO thread because of subscribeOn, and the
        // subscriber callbacks run on the main thread.
        Observable.just(this.launchUri).filter(uri -> isNotNullUri(uri)).map(uri -> extractUserInfo(uri)).filter(userInfo -> isNotNullString(userInfo)).doOnNext(userInfo -> saveUserFromJson(userInfo)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                SsoDxLoginActivity.this.finish();
            }
            
            @Override
            public void onError(final Throwable e) {
                SsoDxLoginActivity.this.finish();
            }
            
            @Override
            public void onNext(final String s) {
                // Reached only after the user was saved. onCompleted follows and finishes this
                // activity.
                SsoDxLoginActivity.this.launchApp();
            }
        });
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.biz_trantor_activity_sso_dx_login);
        // Removing the old entry first means a link without userInfo leaves no stale SSO info
        // behind.
        BundlePlatform.getService(CacheConfigService.class).remove("DX-SSO-INFO");
        this.launchUri = this.getIntent().getData();
        this.processSsoLogin();
    }
    
    private static Boolean isNotNullUri(final Uri uri) {
        return uri != null;
    }
    
    private static String extractUserInfo(final Uri uri) {
        return uri.getQueryParameter("userInfo");
    }
    
    private static Boolean isNotNullString(final String s) {
        return s != null;
    }
    
    @Override
    public String activityId() {
        // Fixed identifier this screen reports through IActivityProp; getProp returns null for
        // every key.
        return "Daxiang";
    }
    
    @Override
    public Object getProp(final String key) {
        return null;
    }
}
