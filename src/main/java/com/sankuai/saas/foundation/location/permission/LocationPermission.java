/*
 * Gates location use behind two checks, system location services and app permission, and publishes
 * the outcome as Observable<Boolean>. A single instance keeps one BehaviorSubject of state per
 * request kind, once and continuous. checkLocationPermission sets it to CHECKING, runs checkEnable
 * and then ensurePermission, adds checkBackgroundPermission for continuous requests on API 29 and
 * above, and finally stores GRANTED or FAIL. Callers get the subject filtered past CHECKING, so
 * late subscribers receive the last settled answer, and a FAIL state makes the next call check
 * again. Each dialog asks the user before jumping to settings or a system prompt.
 */
package com.sankuai.saas.foundation.location.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.ui.DialogUtils;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.appevent.callback.IOnActivityResultActivity;
import com.sankuai.saas.foundation.appevent.callback.OnActivityResultListener;
import com.sankuai.saas.foundation.location.locator.LocatorLogger;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Collections;
import java.util.Optional;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class LocationPermission {

    /**
     * Values held by the state subjects: IDLE before any check, CHECKING while one runs, and
     * GRANTED or FAIL once it settles; the subjects start at 0, which is IDLE.
     */
    private static final int LOCATION_STATE_IDLE = 0;

    private static final int LOCATION_STATE_GRANTED = 1;

    private static final int LOCATION_STATE_FAIL = 2;

    private static final int LOCATION_STATE_CHECKING = 3;

    /**
     * Request code passed to startActivityForResult for the location settings screen and matched
     * in jumpToSetting's listener to pick out that return.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * One state subject per request kind, each starting at IDLE; BehaviorSubject replays its
     * latest value, so a subscriber arriving after a check settled still gets the result.
     */
    private final BehaviorSubject<Integer> onceLocationResultState = BehaviorSubject.create(0);
    private final BehaviorSubject<Integer> continuousLocationResultState = BehaviorSubject.create(0);


    /**
     * The holder class defers creating the singleton until getInstance first runs, and class
     * initialisation makes that creation happen once.
     */
    private static class Holder {
        private static final LocationPermission instance = new LocationPermission();
    }

    public static LocationPermission getInstance() {
        return Holder.instance;
    }

    private LocationPermission() {
    }

    /**
     * Continuous checks use their own state and, on API 29 and above, also ask for background
     * location.
     */
    public Observable<Boolean> checkContinuousLocationPermission() {
        return checkLocationPermission(continuousLocationResultState, "Locate.continuous", "<privacy-token-continuous>");
    }

    /**
     * Once checks follow the same flow but stop after the foreground permission.
     */
    public Observable<Boolean> checkOnceLocationPermission() {
        return checkLocationPermission(onceLocationResultState, "Locate.once", "<privacy-token-once>");
    }

    private Observable<Boolean> checkLocationPermission(BehaviorSubject<Integer> locationResultState, String permissionLocation, String permissionLocationToken) {
        // Checked once without the lock and again inside it, so when two concurrent callers both
        // see IDLE or FAIL only one starts a check; the other then sees CHECKING and just
        // subscribes.
        if (needCheckAndRequestPermission(locationResultState)) {
            synchronized (LocationPermission.this) {
                if (needCheckAndRequestPermission(locationResultState)) {
                    // Set before the chain starts so concurrent or repeated calls do not start
                    // another check; if the chain emits synchronously, GRANTED or FAIL replaces it
                    // at once.
                    locationResultState.onNext(LOCATION_STATE_CHECKING);
                    checkForegroundPermission(permissionLocation, permissionLocationToken)
                            .flatMap(result -> {
                                // Background permission is asked only after the foreground one was
                                // granted, only for the continuous kind and only from Android Q
                                // (API 29). For example, a once check granted in the foreground
                                // goes straight to GRANTED.
                                if (result && "Locate.continuous".equals(permissionLocation) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    return checkBackgroundPermission();
                                } else {
                                    return Observable.just(result);
                                }
                            })
                            .subscribe(result -> {
                                // Each emitted result overwrites the state; false leaves FAIL,
                                // which needCheckAndRequestPermission treats as a reason to check
                                // again on the next call.
                                if (result) {
                                    locationResultState.onNext(LOCATION_STATE_GRANTED);
                                } else {
                                    locationResultState.onNext(LOCATION_STATE_FAIL);
                                }
                            });
                }
            }
        }
        // Subscribers never see CHECKING; they wait until GRANTED (true) or FAIL (false) arrives
        // and stay subscribed for later changes, since the subject is not completed here.
        return locationResultState.filter(integer -> integer != LOCATION_STATE_CHECKING).map(integer -> {
            return integer == LOCATION_STATE_GRANTED;
        });
    }

    /**
     * Emits true at once if background location is already held; otherwise it explains the need in
     * a dialog and, if accepted, starts the system request. Every path emits true, so the request
     * outcome only goes to the event log and does not set the state to FAIL.
     */
    @RequiresApi(api = 29)
    private Observable<Boolean> checkBackgroundPermission() {
        LocatorLogger.reportEvent("LOCATION_PERMISSION", "BACKGROUND_START", "后台定位权限申请开始");
        if (BundlePlatform.getService(AppEventService.class).checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return Observable.just(true);
        }
        return popupNotifyDialog("授权牵牛花后台定位权限", "为保证履约期间定位轨迹展示和使用精确，请选择“始终允许”在后台对设备进行定位")
                .flatMap(whetherToAccess -> {
                    if (whetherToAccess) {
                        BundlePlatform.getService(AppEventService.class).requestPermission(Collections.singletonList(Pair.create(Manifest.permission.ACCESS_BACKGROUND_LOCATION, "后台定位申请权限")), ret -> {
                            // A missing entry in the result map counts as denied.
                            int state = Optional.ofNullable(ret.get(Manifest.permission.ACCESS_BACKGROUND_LOCATION)).orElse(PackageManager.PERMISSION_DENIED);
                            if (state == PackageManager.PERMISSION_GRANTED) {
                                LocatorLogger.reportEvent("LOCATION_PERMISSION", "BACKGROUND_SUCCESS", "后台定位权限申请成功");
                            } else {
                                LocatorLogger.reportEvent("LOCATION_PERMISSION", "BACKGROUND_FAILED", "后台定位权限申请失败");
                            }
                        });
                    } else {
                        LocatorLogger.reportEvent("LOCATION_PERMISSION", "BACKGROUND_DIALOG_CANCEL", "后台定位权限弹窗取消");
                    }
                    return Observable.just(true);
                });
    }

    /**
     * Null, IDLE or FAIL means a check must run; CHECKING and GRANTED reuse the current state.
     */
    private boolean needCheckAndRequestPermission(final BehaviorSubject<Integer> locationResultState) {
        if (locationResultState == null) {
            return true;
        } else {
            return locationResultState.getValue() == LOCATION_STATE_IDLE || locationResultState.getValue() == LOCATION_STATE_FAIL;
        }
    }


    /**
     * 检测是否已经授权
     *
     * @param permission 要检测的权限
     * @return 是否已经授权
     */
    private boolean checkForegroundPermission(@NonNull String permission) {
        // Wraps the single permission in an array for the privacy check, which reports whether it
        // is already granted.
        String[] permissions = {permission};
        return BundlePlatform.getService(AppEventService.class).checkPrivacyPermission(permissions);
    }

    /**
     * 申请权限
     *
     * @param permission      要申请的权限
     * @param permissionToken 权限 token
     * @return 是否授权
     */
    private Observable<Boolean> requestPermission(@NonNull String permission, String permissionToken) {
        // Asks through the privacy guard on the current top activity; a grantResult above zero
        // counts as granted. The emitter is never completed, so downstream gets one value per
        // callback.
        return Observable.<Boolean>create(emitter -> {
            final Activity topActivity = BundlePlatform.getService(AppEventService.class).getStackTopActivity();
            Privacy.createPermissionGuard().requestPermission(topActivity, permission, permissionToken, (IPermissionMainCallback) (permissionName, grantResult) -> {
                emitter.onNext(grantResult > 0);
            });
        }, Emitter.BackpressureMode.LATEST).map(aBoolean -> {
            return aBoolean;
        });
    }

    /**
     * 如果已经授权，返回true；否则，aqcuire permission 后返回结果
     *
     * @param permission   权限
     * @param token        权限 token
     * @param requestTitle 申请弹窗标题
     * @param requestTips  申请弹窗内容
     * @return 是否授权
     */
    public Observable<Boolean> ensurePermission(String permission, String token, @Nullable String requestTitle, @Nullable String requestTips) {
        // The null checks run inside fromCallable, so a null permission or token reaches the
        // subscriber as an error instead of being thrown by this call.
        return Observable.fromCallable(() -> {
            Preconditions.requireNonNull(permission);
            Preconditions.requireNonNull(token);
            return checkForegroundPermission(permission);
        }).flatMap(hasAuthor -> {
            if (hasAuthor) {
                return Observable.just(true);
            } else {
                AppEventService service = BundlePlatform.getService(AppEventService.class);
                // While the app is not in the foreground, no dialog or system prompt is shown and
                // the answer is false.
                if (!service.isForeground()) {
                    return Observable.just(false);
                }
                // With both title and tips empty the dialog is skipped and the system request runs
                // at once; declining the dialog returns false without asking the system.
                return popupNotifyDialog(requestTitle, requestTips).flatMap(whetherToAccess -> {
                    if (whetherToAccess) {
                        return requestPermission(permission, token);
                    } else {
                        return Observable.just(false);
                    }
                });
            }
        });
    }

    private Observable<Boolean> checkForegroundPermission(String permissionId, String permissionToken) {
        // The activity is read when this method is called, not when the chain runs, and it is the
        // context later used for the no-permission dialog.
        final Context context = BundlePlatform.getCurrentActivity();
        return checkEnable().flatMap(whetherLocationEnable -> {
            if (whetherLocationEnable) {
                // The dialog text includes the app name taken from the cnAppName parameter.
                return ensurePermission(permissionId, permissionToken, "请开启定位权限", "按照门店作业规范 请始终允许" + SaContext.getParam("cnAppName") + "获取设备定位")
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(whetherToAccess -> {
                            // The chain was moved to the main thread above because a refusal opens
                            // a dialog here; the false value still passes on to the caller.
                            if (!whetherToAccess) {
                                showNoPermissionDialog(context);
                            }
                        });
            } else {
                // With location services off and not turned on, permission is not requested at
                // all.
                return Observable.just(false);
            }
        });
    }

    private Observable<Boolean> checkEnable() {
        // Deferred so the provider check and any dialog happen at subscription time, not when the
        // observable is built.
        return Observable.defer(() -> {
            if (isLocationEnabled()) {
                return Observable.just(true);
            } else {
                final Activity topActivity = BundlePlatform.getService(AppEventService.class).getStackTopActivity();
                // Only an activity that implements IOnActivityResultActivity can report back from
                // the settings screen, so any other top activity, or none, yields false without a
                // dialog.
                if (topActivity instanceof IOnActivityResultActivity) {
                    return popupNotifyDialog(topActivity).flatMap(whetherToOpen -> {
                        if (whetherToOpen) {
                            return jumpToSetting(topActivity);
                        } else {
                            return Observable.just(false);
                        }
                    });
                } else {
                    return Observable.just(false);
                }
            }
        });
    }

    /**
     * True when either the GPS or the network provider is on; both off means location services are
     * disabled.
     */
    private static boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) SaContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private Observable<Boolean> jumpToSetting(Activity activity) {
        return Observable.create(emitter -> {
            OnActivityResultListener onActivityResultListener = new OnActivityResultListener() {
                @Override
                public boolean onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
                    // Any return with this request code emits whether a provider is now on,
                    // whatever resultCode is; the listener then removes itself so it fires once.
                    if (requestCode == REQUEST_CODE) {
                        emitter.onNext(isLocationEnabled());
                        ((IOnActivityResultActivity) activity).removeOnActivityResultListener(this);
                    }
                    return false;
                }
            };
            ((IOnActivityResultActivity) activity).addOnActivityResultListener(onActivityResultListener);
            // The listener is registered before the settings screen starts so its return cannot be
            // missed.
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE);
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Prompts to turn on location services. The dialog is not cancelable, so only its two buttons
     * answer, and false is emitted at once if it cannot be shown. The observable never completes
     * and is built on the main thread through subscribeOn.
     */
    private Observable<Boolean> popupNotifyDialog(Activity activity) {
        return Observable.<Boolean>create(emitter -> {
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("请开启定位服务")
                    .setMessage("按照门店作业规范，请开启系统定位服务")
                    .setCancelable(false)
                    .setPositiveButton("去开启", (dialog1, which) -> {
                        emitter.onNext(true);
                        DialogUtils.dismissDialog((Dialog) dialog1);
                    })
                    .setNegativeButton("取消", (dialog12, which) -> {
                        emitter.onNext(false);
                        DialogUtils.dismissDialog((Dialog) dialog12);
                    }).create();
            if (!DialogUtils.showDialog(dialog)) {
                emitter.onNext(false);
            }
        }, Emitter.BackpressureMode.LATEST).subscribeOn(AndroidSchedulers.mainThread());

    }


    /**
     * 弹出一个提示弹窗
     *
     * @return 用户是否同意开启
     */
    private Observable<Boolean> popupNotifyDialog(@Nullable String title, @Nullable String content) {
        // Emits false when there is no top activity to host the dialog and true without showing
        // anything when both texts are empty. Otherwise it emits the button choice and then
        // completes; a failed show emits false.
        return Observable.<Boolean>create(emitter -> {
            final Activity activity = BundlePlatform.getService(AppEventService.class).getStackTopActivity();
            if (activity == null) {
                emitter.onNext(false);
                return;
            }
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
                emitter.onNext(true);
                return;
            }
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton("去开启", (dialog1, which) -> {
                        DialogUtils.dismissDialog((Dialog) dialog1);
                        emitter.onNext(true);
                        emitter.onCompleted();
                    })
                    .setNegativeButton("取消", (dialog12, which) -> {
                        DialogUtils.dismissDialog((Dialog) dialog12);
                        emitter.onNext(false);
                        emitter.onCompleted();
                    })
                    .create();
            if (!DialogUtils.showDialog(dialog)) {
                emitter.onNext(false);
            }
        }, Emitter.BackpressureMode.LATEST).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 显示无权限弹窗
     *
     * @param context 弹窗所用的上下文
     */
    private void showNoPermissionDialog(final Context context) {
        // The failure is logged even when no dialog can be shown.
        LocatorLogger.reportError("LOCATION_PERMISSION", "权限获取失败", null);
        if (context == null) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("请开启定位权限")
                .setMessage("权限获取失败，按照门店作业规范，请手动开启系统定位服务")
                .setCancelable(false)
                .setPositiveButton("去开启", (dialog1, which) -> {
                    // Opens this app's details page in system settings. NEW_TASK is added because
                    // the page is started from the application context rather than an activity,
                    // and resolveActivity keeps it from starting when no screen handles the
                    // intent.
                    final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setData(Uri.parse("package:" + SaContext.getContext().getPackageName()));
                    final ComponentName componentName = intent.resolveActivity(SaContext.getContext().getPackageManager());
                    if (componentName != null) {
                        SaContext.getContext().startActivity(intent);
                    }
                    DialogUtils.dismissDialog((Dialog) dialog1);
                })
                .setNegativeButton("取消", (dialog12, which) -> {
                    DialogUtils.dismissDialog((Dialog) dialog12);
                }).create();
        DialogUtils.showDialog(dialog);
    }
}
