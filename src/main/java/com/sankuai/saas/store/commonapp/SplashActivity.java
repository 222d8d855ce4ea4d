/*
 * Splash screen that decides how the app continues after start-up. onCreate finishes a duplicate
 * launcher start that is not the task root, and records launch metrics. precheck stops the launch
 * with a restart dialog when CommonApplication.bundleReady is false. doLaunch blocks dual-app
 * copies, then picks a default or outside route from parseLaunchSource. The default route may
 * first ask for a battery optimisation exemption, returning through onActivityResult, and both
 * routes may fetch the gray strategy before routing through BundlePlatform.
 */
package com.sankuai.saas.store.commonapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.sankuai.saas.common.util.NetWorkUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.DialogUtils;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.boot.ui.BootActivity;
import com.sankuai.saas.foundation.common.message.StartAppMsg;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.keepalive.KeepAliveService;
import com.sankuai.saas.foundation.keepalive.message.IgnoreBatteryOptimizesMsg;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.mrn.inittask.MRNInitTask;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Router;
import com.sankuai.saas.framework.utils.UriBuilder;
import com.sankuai.saas.store.commonapp.bundle.app.AppLaunchMsgReceiver;
import com.sankuai.saas.store.commonapp.bundle.app.AppUpdateMsgReceiver;
import com.sankuai.saas.store.commonapp.bundle.app.CommonAppConstants;
import com.sankuai.saas.store.commonapp.bundle.gray.GrayStrategyManager;
import com.sankuai.saas.store.commonapp.util.HornUtils;
import com.yunxian.immerse.ImmerseConfiguration;
import com.yunxian.immerse.ImmerseHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.functions.Actions;

@Router(uri = "app/splash")
public class SplashActivity extends BootActivity implements IActivityProp {
    /**
     * Ties the battery optimisation settings request to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_IBO = 1000;
    /**
     * KEY_HAS_REQUEST under NAMESPACE_KEEPALIVE in WeaklyConfigService records that the exemption
     * dialog has been shown, so later launches can skip it.
     */
    private static final String KEY_HAS_REQUEST = "requestIgnoreBatteryOptimizations";
    private static final String NAMESPACE_KEEPALIVE = "keepalive";

