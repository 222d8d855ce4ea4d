/*
 * Hosts a React Native page as a standard container activity. Before super.onCreate it reads
 * mrn_biz, mrn_entry and mrn_component from the intent's data URI and fetches a config provider
 * keyed by biz and entry. After the base class has set up, it applies page gray, status-bar style
 * and the orientation, background and loading colors carried in the delegate's MRNURL. A page
 * speed-meter task records steps around create, start and resume, then reports at the end of
 * onResume. For transparent pages with touch-through on, touches are also sent to the activity
 * below, and the React views above a marker view are set to box-none.
 */
package com.meituan.android.mrn.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.facebook.common.logging.FLog;
import com.facebook.react.uimanager.PointerEvents;
import com.facebook.react.uimanager.util.ReactFindViewUtil;
import com.facebook.react.views.view.ReactViewGroup;
import com.meituan.android.mrn.R;
import com.meituan.android.mrn.config.MRNStrategyManager;
import com.meituan.android.mrn.config.horn.MRNStandardContainerHornConfig;
import com.meituan.android.mrn.config.horn.MRNTransparentContainerHornConfig;
import com.meituan.android.mrn.event.MRNContainerLifeCycleManager;
import com.meituan.android.mrn.event.MRNContainerLifecycle;
import com.meituan.android.mrn.event.MRNContainerLifecycleParams;
import com.meituan.android.mrn.router.MRNActivityLifecycleManager;
import com.meituan.android.mrn.router.MRNURL;
import com.meituan.android.mrn.utils.StatusBarCompat;
import com.meituan.android.mrn.utils.ViewColorUtil;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;
import com.sankuai.common.utils.ReflectUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MRNStandardActivity extends MRNBaseActivity {
    private static final String tag = "MRNStandardActivity";

    private String bizEntry;
    private String component;

    public static final String pageCreateStart = "page_create_start";
    public static final String pageCreateEnd = "page_create_end";
    public static final String pageStartStart = "page_start_start";
    public static final String pageStartEnd = "page_start_end";
    public static final String pageResumeStart = "page_resume_start";
    public static final String pageResumeEnd = "page_resume_end";

    private MRNContainerConfigProvider configProvider;

    /**
     * Null until the first onTouchEvent computes it; every later touch reuses that value, so later
     * changes to the flags or URL are not picked up.
     */
    private Boolean touchThroughEnabled;  // 缓存判定结果, 避免频繁计算

    /**
     * Created once per activity instance, with this activity as its page; each lifecycle method
     * records one of the page* step names on it.
     */
    private MetricsSpeedMeterTask speedMeterTask = MetricsSpeedMeterTask.createPageSpeedMeterTask(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        speedMeterTask.recordStep(pageCreateStart);
        // Runs before the provider lookup and super.onCreate, so bizEntry and component are filled
        // in by then; bizEntry stays null when mrn_biz or mrn_entry is missing, and that null is
        // the key passed to getConfigProvider.
        parseIntentParams();

        MRNContainerConfigManager manager = MRNContainerConfigManager.getInstance();
        configProvider = manager.getConfigProvider(bizEntry);

        super.onCreate(savedInstanceState);

        // Both appliers read state from the delegate and window (the MRNURL, getWindow), so they
        // run after super.onCreate rather than before it.
        applyConfigProvider();
        applyStatusBarStyle();

        handleInitialConfigs();
        FLog.i(tag, "MRNStandardActivity onCreate");
        speedMeterTask.recordStep(pageCreateEnd);
    }

    @Override
    protected void onStart() {
        speedMeterTask.recordStep(pageStartStart);
        super.onStart();
        // The delegate is told the host started only after the framework's onStart has completed.
        mDelegate.onHostStart();
        speedMeterTask.recordStep(pageStartEnd);
    }

    /**
     * Posting to the root view defers applyTouchThrough until the root view's queued work has run,
     * instead of walking the view tree during showRootView itself.
     */
    private void postTouchThroughSetup() {
        if (mReactRootView != null && mTransparent && MRNTransparentContainerHornConfig.instance.isTouchThroughEnabled()) {
            final MRNStandardActivity activity = this;
            mReactRootView.post(() -> {
                activity.applyTouchThrough();
            });
        }
    }

    /**
     * 解析传入的参数
     */
    private void parseIntentParams() {
        // Without an intent or data URI, bizEntry and component both stay null and the later
        // config steps see no provider.
        if (this.getIntent() == null || this.getIntent().getData() == null) {
            return;
        }
        Uri uri = this.getIntent().getData();
        String biz = uri.getQueryParameter("mrn_biz");
        String entry = uri.getQueryParameter("mrn_entry");
        if (!TextUtils.isEmpty(biz) && !TextUtils.isEmpty(entry)) {
            // For mrn_biz=foo and mrn_entry=bar this gives "rn_foo_bar"; if either is empty,
            // bizEntry is left as it was.
            bizEntry = String.format(Locale.ENGLISH, "%s_%s_%s", "rn", biz, entry);
        }

        // Read even when biz or entry is missing, so component can be set while bizEntry is null,
        // or be null itself.
        component = uri.getQueryParameter("mrn_component");
    }

    private void applyTouchThrough() {
        // Looks up the view whose React nativeID is this marker, searching under the root view.
        View view = ReactFindViewUtil.findView(mReactRootView, "mrn_transparent_touch_through_start");
        // The switch is checked again here because it is read when the posted runnable runs, not
        // when it was posted.
        if (view != null && MRNTransparentContainerHornConfig.instance.isTouchThroughEnabled()) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                // The walk starts at the marker's parent, so the marker view keeps its own pointer
                // events while its ReactViewGroup ancestors become box-none.
                setBoxNoneOnParents((View) parent);
            }
        }
    }

    private void applyConfigProvider() {
        // A page-gray setting in the URL takes priority, so the provider is not consulted at all
        // in that case.
        if (getMRNDelegate() != null && getMRNDelegate().getMRNURL() != null
                && getMRNDelegate().getMRNURL().hasPageGrayConfig()) {
            // 优先读取url中的配置
            return;
        }

        if (configProvider != null && configProvider.isPageGray(component)) {
            getMRNDelegate().applyPageGray(this);
        }
    }

    /**
     * 读取状态栏的设置 刷新staeBarStyle
     */
    private void applyStatusBarStyle() {
        if (configProvider != null) {
            MRNContainerConfigProvider.MRNStatusBarConfig config = configProvider.getStatusBarConfig(component);
            // Nothing changes when the provider has no config for this component or the activity
            // is already translucent.
            if (config == null || isTranslucent()) {
                return;
            }
            // Full-transparent mode draws content behind the status bar with stable insets, asks
            // for dark status-bar icons, and paints the bar background transparent.
            if (config.isTranslucent) {
                // 设置状态栏的全透明模式
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (!TextUtils.isEmpty(config.color)) {
                // 解析颜色，分别设置 statusBar 颜色和透明度
                int color;
                // A color that cannot be parsed becomes white, and white is skipped below, so a
                // bad color string leaves the status bar untouched.
                try {
                    color = Color.parseColor(config.color);
                } catch (Throwable e) {
                    FLog.i(tag, "setStatusBarStyle trans color error" + e.getMessage());
                    color = Color.WHITE;
                }

                // Only alpha in 0..255 is used; for color "#FF0000" and alpha 128 the bar gets
                // argb(128, 255, 0, 0). An explicit white is skipped the same way as a parse
                // failure.
                if (color != Color.WHITE && config.alpha >= 0 && config.alpha <= 255.0f) {
                    StatusBarCompat.setStatusBarColor(this, Color.argb(config.alpha, Color.red(color), Color.green(color), Color.blue(color)));
                }
            }
        }
    }

    /**
     * Recursion stops at the first view that is not a ReactViewGroup.
     */
    private void setBoxNoneOnParents(View view) {
        if (!(view instanceof ReactViewGroup)) {
            // 要求节点是ReactViewGroup
            return;
        }

        ReactViewGroup reactViewGroup = (ReactViewGroup) view;
        PointerEvents pointerEvents = reactViewGroup.getPointerEvents();
        if (pointerEvents != PointerEvents.BOX_NONE) {
            // 通过反射的方式设置mPointerEvents
            boolean setPointerEvents = ReflectUtils.setFieldValue(reactViewGroup, "mPointerEvents", PointerEvents.BOX_NONE);
            // A failed reflective write is only logged; the walk still moves on to the parent.
            if (!setPointerEvents) {
                FLog.i(tag, "mPointerEvents设置失败, reactViewGroup=" + reactViewGroup);
            }
        }

        ViewParent parent = reactViewGroup.getParent();
        // The climb continues only while the parent is a ReactViewGroup, so it ends at the first
        // parent of any other type.
        if (parent instanceof ReactViewGroup) {
            setBoxNoneOnParents((ViewGroup) parent);
        }
    }

    @Override
    protected View createErrorView(Context context) {
        // The strategy manager's view is used only when the custom-error-view switch is on and
        // that view is non-null; otherwise the base error view is built.
        boolean success = MRNStandardContainerHornConfig.INSTANCE.isCustomErrorViewEnabled();
        if (success && MRNStrategyManager.getInstance().getView() != null) {
            return MRNStrategyManager.getInstance().getView();
        } else {
            return super.createErrorView(context);
        }
    }

    @Override
    protected MRNSceneCompatDelegate createReactSceneCompatDelegate() {
        final Intent intent = this.getIntent();
        MRNSceneCompatDelegate delegate = new MRNSceneCompatDelegate(this, this,
                MRNContainerType.CONTAINER_TYPE_STANDARD_ACTIVITY);
        if (intent != null) {
            // originalUri becomes "" when the intent has no extras and stays unset when there is
            // no intent.
            delegate.originalUri = intent.getExtras() != null ? intent.getExtras().getString(MRNStandardContainerManager.originalUriKey) : "";
        }
        return delegate;
    }

    public void handleInitialConfigs() {
        FLog.i(tag, "MRNStandardActivity handleInitialConfigs");
        MRNURL mrnURL = mDelegate.getMRNURL();
        // Any exception in these steps, including from a null MRNURL, is caught and logged, and
        // the remaining steps are skipped.
        try {
            if (MRNStandardContainerHornConfig.INSTANCE.isCustomScreenOrientationEnabled()) {
                // Integer.MIN_VALUE is the value for which no orientation is requested.
                if (mrnURL.getScreenOrientation() != Integer.MIN_VALUE) {
                    this.setRequestedOrientation(mrnURL.getScreenOrientation());
                }
            }
            if (MRNStandardContainerHornConfig.INSTANCE.isCustomBgColorEnabled()) {
                // Integer.MAX_VALUE is the value for which the body background is left unchanged.
                if (mrnURL.getBackgroundColor() != Integer.MAX_VALUE) {
                    mBodyView.setBackgroundColor(mrnURL.getBackgroundColor());
                }
            }
            if (MRNStandardContainerHornConfig.INSTANCE.isAdaptLoadingColorEnabled()) {
                int targetColor = Color.TRANSPARENT;
                getProgressView().setBackgroundColor(targetColor);

                float alphaRatioThreshold = 0.6f;
                int checkCount = 10;
                // When the body view shows no dark pixels under this 0.6 threshold and 10 checks,
                // the loading text gets a black background.
                if (!ViewColorUtil.hasDarkPixels(mBodyView, alphaRatioThreshold, checkCount)) {
                    findViewById(R.id.mrn_loading_text).setBackgroundColor(Color.BLACK);
                }
            }
        } catch (Exception e) {
            FLog.e(tag, "MRNStandardActivity handleInitialConfigs error:" + e.getMessage());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The delegate restores its state after the framework has restored the views.
        mDelegate.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The delegate's state is written into the same bundle after the framework's own entries.
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate's shared params object is updated in place with the key code and event
        // before dispatch; the framework still handles the key and its result is returned.
        MRNContainerLifecycleParams params = mDelegate.getLifecycleParams();
        params.keyCode = keyCode;
        params.keyEvent = event;
        MRNContainerLifeCycleManager.getInstance().dispatch(MRNContainerLifecycle.ON_CONTAINER_KEY_DOWN, params);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same flow as onKeyDown, but dispatched as a key-up lifecycle event.
        MRNContainerLifecycleParams params = mDelegate.getLifecycleParams();
        params.keyCode = keyCode;
        params.keyEvent = event;
        MRNContainerLifeCycleManager.getInstance().dispatch(MRNContainerLifecycle.ON_CONTAINER_KEY_UP, params);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        speedMeterTask.recordStep(pageResumeStart);
        super.onResume();
        speedMeterTask.recordStep(pageResumeEnd);
        // The report is sent after the resume-end step is recorded, tagged with the bundle name
        // from getName.
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("bundleName", getName());
        speedMeterTask.report(infoMap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchThroughEnabled == null) {
            // Touch-through needs all of these: a transparent container, a delegate with an MRNURL
            // that asks for touch-through, and the touch-through switch.
            touchThroughEnabled = mTransparent && getMRNDelegate() != null && getMRNDelegate().getMRNURL() != null &&
                    getMRNDelegate().getMRNURL().isTouchThrough() && MRNTransparentContainerHornConfig.instance.isTouchThroughEnabled();
        }
        if (touchThroughEnabled) {
            // transparent, 将事件给下一层
            ArrayList<WeakReference<Activity>> weakReferences = (ArrayList) MRNActivityLifecycleManager
                    .getInstance()
                    .getActivityStack();
            // 将当前Activity也算入上面, 至少有两个元素才能进行
            if (weakReferences.size() >= 2) {
                // The last stack entry is taken to be this activity, so size - 2 is the one
                // beneath it; for a stack [A, B, this] that is B.
                WeakReference<Activity> weakReference = weakReferences.get(weakReferences.size() - 2);
                if (weakReference != null) {
                    Activity nextActivity = weakReference.get();
                    if (nextActivity != null && !nextActivity.isDestroyed()) {
                        // The event goes to the activity below and is still handled by this one
                        // through super.onTouchEvent.
                        nextActivity.dispatchTouchEvent(ev);
                    }
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void showRootView() {
        super.showRootView();
        // Touch-through setup is posted only after the base class has shown the root view, so the
        // marker view can be found in the tree.
        postTouchThroughSetup();
    }
}
