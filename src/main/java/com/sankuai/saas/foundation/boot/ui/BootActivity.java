/*
 * Acts as a launch screen: on its first resume it runs an overridable precheck, asks for any
 * declared permissions through AppEventService, and then routes to a target page chosen from how
 * the activity was started. requestPermission retries once if anything is denied, and on a second
 * denial shows a dialog whose button finishes the activity. doLaunch builds a route URI from
 * parseLaunchSource and the matching Constants target, forwards the intent's data and extras for
 * sources 2 and 3, and finishes this activity when the route emits status 1. Subclasses customise
 * the flow by overriding precheck, declareRequestPermission, parseLaunchSource and doLaunch.
 */
package com.sankuai.saas.foundation.boot.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.android.IntentUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.boot.Constants;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.framework.utils.RouteUtils;
import com.sankuai.saas.framework.utils.UriBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observer;

public class BootActivity extends AppCompatActivity {

    // 第一次创建
    private volatile boolean initFirst = true;
    // 是否已经申请过权限
    private volatile boolean hasRequestPermission = false;

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();

        // Only the first onResume starts the flow; initFirst is set false below whatever precheck
        // returns, so later resumes never repeat it.
        if (initFirst) {
            if (precheck()) {
                // When precheck returns false, this activity neither requests permissions nor
                // launches.
                requestPermission();
            }
        }

        initFirst = false;
    }

    private void requestPermission() {
        List<Pair<String, String>> permissionAndTipsList = declareRequestPermission();
        // An empty declaration skips the permission service and launches at once.
        if (CollectionUtils.isEmpty(permissionAndTipsList)) {
            doLaunch();
        } else {
            // The callback maps each permission to its grant status, and each status is compared
            // with PERMISSION_DENIED.
            BundlePlatform.getService(AppEventService.class).requestPermission(permissionAndTipsList, (permissionAndStatus) -> {
                List<String> deniedList = new ArrayList<>();
                // Every permission whose status equals PERMISSION_DENIED is collected; granted
                // ones are ignored.
                for (String key : permissionAndStatus.keySet()) {
                    if (permissionAndStatus.get(key).intValue() == PackageManager.PERMISSION_DENIED) {
                        deniedList.add(key);
                    }
                }

                if (!CollectionUtils.isEmpty(deniedList)) {
                    // On the first denial the flag is set and the whole request is repeated. If
                    // anything is still denied on that second round, the dialog is shown, so at
                    // most two requests happen before launch or finish.
                    if (hasRequestPermission) {
                        // 弹个窗，告诉用户没权限，不让用
                        new AlertDialog.Builder(BootActivity.this)
                                .setMessage(R.string.saas_foundation_boot_permission_deny_prompt)
                                .setPositiveButton(R.string.saas_foundation_boot_sure, (di, which) -> {
                                    di.dismiss();
                                    finish();
                                })
                                .show();
                    } else {
                        hasRequestPermission = true;
                        requestPermission();
                    }
                } else {
                    // 没有被拒绝
                    doLaunch();
                }
            });
        }
    }

    /**
     * doLaunch和declareRequestPermission均为扩展方法，建议子类重写
     * doLaunch用于通过路由进入指定页面
     */
    protected void doLaunch() {
        UriBuilder uriBuilder = new UriBuilder();

        int launchSource = parseLaunchSource();
        // Each source needs a non-empty target in Constants. For example, source 2 with an empty
        // LAUNCH_OUTSIDE does not try another target; it falls to the error branch.
        if (launchSource == 1 && !TextUtils.isEmpty(Constants.LAUNCH_DEFAULT)) {
            uriBuilder.setPrincipal(Constants.LAUNCH_DEFAULT);
        } else if (launchSource == 2 && !TextUtils.isEmpty(Constants.LAUNCH_OUTSIDE)) {
            uriBuilder.setPrincipal(Constants.LAUNCH_OUTSIDE);
            // The incoming intent's data URI, when present, rides along as the "uri" query of the
            // route.
            Uri data = getIntent().getData();
            if (data != null) {
                uriBuilder.addQuery("uri", data.toString());
            }

            //把intent中的全部参数proxy给目标bundle
            RouteUtils.copyIntentParams(uriBuilder, getIntent());
        } else if (launchSource == 3 && !TextUtils.isEmpty(Constants.LAUNCH_INTERNAL)) {
            uriBuilder.setPrincipal(Constants.LAUNCH_INTERNAL);
            Uri data = getIntent().getData();
            if (data != null) {
                uriBuilder.addQuery("uri", data.toString());
            }

            //把intent中的全部参数proxy给目标bundle
            RouteUtils.copyIntentParams(uriBuilder, getIntent());
        } else {
            // Reached for a missing target or for a source outside 1-3, which can come from the
            // key_launchSource extra. Beta builds throw; other builds report the exception and
            // return without routing, leaving this activity open.
            String message = "plz config legal launch, " +
                    "the launch source = " + launchSource + ", " +
                    "defaultLaunch = " + Constants.LAUNCH_DEFAULT + ", " +
                    "outsideLaunch = " + Constants.LAUNCH_OUTSIDE + ", " +
                    "notificationLaunch = " + Constants.LAUNCH_INTERNAL;
            IllegalStateException exception = new IllegalStateException(message);
            if (SaContext.isBeta()) {
                throw exception;
            } else {
                CodeLogger.reportWithDerivedTitle("boot", "boot_activity", "launch fail", exception);
            }
            return;
        }
        // This is the same key that parseLaunchSource reads from intent extras when the action is
        // neither MAIN nor VIEW.
        uriBuilder.addQuery("key_launchSource", String.valueOf(launchSource));

        BundlePlatform.routeObservable(this, uriBuilder.build())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Integer status) {
                        // Only status 1 finishes this activity; other statuses and errors leave it
                        // running.
                        if (status.intValue() == 1) {
                            finish();
                        }
                    }
                });
    }

    /**
     * 用于解析启动来源
     *
     * @return 启动来源，取值【1-3】
     */
    protected int parseLaunchSource() {
        Intent intent = getIntent();

        String action = intent.getAction();
        // ACTION_MAIN maps to 1 and ACTION_VIEW to 2. Any other action reads the key_launchSource
        // int extra, where 0 or a missing extra becomes 1. That value is not range-checked, so 7,
        // for example, reaches doLaunch's error branch.
        if (TextUtils.equals(action, Intent.ACTION_MAIN)) {
            return 1;
        } else if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
            // In beta builds a VIEW intent without data fails here. Other builds still return 2,
            // and doLaunch then just omits the uri query.
            if (SaContext.isBeta()) {
                Preconditions.requireNonNullWithMessage(intent.getData(), "the uri shouldn't be null when launch from outside");
            }
            return 2;
        } else {
            int intExtraSafe = IntentUtils.getIntExtraSafe(intent, "key_launchSource", 0);
            return intExtraSafe != 0 ? intExtraSafe : 1;
        }
    }

    /**
     * 前置检查
     */
    protected boolean precheck() {
        //default do nothing
        return true;
    }

    //重写改方法声明权限用于校验，默认没有，因此无需权限校验直接进入业务
    @NonNull
    protected List<Pair<String, String>> declareRequestPermission() {
        return Collections.emptyList();
    }
}
