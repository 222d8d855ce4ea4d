/*
 * Hosts one MRN JavaScript bundle, chosen by the launch Intent, and adds host services around it.
 * onCreate starts the engine if it is not running, may write a grayscale exact version into the
 * Intent, builds jsBundle from that Intent and then hands over to the base container. Until
 * showRootView posts the hasLoad flag, loading tips rotate on screen and JSON broadcasts wait in a
 * queue; the posted task then sends the queue and later broadcasts go out at once. Key events and
 * activity results are fanned out to listeners that other code registers, and onDestroy
 * unregisters and clears all of this state.
 */
package com.sankuai.saas.foundation.mrn.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.google.gson.JsonObject;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNLauncher;
import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.common.util.ui.ActivityUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appevent.callback.IOnActivityResultActivity;
import com.sankuai.saas.foundation.appevent.callback.IOnKeyEventActivity;
import com.sankuai.saas.foundation.appevent.callback.OnActivityResultListener;
import com.sankuai.saas.foundation.appevent.callback.OnKeyEventListener;
import com.sankuai.saas.foundation.boot.gray.GrayStrategyManager;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.knb.KNBService;
import com.sankuai.saas.foundation.mrn.ability.IMRNActivity;
import com.sankuai.saas.foundation.mrn.inittask.MRNInitTask;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;
import com.sankuai.saas.foundation.mrn.util.Constants;
import com.sankuai.saas.foundation.mrn.util.MRNJsonUtils;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class MRNActivity extends MRNBaseActivity implements IMRNActivity, IOnActivityResultActivity, IOnKeyEventActivity {
    private static final String ACTION_RELOAD_JS = "com.sankuai.scsx.shuguopai.debug.RELOAD_JS";
    /**
     * Key codes that are never offered to the key listeners; they still go to the base dispatch.
     */
    private static final Set<Integer> INVALID_KEYS = new HashSet<>();

    static {
        INVALID_KEYS.add(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Set by the task that showRootView posts; it stops the loading tips and switches broadcast()
     * from queueing to sending.
     */
    private boolean hasLoad = false;
    private MRNJsBundle jsBundle = null;
    private BroadcastReceiver mReloadReceiver;
    /**
     * One-shot: onActivityResult clears this list after every result, so a listener has to
     * register again for each result it wants.
     */
    private final List<OnActivityResultListener> activityResultListeners = new ArrayList();
    private final List<OnKeyEventListener> keyEventListeners = new ArrayList();
    /**
     * Broadcasts received before hasLoad is true, flushed in order by the task that showRootView
     * posts.
     */
    private final List<JsonObject> broadcastDataList = new ArrayList();
    /**
     * Drives the loading-tip rotation; it is unsubscribed by updateTextView once the view has
     * loaded, and again in onDestroy.
     */
    private Subscription mSubscription = null;


    /**
     * 应用精准版本号
     * 从Intent中获取业务信息，构建bundleName并查询GrayStrategyManager获取精准版本
     */
    private void applyExactVersionIfNeeded() {
        // Any failure here is only logged, so a grayscale lookup can never stop the page from
        // opening.
        try {
            android.content.Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            
            // 获取业务和entry信息
            String bizName = IntentUtils.getStringParam(intent, "mrn_biz");
            String entryName = IntentUtils.getStringParam(intent, "mrn_entry");
            
            if (TextUtils.isEmpty(bizName) || TextUtils.isEmpty(entryName)) {
                return;
            }
            
            // 构建bundleName
            String bundleName = String.format("rn_%s_%s", bizName, entryName);
            
            // 查询精准版本
            GrayStrategyManager manager = GrayStrategyManager.getInstance();
            // 检查Liteset灰度流程是否启用
            if (!manager.isLitesetGrayFlowEnabled()) {
                SaLogger.debug("MRNActivity", "Liteset gray flow disabled, skipping exact version");
                return;
            }

            String exactVersion = manager.getExactVersion(bundleName);

            // 如果有精准版本，设置到Intent参数
            if (!TextUtils.isEmpty(exactVersion)) {
                // This must run before generateJsBundle and super.onCreate read the Intent;
                // otherwise the exact version would not reach the bundle being loaded.
                intent.putExtra("mrn_exact_version", exactVersion);
                SaLogger.debug("MRNActivity", "Applied exact version: " + bundleName + " -> " + exactVersion);
            } else {
                SaLogger.debug("MRNActivity", "No exact version found for: " + bundleName);
            }

        } catch (Exception e) {
            // 异常静默处理，不影响正常流程
            SaLogger.warnWithThrowable("MRNActivity", "Failed to apply exact version", e);
        }
    }

    private void initFullScreen() {
        // Called from onCreate and again from onResume, so immersive mode comes back after the
        // activity returns to the foreground.
        if (IntentUtils.getBooleanParamOrExtra(getIntent(), "mrn_fullscreen", false)) {
            ActivityUtils.enterImmersiveMode(this);
        }
    }

    private void initLoadingTip() {
        TextView txtTip = (TextView) findViewById(R.id.txt_tip);
        if (txtTip == null) {
            return;
        }
        // Each tip is delayed 5 s after the previous one by concatMap, so the first tip appears
        // after 5 s and all eight take 40 s; text is set on the main thread.
        this.mSubscription =
                Observable.from(new String[]{"代码加载中", "配置拉取中...", "数据初始化中...", "下载音频文件...", "打印机初始化中...", "网络检测中...", "权限拉取中...", "初始化数据库..."}).concatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return Observable.just(s).delay(5, TimeUnit.SECONDS);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        MRNActivity.this.updateTextView(s, txtTip);
                    }
                });
    }

    @Nullable
    private MRNBundle queryMRNBundleByEngine() {
        try {
            // Asks the running engine first; this is null while no instance is attached, and the
            // caller then falls back to storage.
            MRNInstance instance = getMRNDelegate().getMRNInstance();
            if (instance != null) {
                return instance.bundle;
            }
            return null;
        } catch (Exception e) {
            Map<String, Object> tags = new HashMap<>();
            tags.put("jsBundle", this.jsBundle == null ? "" : this.jsBundle.toString());
            CodeLogger.reportMessage("查询MRNBundle信息异常catch", "mrn", "queryEngine", "result", tags, e);
            return null;
        }
    }

    @Nullable
    private MRNBundle queryMRNBundleByStorage() {
        try {
            // A null jsBundle throws here and is caught below, so the method returns null instead
            // of crashing.
            return MRNBundleManager.sharedInstance().getBundle(this.jsBundle.getBundleName());
        } catch (Exception e) {
            SaLogger.warnWithThrowable("MRNActivity", "queryMRNBundleByStorage exception", e);
            return null;
        }
    }

    private void sendBroadcast(@NonNull List<JsonObject> datas) {
        // The action comes from the Horn key mrn_broadcast_action and falls back to
        // Constants.BROADCAST_ACTION when that value is empty.
        String action = StringUtils.getOrDefaultIfEmpty(
                BundlePlatform.getService(HornService.class).getString("mrn_broadcast_action", null),
                Constants.BROADCAST_ACTION);
        for (JsonObject data : datas) {
            // Null or empty objects are skipped. An object that already has an "action" keeps it;
            // the others are changed in place to carry the default action.
            if (data != null && data.size() != 0) {
                if (!data.has("action")) {
                    data.addProperty("action", action);
                }
                BundlePlatform.getService(KNBService.class).publish(data);
            }
        }
    }

    private void updateTextView(String tip, TextView txtTip) {
        // Called for each tip; once hasLoad is set, the next tip ends the whole rotation instead
        // of being shown.
        if (txtTip == null || this.hasLoad) {
            this.mSubscription.unsubscribe();
        } else {
            txtTip.setText(tip);
        }
    }

    @Override
    public void addOnActivityResultListener(OnActivityResultListener listener) {
        // Duplicates and nulls are ignored, so a listener is notified at most once per event.
        if (listener != null && !this.activityResultListeners.contains(listener)) {
            this.activityResultListeners.add(listener);
        }
    }

    @Override
    public void addOnKeyEventListener(OnKeyEventListener listener) {
        if (listener != null && !this.keyEventListeners.contains(listener)) {
            this.keyEventListeners.add(listener);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SaLogger.debug("MRNActivity", "dispatch " + event.toString());
        boolean consumed = false;
        int keyCode = event.getKeyCode();
        // Every listener is called, even after one has consumed the event, because the call comes
        // before "|| consumed". If none consumes it, the event still goes to super.
        if (!INVALID_KEYS.contains(Integer.valueOf(keyCode))) {
            Iterator<OnKeyEventListener> it = this.keyEventListeners.iterator();
            while (it.hasNext()) {
                consumed = it.next().onKeyEvent(this, keyCode, event) || consumed;
            }
        }
        if (consumed || super.dispatchKeyEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    @Nullable
    public String getMRNJsBundleVersion() {
        // Engine data is preferred because it describes the bundle actually running; storage
        // lookup by bundle name is the fallback, and null means both failed.
        MRNBundle mrnBundle = queryMRNBundleByEngine();
        if (mrnBundle == null) {
            mrnBundle = queryMRNBundleByStorage();
        }
        if (mrnBundle == null) {
            return null;
        }
        return mrnBundle.version;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        for (OnActivityResultListener listener : this.activityResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        // Cleared after the callbacks but before super, so listeners added during a callback are
        // dropped as well.
        this.activityResultListeners.clear();
        super.onActivityResult(requestCode, resultCode, data);
        // The result is also forwarded by hand to the fragment tagged "sso" when one is attached.
        if (getSupportFragmentManager().findFragmentByTag("sso") != null) {
            getSupportFragmentManager().findFragmentByTag("sso").onActivityResult(requestCode, resultCode, data);
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // MRN is initialised here when MRNLauncher.isLaunched() returns false, so a direct launch still has
        // an engine.
        if (!MRNLauncher.isLaunched()) {
            // Initialisation has to finish before super.onCreate, which starts the base MRN
            // container.
            MRNInitTask.initMRN();
        }

        // 灰度逻辑：注入精准版本
        applyExactVersionIfNeeded();

        this.jsBundle = MRNJsonUtils.generateJsBundle(getIntent());
        super.onCreate(savedInstanceState);
        initFullScreen();
        initLoadingTip();

        // Beta builds only: a broadcast with ACTION_RELOAD_JS reloads the JS through the React dev
        // support manager, if one exists.
        if (SaContext.isBeta()){
            mReloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ReactInstanceManager manager = getMRNDelegate().getReactInstanceManager();
                    if (manager != null && manager.getDevSupportManager() != null) {
                        manager.getDevSupportManager().handleReloadJS();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_RELOAD_JS);
            registerReceiver(mReloadReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy and set to null, so a second call does nothing.
        if (mReloadReceiver != null) {
            unregisterReceiver(mReloadReceiver);
            mReloadReceiver = null;
        }

        super.onDestroy();
        this.activityResultListeners.clear();
        this.keyEventListeners.clear();
        this.broadcastDataList.clear();
        if (this.mSubscription != null && !this.mSubscription.isUnsubscribed()) {
            this.mSubscription.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initFullScreen();
    }

    @Override
    public void removeOnActivityResultListener(OnActivityResultListener listener) {
        if (listener != null) {
            this.activityResultListeners.remove(listener);
        }
    }

    @Override
    public void removeOnKeyEventListener(OnKeyEventListener listener) {
        if (listener != null) {
            this.keyEventListeners.remove(listener);
        }
    }

    @Override
    public void showRootView() {
        super.showRootView();
        // hasLoad is set and the queue is sent inside one posted task; broadcast() posts its task
        // the same way, so the flag check and the queue are handled in posted order.
        HandlerSchedulers.getInstance().post(2, () -> {
            MRNActivity.this.hasLoad = true;
            if (CollectionUtils.isNotEmpty(MRNActivity.this.broadcastDataList)) {
                // A copy is sent so that the clear below cannot affect the list being iterated.
                MRNActivity.this.sendBroadcast(new ArrayList(MRNActivity.this.broadcastDataList));
            }
            MRNActivity.this.broadcastDataList.clear();
        });
    }

    @Override
    @Nullable
    public String activityId() {
        if (this.jsBundle == null) {
            return null;
        }
        // Uses the bundle's string form as the id, or null when the Intent gave no bundle.
        return this.jsBundle.toString();
    }

    @Override
    public void broadcast(final JsonObject data) {
        HandlerSchedulers.getInstance().post(2, () -> {
            if (MRNActivity.this.hasLoad) {
                MRNActivity.this.sendBroadcast(Collections.singletonList(data));
            } else {
                MRNActivity.this.broadcastDataList.add(data);
            }
        });
    }

    @Override
    @Nullable
    public MRNJsBundle getMRNJsBundle() {
        return this.jsBundle;
    }

    @Override
    @Nullable
    public Object getProp(@NonNull String propName) {
        // Every prop is read as a string parameter of the launch Intent, so non-string values are
        // not returned as their own type.
        return IntentUtils.getStringParam(getIntent(), propName);
    }
}
