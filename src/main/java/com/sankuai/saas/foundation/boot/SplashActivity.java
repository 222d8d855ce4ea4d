/*
 * Splash screen reached through the "app/splash" route. onCreate records launch metrics and marks
 * the activity illegal when it is a second launcher start inside an existing task. precheck stops
 * the launch when application init failed or the activity is illegal. doLaunch blocks dual-app
 * environments with a dialog, posts StartAppMsg, and chooses between two paths by launch source.
 * On the default path, the battery-optimization check runs at once in release builds and after a
 * tap in beta builds. Every outcome of that check ends in launchNextPage, which routes to the home
 * page. On the outside path, the incoming URI is forwarded with the intent extras added as query
 * parameters. Both paths start gray-strategy polling when the Horn switch read in onCreate is on.
 */
package com.sankuai.saas.foundation.boot;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.sankuai.saas.common.util.NetWorkUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.DialogUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.boot.app.AppLaunchMsgReceiver;
import com.sankuai.saas.foundation.boot.app.AppUpdateMsgReceiver;
import com.sankuai.saas.foundation.boot.app.CommonAppConstants;
import com.sankuai.saas.foundation.boot.gray.GrayStrategyManager;
import com.sankuai.saas.foundation.boot.ui.BootActivity;
import com.sankuai.saas.foundation.common.message.StartAppMsg;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.keepalive.KeepAliveService;
import com.sankuai.saas.foundation.keepalive.message.IgnoreBatteryOptimizesMsg;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.mrn.debug.MRNDebugUtils;
import com.sankuai.saas.foundation.mrn.inittask.MRNInitTask;
import com.sankuai.saas.foundation.mrn.util.HornUtils;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Router;
import com.sankuai.saas.framework.utils.UriBuilder;
import com.yunxian.immerse.ImmerseConfiguration;
import com.yunxian.immerse.ImmerseHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

@Router(uri = "app/splash")
public class SplashActivity extends BootActivity implements IActivityProp {
    /**
     * Matched in onActivityResult to recognise the return from the system battery-optimization
     * screen.
     */
    private static final int REQUEST_CODE_IBO = 1000;
    private static final String NAMESPACE_KEEPALIVE = "keepalive";
    private static final String KEY_HAS_REQUEST = "requestIgnoreBatteryOptimizations";

    /**
     * Cleared in onCreate for a duplicate launcher start; precheck returns it once application
     * init has succeeded.
     */
    private boolean legal = true;
    private boolean isGraySwitchOpen = false;

    /**
     * The negative button and cancelling both continue to the home page. Only the positive button
     * leaves the splash and waits for onActivityResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showRequestIgnoringBatteryOptimizationsDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage(CommonAppConstants.getBatteryOptimizationsTip())
            .setPositiveButton("去设置", (dialog, which) -> {
                reportRequestBatteryOptimization("requesting");
                requestIgnoringBatteryOptimizations();
            })
            .setNegativeButton("忽略", (dialog, which) -> {
                reportRequestBatteryOptimization("cancel");
                launchNextPage();
            })
            .setOnCancelListener(dialog -> {
                reportRequestBatteryOptimization("cancel");
                launchNextPage();
            })
            .create();

        DialogUtils.showDialog(alertDialog);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestIgnoringBatteryOptimizations() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, REQUEST_CODE_IBO);
        } catch (Exception e) {
            SaLogger.errorWithThrowable(SplashActivity.class.getSimpleName(), "requestIgnoringBatteryOptimizations exception", e);
            launchNextPage();
        }
    }

    /**
     * The outcome is reported as the module: "start", "requesting", "cancel", "skip", "granted" or
     * "denied".
     */
    private void reportRequestBatteryOptimization(String type) {
        IMessage message = CodeLogger.obtainMessage();
        message.setScene("keepalive_ignoringBatteryOptimization")
            .setModule(type)
            .setEvent("result")
            .setLevel(2)
            .setType(0);
        message.report();
    }