    /**
     * Cleared in onCreate for a duplicate launcher start; precheck returns this value, so such an
     * instance does not launch.
     */
    private boolean legal = true;
    /**
     * Read once in onCreate. It decides whether routing waits for the gray strategy fetch or runs
     * alongside it.
     */
    private boolean isGraySwitchOpen = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saas_common_app_activity_splash);

        initStatusBar();

        // When this instance is not the task root and was started by a MAIN plus LAUNCHER intent,
        // it is marked illegal and finished. onCreate still continues and records the metrics
        // below.
        if (!this.isTaskRoot()) {
            Intent intent = this.getIntent();
            if (intent != null && intent.hasCategory("android.intent.category.LAUNCHER")
                    && "android.intent.action.MAIN".equals(intent.getAction())) {
                legal = false;
                finish();
            }
        }

        BundlePlatform.getService(CodeLogService.class).recordLaunch("splash_created");
        BundlePlatform.getService(CodeLogService.class).customMeterStep("new_launch_meter",
                "splash_created", 5000L);

        //获取灰度开关的值
        isGraySwitchOpen = HornUtils.isRemoteGrayReleaseEnabled();

        // The APN is reported only when the device is on a mobile network.
        if (NetWorkUtils.isMobileNetwork(this))
            BundlePlatform.getService(CodeLogService.class)
                    .obtainMessage()
                    .setScene("app_network_type")
                    .setModule("iot")
                    .setLevel(1)
                    .setType(0)
                    .putValue("apn", NetWorkUtils.getApn(this))
                    .report();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BundlePlatform.getService(CodeLogService.class).recordLaunch("splash_started");

        BundlePlatform.getService(CodeLogService.class).customMeterStep("new_launch_meter",
                "splash_started");
    }

    @Override
    protected void onResume() {
        BundlePlatform.getService(CodeLogService.class).recordLaunch("splash_resumed");

        BundlePlatform.getService(CodeLogService.class).customMeterStep("new_launch_meter",
                "splash_resumed");
        super.onResume();
    }

    /**
     * Walks two directories up from the files directory and returns whether that one exists and
     * can be read. For example, for a files dir of /data/user/0/<package>/files the check is on
     * /data/user/0. A missing level at either step returns false.
     */
    private boolean isDualApp() {
        File file = this.getFilesDir().getParentFile();
        if (file == null || !file.exists()) {
            return false;
        }

        file = file.getParentFile();
        if (file == null || !file.exists()) {
            return false;
        }
        return file.canRead();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultAOP.a();
        super.onActivityResult(requestCode, resultCode, data);
        // launchNextPage runs whatever the user chose, so start-up continues on both outcomes.
        // Only RESULT_OK posts IgnoreBatteryOptimizesMsg, and the outcome is reported as granted
        // or denied.
        if (requestCode == REQUEST_CODE_IBO) {
            launchNextPage();
            if (resultCode == RESULT_OK) {
                EventBus.getDefault().post(new IgnoreBatteryOptimizesMsg());
                reportRequestBatteryOptimization("granted");
            } else {
                reportRequestBatteryOptimization("denied");
            }
        }
        ActivityResultAOP.b();
    }

    private void initStatusBar() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // The immersive status bar is applied only on API 21 and 22; other levels skip it.
        if (currentapiVersion < 23 && currentapiVersion >= 21) {
            ImmerseConfiguration configuration = new ImmerseConfiguration.Builder()
                    .c(2)
                    .a();
            new ImmerseHelper(this, configuration);
        }
    }

    @Override
    protected boolean precheck() {
        // When bundleReady is false, the dialog's only button kills the process, so the user must
        // relaunch. Otherwise the result is the duplicate-launch check made in onCreate.
        if (!CommonApplication.bundleReady) {
            showPreCheckFailDialog("App初始化失败，请重新启动");
            return false;
        }

        return legal;
    }

    @Override
    protected void doLaunch() {
        //双开应用拦截
        if (BundlePlatform.getService(HornService.class)
                .getBoolean("enable_double_app_interrupt", true) && isDualApp()) {
            DialogUtils.show(
                    new AlertDialog.Builder(this)
                            .b(R.string.saas_common_app_double_app_dialog_content)
                            .a(R.string.saas_common_app_close, (d, i) -> SplashActivity.this.finish())
                            .a(false)
                            .b());

            HashMap<String, String> map = new HashMap<>();
            map.put("double_app", "isDualApp : " + isDualApp());
            CodeLogger.logInfo("launch", "double_app", "success", map);
            return;
        }

        // StartAppMsg is posted only after the dual-app check passes.
        EventBus.getDefault().post(new StartAppMsg());

        // Source 1 resets the update receiver and registers the launch receiver before taking the
        // default route, and source 2 takes the outside route. Any other value throws in debug
        // mode and otherwise falls back to the default route.
        int launchSource = parseLaunchSource();
        if (launchSource == 1) {
            // 初始化应用更新消息机制
            AppUpdateMsgReceiver.reset();
            AppLaunchMsgReceiver.getInstance().register();
            doDefaultLaunch();
        } else if (launchSource == 2) {
            doOutsideLaunch();
        } else {
            //noinspection ConstantConditions
            if (SaContext.isDebugMode()) {
                throw new IllegalStateException("the launch source is illegal, Intent is " + getIntent());
            }
            doDefaultLaunch();
        }
    }

    private void doDefaultLaunch() {
        // In debug mode the description view is shown. The battery check then runs for each item
        // the RxView stream on the content view emits, not at once. retry resubscribes after an
        // error, so later items still run the check.
        if (SaContext.isDebugMode()) {
            findViewById(R.id.desc).setVisibility(View.VISIBLE);
            RxView.d(findViewById(android.R.id.content))
                    .doOnNext(v -> checkIgnoringBatteryOptimizations())
                    .retry()
                    .subscribe();
        } else {
            checkIgnoringBatteryOptimizations();
        }
    }

    /**
     * Decision order: below API 23 or with keepalive_skip_ibo set, continue at once; if the app is
     * already exempt, continue. If the dialog was shown before and
     * keepalive_ignore_battery_optimizations_once is true (its default), report skip and continue.
     * Otherwise persist the flag and show the dialog. Example: a second launch on API 26, not
     * exempt, with both switches at their defaults, reports skip and goes straight to
     * launchNextPage.
     */
    private void checkIgnoringBatteryOptimizations() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !hornService.getBoolean("keepalive_skip_ibo", false)) {
            KeepAliveService service = BundlePlatform.getService(KeepAliveService.class);
            if (service.isIgnoringBatteryOptimizations()) {
                launchNextPage();
            } else {
                WeaklyConfigService configService = BundlePlatform.getService(WeaklyConfigService.class);
                boolean hasRequested = configService.getBoolean(NAMESPACE_KEEPALIVE, KEY_HAS_REQUEST, false);
                if (hasRequested && hornService.getBoolean("keepalive_ignore_battery_optimizations_once", true)) {
                    reportRequestBatteryOptimization("skip");
                    launchNextPage();
                } else {
                    // The flag is stored before the dialog appears. Even if the user leaves
                    // without choosing, the next launch takes the skip branch while the once
                    // switch is on.
                    configService.putBoolean(NAMESPACE_KEEPALIVE, KEY_HAS_REQUEST, true);
                    showRequestIgnoringBatteryOptimizationsDialog();
                    reportRequestBatteryOptimization("start");
                }
            }
        } else {
            launchNextPage();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showRequestIgnoringBatteryOptimizationsDialog() {
        // One button reports requesting and opens the system request. The other button and
        // cancelling the dialog both report cancel and continue to launchNextPage.
        DialogUtils.show(new AlertDialog.Builder(this)
                .b(CommonAppConstants.getBackgroundRunningMessage())
                .a("去设置",
                        (dialog, which) -> {
                            reportRequestBatteryOptimization("requesting");
                            requestIgnoringBatteryOptimizations();
                        })
                .b("忽略",
                        (dialog, which) -> {
                            reportRequestBatteryOptimization("cancel");
                            launchNextPage();
                        })
                .a((DialogInterface.OnCancelListener) dialog -> {
                    reportRequestBatteryOptimization("cancel");
                    launchNextPage();
                })
                .b());
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestIgnoringBatteryOptimizations() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The package: URI names this app as the one to exempt.
        Uri uri = Uri.parse("package:" + this.getPackageName());
        intent.setData(uri);
        try {
            // If no activity can handle the request, the start throws. The warning is logged and
            // launch continues instead of waiting for a result that would not arrive.
            this.startActivityForResult(intent, REQUEST_CODE_IBO);
        } catch (Exception e) {
            SaLogger.warnWithThrowable("SplashActivity", "requestIgnoringBatteryOptimizations exception", e);
            launchNextPage();
        }
    }

    private void launchNextPage() {
        BundlePlatform.getService(CodeLogService.class).customMeterStep("new_launch_meter", "route_to_home_page");
        // With the gray switch on and the force flag set, routing waits until the strategy fetch
        // terminates, on completion or on error. Without the force flag, the fetch runs while
        // routing starts at once. In both cases polling starts after the fetch is subscribed.
        if (isGraySwitchOpen) {
            if (HornUtils.isForceMrnHomepageNew()) {
                GrayStrategyManager.getInstance().fetchGrayStrategy2()
                        .doOnTerminate(() -> routeHomePage())
                        .subscribe();
            } else {
                GrayStrategyManager.getInstance().fetchGrayStrategy2().subscribe();
                routeHomePage();
            }
            GrayStrategyManager.getInstance().startPolling();

        } else {
            routeHomePage();
        }

    }

    private void routeHomePage() {
        // MRN is initialised here, before routing to the MRN URL, because InitManager skips it
        // when the force flag is set.
        MRNInitTask.initMRN();
        // Result 1 closes the splash. Any other value shows a dialog that kills the process.
        // Errors are logged and show the same dialog.
        BundlePlatform.route(getApplicationContext(), CommonAppConstants.getMrnUrl()).subscribe(
                new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SaLogger.errorWithThrowable("splash", "route home page fail", e);
                        showPreCheckFailDialog("首页打开失败，请重新启动");
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // 路由正常，则关闭当前页
                        if (integer == 1) {
                            finish();
                        } else {
                            showPreCheckFailDialog("首页打开失败，请重新启动");
                        }
                    }
                });
    }

    private void doOutsideLaunch() {
        if (isGraySwitchOpen) {

            if (HornUtils.isForceMrnHomepageNew()) {
                GrayStrategyManager.getInstance().fetchGrayStrategy2()
                        .doOnTerminate(() -> routeOutSide())
                        .subscribe();
            } else {
                GrayStrategyManager.getInstance().fetchGrayStrategy2().subscribe();
                routeOutSide();
            }
            GrayStrategyManager.getInstance().startPolling();
        } else {
            routeOutSide();
        }

    }

    /**
     * 路由至外部来源
     */
    private void routeOutSide() {
        MRNInitTask.initMRN();
        // A missing intent URI is filtered out, so the stream completes empty and the splash
        // simply finishes. Otherwise the URL with the copied extras is routed, and the splash
        // finishes when routing completes or fails. The route's result value is not checked, and
        // errors are dropped by the empty handlers.
        Observable.fromCallable(() -> this.getIntent().getData())
                .filter(Utils::isNotNull)
                .map(this::createNextPageUrl)
                .flatMap(nextPageUrl ->
                        BundlePlatform.route(SplashActivity.this.getApplicationContext(), nextPageUrl))
                .doOnError(e -> finish())
                .doOnCompleted(this::finish)
                .subscribe(Actions.empty(), Actions.empty());
    }

    private String createNextPageUrl(Uri uri) {
        String originUrl = uri.toString();
        UriBuilder builder = UriBuilder.parse(originUrl);
        Bundle bundle = this.getIntent().getExtras();
        Set<String> sourceParams = CollectionUtils.emptyIfNull(uri.getQueryParameterNames());
        lucencyTransfer(builder, bundle, sourceParams);
        return builder.build();
    }

    private static void lucencyTransfer(UriBuilder builder, @Nullable Bundle bundle, @NonNull Set<String> sourceParams) {
        if (bundle == null) {
            return;
        }
        // Each extra absent from the URI's query is appended as String.valueOf, so a null extra
        // becomes the text null. A failure on one key is logged, and the remaining keys are still
        // copied.
        for (String key : bundle.keySet()) {
            if (!sourceParams.contains(key)) {
                try {
                    builder.appendQueryParameter(key, String.valueOf(bundle.get(key)));
                } catch (Exception e) {
                    CodeLogger.logError("splash", "lucencyTransferQuery", "result", null, e);
                }
            }
        }
    }

    /**
     * The dialog's only listener kills the process. A failed precheck or home page route therefore
     * ends the app.
     */
    private void showPreCheckFailDialog(String message) {
        DialogUtils.show(
                new AlertDialog.Builder(this)
                        .b(message)
                        .a(R.string.saas_foundation_boot_sure, (d, i) -> killProcess())
                        .b());
    }

    private static void killProcess() {

        try {

            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            SaLogger.errorWithThrowable("splash", "kill process fail", e);
        }
    }

    @Nullable
    @Override
    public String activityId() {
        // Fixed id for this activity; getProp returns null for every key.
        return "Splash";
    }

    @Nullable
    @Override
    public Object getProp(@NonNull String key) {
        return null;
    }

    private void reportRequestBatteryOptimization(String type) {
        // The type string goes into the module field. Callers here pass start, skip, requesting,
        // cancel, granted and denied.
        IMessage message = CodeLogger.obtainMessage();
        message.setScene("keepalive_ignoringBatteryOptimization")
                .setModule(type)
                .setEvent("result")
                .setLevel(2)
                .setType(0);
        message.report();
    }

}