    /**
     * Goes straight to the next page below Android M, when Horn "keepalive_skip_ibo" is true, or
     * when the app is already exempt. Otherwise, the dialog is shown only when no earlier request
     * is recorded or when the "once" switch (default true) is off. For example, on the first run
     * hasRequested is false and the dialog appears; on the next run it is true and the request is
     * skipped.
     */
    private void checkIgnoringBatteryOptimizations() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hornService.getBoolean("keepalive_skip_ibo", false)) {
            if (BundlePlatform.getService(KeepAliveService.class).isIgnoringBatteryOptimizations()) {
                launchNextPage();
            } else {
                WeaklyConfigService weaklyConfigService = BundlePlatform.getService(WeaklyConfigService.class);
                boolean hasRequested = weaklyConfigService.getBoolean(NAMESPACE_KEEPALIVE, KEY_HAS_REQUEST, false);
                if (hasRequested && hornService.getBoolean("keepalive_ignore_battery_optimizations_once", true)) {
                    reportRequestBatteryOptimization("skip");
                    launchNextPage();
                } else {
                    // The flag is written before the dialog is shown, so a later launch counts
                    // this as an earlier request even if the user never answers it.
                    weaklyConfigService.putBoolean(NAMESPACE_KEEPALIVE, KEY_HAS_REQUEST, true);
                    showRequestIgnoringBatteryOptimizationsDialog();
                    reportRequestBatteryOptimization("start");
                }
            }
        } else {
            launchNextPage();
        }
    }

    private void initStatusBar() {
        // The immersive status bar is applied only below Android M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ImmerseConfiguration configuration = new ImmerseConfiguration.Builder()
                .setBarState(2).build();
            new ImmerseHelper(this, configuration);
        }
    }

    /**
     * Walks two levels up from getFilesDir() and reports dual-app when that directory exists and
     * is readable; any missing level gives false.
     */
    private boolean isDualApp() {
        File file = getFilesDir();
        file = file.getParentFile();
        File pkg = null;
        boolean isDualApp = false;
        if (file != null && file.exists()) {
            pkg = file.getParentFile();
        }

        if (pkg != null && pkg.exists()) {
            isDualApp = pkg.canRead();
        }
        return isDualApp;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saas_common_app_activity_splash);
        initStatusBar();

        // A non-root task started by the launcher's MAIN intent means the app is already running
        // in a task, so this instance finishes and precheck will refuse it.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                legal = false;
                finish();
            }
        }

        // 上报埋点
        BundlePlatform.getService(CodeLogService.class).recordLaunch("splash_created");
        // Passes 5000 ms as the third argument of this meter step.
        BundlePlatform.getService(CodeLogService.class).customMeterStep("new_launch_meter", "splash_created", 5 * 1000L);
        //逻辑初始化
        isGraySwitchOpen = HornUtils.isEnableStrategy();
        // The extra APN report is sent only on M2M networks.
        if (NetWorkUtils.isM2mNetwork(this)) {
            BundlePlatform.getService(CodeLogService.class).obtainMessage()
                .setScene("app_network_type")
                .setModule("iot")
                .setEvent("report")
                .setLevel(1)
                .setType(0)
                .putValue("apn", NetWorkUtils.getApnExtraInfo(this))
                .report();
        }

        //开始上报用户启动监控
        BundlePlatform.getService(CodeLogService.class).obtainMessage()
            .setScene("app")
            .setModule("launch")
            .setEvent("monitor")
            .setLevel(2)
            .setType(0)
            .report();
    }

    @Override
    protected boolean precheck() {
        // Failed application init wins over legal and shows a dialog whose button kills the
        // process.
        if (!CommonApplication.sInit) {
            showPreCheckFailDialog("App初始化失败，请重新启动");
            return false;
        }

        return legal;
    }

    private void showPreCheckFailDialog(String tips) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage(tips)
            .setPositiveButton(R.string.saas_foundation_boot_sure, (dialog, which) -> killProcess())
            .create();
        DialogUtils.showDialog(alertDialog);
    }

    @Override
    protected void onResume() {
        BundlePlatform.getService(CodeLogService.class).recordLaunch("splash_resumed");
        BundlePlatform.getService(CodeLogService.class).customMeterStep("new_launch_meter", "splash_resumed");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BundlePlatform.getService(CodeLogService.class).recordLaunch("splash_started");
        BundlePlatform.getService(CodeLogService.class).customMeterStep("new_launch_meter", "splash_started");
    }

    /**
     * Every battery-optimization outcome and the return from settings end here.
     */
    private void launchNextPage() {
        BundlePlatform.getService(CodeLogService.class).customMeterStep("new_launch_meter", "route_to_home_page");
        routeHomePage();
        if (isGraySwitchOpen) {
            GrayStrategyManager.getInstance().startPoll();
        }
    }

    /**
     * In beta builds, the description view is shown and the check waits for a tap on the content
     * root; each tap runs the check again.
     */
    private void doDefaultLaunch() {
        // 启动过程中的业务逻辑
        if (!SaContext.isBeta()) {
            checkIgnoringBatteryOptimizations();

        } else {
            findViewById(R.id.desc).setVisibility(View.VISIBLE);
            findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkIgnoringBatteryOptimizations();
                }
            });
        }

    }

    private void doOutsideLaunch() {
        routeOutSide();
        if (isGraySwitchOpen) {
            GrayStrategyManager.getInstance().startPoll();
        }
    }

    @Override
    protected void doLaunch() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        // The Horn switch defaults to true. The dialog cannot be cancelled, and its only button
        // finishes the activity; the return skips the rest of the launch. isDualApp is evaluated
        // again to fill the report.
        if (hornService.getBoolean("enable_double_app_interrupt", true) && isDualApp()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.saas_common_app_double_app_dialog_content)
                .setPositiveButton(R.string.saas_common_app_close, (dialog, which) -> finish())
                .setCancelable(false)
                .create();
            DialogUtils.showDialog(alertDialog);
            HashMap map = new HashMap();
            map.put("double_app", "isDualApp : " + isDualApp());
            CodeLogger.reportEventAsync("launch", "double_app", "success", map);
            return;
        }
        // 参数处理和监控

        EventBus.getDefault().post(new StartAppMsg());

        // 1 is the default launch and 2 is an outside launch. Any other value throws in beta
        // builds and falls back to the default launch in release builds.
        int launchSource = parseLaunchSource();
        if (launchSource == 1) {
            AppUpdateMsgReceiver.init();
            AppLaunchMsgReceiver.getInstance().register();
            doDefaultLaunch();
        } else if (launchSource == 2) {
            doOutsideLaunch();
        } else {
            if (SaContext.isBeta()) {
                throw new IllegalStateException("the launch source is illegal, Intent is " + getIntent());
            } else {
                doDefaultLaunch();
            }
        }
    }

    /**
     * A VIEW without a link (the way back from an out-link page, MRNOutLinkActivity's back route) is
     * the app's own start, to its home; a VIEW with one is an outside launch.
     */
    @Override
    protected int parseLaunchSource() {
        Intent intent = getIntent();
        // For example, a VIEW intent with no data gives 1, while a VIEW with data or a MAIN intent
        // uses the base class result.
        return Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() == null ? 1 : super.parseLaunchSource();
    }

    /**
     * Used as the only action of the precheck failure dialog.
     */
    private static void killProcess() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {
            SaLogger.debugWithThrowable("splash", "kill process fail", ex);
        }
    }

    /**
     * A route result of 1 finishes the splash, and any other value shows the failure dialog.
     * Errors are ignored, so the splash stays open.
     */
    private void routeHomePage() {
        BundlePlatform.routeObservable(getApplicationContext(), CommonAppConstants.getLaunchPageUrl())
            .subscribe(new Observer<Integer>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Integer rs) {
                    if (rs == 1) {
                        finish();
                    } else {
                        showPreCheckFailDialog("首页打开失败，请重新启动");
                    }
                }
            });

    }

    /**
     * MRN is initialized before routing. A null intent URI is filtered out, so the chain completes
     * and doOnCompleted finishes the splash without routing.
     */
    private void routeOutSide() {
        MRNInitTask.initMRN();
        Observable.fromCallable(() -> getIntent().getData())
            .filter(Utils::isNotNull)
            .map(uri -> {
                // In beta builds, a URI ending in "mrn_local_dev" starts the debug jump on the io
                // scheduler, finishes the splash, and maps to null so that the later filter drops
                // it.
                if (SaContext.isBeta() && uri.toString().endsWith("mrn_local_dev")) {
                    Observable.fromCallable(() -> {
                        try {
                            MRNDebugUtils.jumpByUrl(getApplicationContext(), "127.0.0.1:8081", null);
                        } catch (Exception e) {
                            SaLogger.errorWithThrowable(SplashActivity.class.getSimpleName(), "mrn_local_dev failed", e);
                        }
                        return null;
                    }).subscribeOn(Schedulers.io())
                        .subscribe(o -> {

                        }, Actions.empty());
                    finish();
                    return null;
                }
                // The rebuilt URI is routed with flatMap, and both error and completion finish the
                // splash.
                final UriBuilder uriBuilder = UriBuilder.parse(uri.toString());
                lucencyTransfer(uriBuilder, getIntent().getExtras(), CollectionUtils.emptyIfNull(uri.getQueryParameterNames()));
                return uriBuilder.build();
            })
            .filter(Utils::isNotNull)
            .flatMap(uri -> BundlePlatform.routeObservable(getApplicationContext(), uri))
            .doOnError(throwable -> finish())
            .doOnCompleted(this::finish)
            .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Adds each extra whose key is not already in the URI query, using String.valueOf for the
     * value. For example, for ?id=1 with extras {id=2, from=push}, only from=push is added. A key
     * that throws is reported and skipped.
     */
    private static void lucencyTransfer(UriBuilder uriBuilder,
                                        @Nullable Bundle extras,
                                        @NonNull Set<String> keysInUri) {
        if (extras == null) {
            return;
        }
        final Set<String> keysInBundle = extras.keySet();
        for (String key : keysInBundle) {
            if (keysInUri.contains(key)) {
                continue;
            }

            try {
                uriBuilder.addQuery(key, String.valueOf(extras.get(key)));

            } catch (Exception e) {
                CodeLogger.reportErrorWithDefaultTitle("splash", "lucencyTransferQuery", "result", null, e);
            }
        }
    }

    @Nullable
    @Override
    public String activityId() {
        // Fixed identifier for this activity; getProp returns null for every key.
        return "Splash";
    }

    @Nullable
    @Override
    public Object getProp(@NonNull String s) {
        return null;
    }

    /**
     * The body sits between the ActivityResultAOP enter and exit calls.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_IBO) {
            // Navigation happens before the result is inspected, so the home page opens whether or
            // not the exemption was granted; RESULT_OK also posts IgnoreBatteryOptimizesMsg.
            launchNextPage();
            if (resultCode == RESULT_OK) {
                EventBus.getDefault().post(new IgnoreBatteryOptimizesMsg());
                reportRequestBatteryOptimization("granted");
            } else {
                reportRequestBatteryOptimization("denied");
            }
        }
        ActivityResultAOP.onActivityResultExit();
    }
}
