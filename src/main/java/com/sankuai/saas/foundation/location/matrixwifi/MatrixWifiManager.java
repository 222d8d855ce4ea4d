/*
 * Initializes the MatrixWiFi library at most once and lets later scan actions wait for that
 * result. initState, a BehaviorSubject, holds the state. initIfNeed starts initialization only
 * while the state is IDLE, under a double-checked lock, and returns the subject so callers see
 * both the current state and later ones. On API 18 and above, if WiFi scanning is not always
 * available, a dialog and then the system settings screen ask the user; the library is initialized
 * only if the user agrees, otherwise the state becomes FAIL. A FAIL state is not retried, since
 * only IDLE starts initialization. keyEvent, startScan and stopScan act only when the first
 * settled state is FINISHED.
 */
package com.sankuai.saas.foundation.location.matrixwifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.meituan.banma.matrix.wifi.MatrixWiFi;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.ui.DialogUtils;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.foundation.appevent.callback.IOnActivityResultActivity;
import com.sankuai.saas.foundation.appevent.callback.OnActivityResultListener;
import com.sankuai.saas.framework.utils.Preconditions;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public final class MatrixWifiManager {
    /**
     * Event names used for the log records of each operation.
     */
    private final static String EVENT_INIT = "init";
    private final static String EVENT_KEY_EVENT = "key_event";
    private final static String EVENT_START = "start";
    private final static String EVENT_STOP = "stop";
    private final static int INIT_STATE_IDLE = 0;
    private final static int INIT_STATE_FINISHED = 1;
    /**
     * 0代表未初始化，1代表初始化成功，2代表尝试初始化失败，3代表初始化中
     */
    private final BehaviorSubject<Integer> initState;
    /**
     * Further states held in initState, declared after the field; see its comment.
     */
    private final static int INIT_STATE_FAIL = 2;
    private final static int INIT_STATE_INIT = 3;
    /**
     * Request code that the result listener in jumpToSetting matches against.
     */
    private final static int WIFI_SCAN_REQUEST_CODE = 911;

    public static MatrixWifiManager getInstance() {
        return MatrixWifiManager.MatrixWifiManagerHolder.instance;
    }

    private MatrixWifiManager() {
        // Starts in IDLE, so any subscriber receives a value at once.
        initState = BehaviorSubject.create(INIT_STATE_IDLE);
    }

    public void init(Context context) {
        // initIfNeed does its work when it is called, not when it is subscribed to; this
        // subscription only consumes states, and errors are swallowed.
        initIfNeed(context)
                .onErrorResumeNext(Observable.empty())
                .subscribe();
    }

    private Observable<Integer> initIfNeed(@NonNull Context context) {
        Preconditions.requireNonNull(context);
        // JELLY_BEAN_MR2 is API 18, the first level where WifiManager.isScanAlwaysAvailable
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return initIfNeedAfterMR2(context);
        } else {
            return initIfNeedBeforeMR2(context);
        }
    }

    private Observable<Integer> initIfNeedBeforeMR2(@NonNull Context context) {
        // The unlocked read skips the lock once initialized; the second read inside the lock stops
        // two threads from both initializing.
        if (initState.getValue() == INIT_STATE_IDLE) {
            synchronized (this) {
                if (initState.getValue() == INIT_STATE_IDLE) {
                    // Below API 18 there is no scan-availability check, so the library is
                    // initialized straight away.
                    MatrixWiFi.getInstance().init(context.getApplicationContext(), MatrixWiFiImpl.getInstance());
                    initState.onNext(INIT_STATE_FINISHED);
                }
            }
        }
        return initState;
    }

    @RequiresApi(18)
    private Observable<Integer> initIfNeedAfterMR2(@NonNull Context context) {
        if (initState.getValue() == INIT_STATE_IDLE) {
            synchronized (this) {
                if (initState.getValue() == INIT_STATE_IDLE) {
                    // INIT marks the work as in progress, so calls arriving while the dialog is
                    // open skip initialization. The lock is released before the user answers.
                    initState.onNext(INIT_STATE_INIT);
                    if (isScanAlwaysAvailable(context)) {
                        MatrixWiFi.getInstance().init(context.getApplicationContext(), MatrixWiFiImpl.getInstance());
                        initState.onNext(INIT_STATE_FINISHED);
                    } else {
                        // The answer arrives later on the main thread; FINISHED or FAIL is
                        // published only then.
                        this.requestScanWifi(context)
                                .subscribe(aBoolean -> {
                                    if (aBoolean) {
                                        MatrixWiFi.getInstance().init(SaContext.getContext(), MatrixWiFiImpl.getInstance());
                                        initState.onNext(INIT_STATE_FINISHED);
                                    } else {
                                        initState.onNext(INIT_STATE_FAIL);
                                    }
                                }, throwable -> {
                                    MatrixWifiLogger.getInstance().reportError(EVENT_INIT, throwable);
                                    initState.onNext(INIT_STATE_FAIL);
                                });
                    }
                }
            }
        }
        // Hides INIT, so a caller's take(1) waits for FINISHED or FAIL. For example, a startScan
        // made while the dialog is open receives its first value once the user answers.
        return initState.filter((i -> i != INIT_STATE_INIT));
    }

    @RequiresApi(18)
    private boolean isScanAlwaysAvailable(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        // True means the system allows WiFi scans even while WiFi itself is switched off.
        return wifiManager.isScanAlwaysAvailable();
    }

    @RequiresApi(18)
    private Observable<Boolean> requestScanWifi(@NonNull Context context) {
        return this.popupScanWifiDialog(context)
                .flatMap(aBoolean -> {
                    // Settings are opened only if the user accepted and the context can both start
                    // activities and deliver activity results; every other case resolves to false.
                    if (aBoolean && context instanceof IOnActivityResultActivity && context instanceof Activity) {
                        return this.jumpToSetting(context);
                    }
                    return Observable.just(false);
                });
    }

    /**
     * Because of subscribeOn, the dialog is built and shown on the main thread.
     */
    private Observable<Boolean> popupScanWifiDialog(@NonNull Context context) {
        return Observable.<Boolean>create(emitter -> {
            // A context that is not an Activity cannot host a dialog, so a toast is shown instead
            // and the request resolves to false.
            if (context instanceof Activity) {
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("请允许WLAN扫描")
                        .setMessage("按照门店作业规范，请开启WLAN扫描")
                        .setPositiveButton("去开启", (d, w) -> {
                            DialogUtils.dismissDialog((Dialog) d);
                            emitter.onNext(true);
                            emitter.onCompleted();
                        })
                        .setNegativeButton("取消", (d, i) -> {
                            DialogUtils.dismissDialog((Dialog) d);
                            emitter.onNext(false);
                            emitter.onCompleted();
                        })
                        .setOnCancelListener(d -> {
                            // Dismissing with back or an outside tap counts as a refusal.
                            emitter.onNext(false);
                            emitter.onCompleted();
                        })
                        .create();
                // A failed show becomes an error, which initIfNeedAfterMR2 logs and turns into
                // FAIL.
                if (!DialogUtils.showDialog(dialog)) {
                    emitter.onError(new RuntimeException("WLAN scan dialog popup error"));
                }
            } else {
                ToastUtils.showShortToast("按照门店作业规范，请开启WLAN扫描");
                emitter.onNext(false);
            }
        }, Emitter.BackpressureMode.LATEST)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    @RequiresApi(18)
    private Observable<Boolean> jumpToSetting(@NonNull Context context) {
        return Observable.create(emitter -> {
            // Ignores results for other request codes. After handling its own result, it
            // unregisters itself so repeated requests do not pile up listeners.
            final OnActivityResultListener listener = new OnActivityResultListener() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == WIFI_SCAN_REQUEST_CODE) {
                        // RESULT_OK from the settings screen is taken to mean the user enabled
                        // always-available scanning.
                        emitter.onNext(resultCode == Activity.RESULT_OK);
                        ((IOnActivityResultActivity) context).removeOnActivityResultListener(this);
                    }
                    return false;
                }
            };
            Intent intent = new Intent();
            intent.setAction(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
            // The listener is registered before the activity is started, so the result cannot
            // arrive before anyone is listening.
            try {
                ((IOnActivityResultActivity) context).addOnActivityResultListener(listener);
                ((Activity) context).startActivityForResult(intent, WIFI_SCAN_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                MatrixWifiLogger.getInstance().reportError(EVENT_INIT, e);
                ((IOnActivityResultActivity) context).removeOnActivityResultListener(listener);
                //未找到可处理的Activity时按失败处理
                emitter.onNext(false);
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * 按环境切换 MatrixWiFi 的运行模式
     *
     * @param env 环境变量
     */
    public void switchEnv(int env) {
        // Maps env to a library mode: 0 or 1 -> 3, 2 -> 2, and any other value -> 1.
        if (env == 0 || env == 1) {
            MatrixWiFi.currentMode = 3;
        } else if (env == 2) {
            MatrixWiFi.currentMode = 2;
        } else {
            MatrixWiFi.currentMode = 1;
        }
    }

    /**
     * 用于处理按键事件
     *
     * @param keyPress 按键事件类型，取值为 1、2 或 3
     */
    public void keyEvent(Context context, int keyPress) {
        // A null context is ignored before any initialization is attempted.
        if (context == null) {
            return;
        }
        // Only key codes 1, 2 and 3 continue; any other value returns without starting
        // initialization.
        switch (keyPress) {
            case 1:
            case 3:
            case 2:
                break;
            default:
                return;
        }
        // take(1) acts on the first settled state only, so this subscription does not stay on
        // initState.
        initIfNeed(context).take(1).subscribe(integer -> {
            // On FAIL nothing is scanned and nothing is logged.
            if (integer == INIT_STATE_FINISHED) {
                MatrixWiFi.getInstance().scanWifi(keyPress);
                MatrixWifiLogger.getInstance().logEvent(EVENT_KEY_EVENT);
            }
        }, throwable -> MatrixWifiLogger.getInstance().reportError(EVENT_KEY_EVENT, throwable));
    }

    /**
     * 用于开始wifi扫描
     */
    public void startScan(Context context) {
        if (context == null) {
            return;
        }
        // Like keyEvent, this triggers initialization if it is still IDLE, which may show the WLAN
        // dialog.
        initIfNeed(context).take(1).subscribe(integer -> {
            if (integer == INIT_STATE_FINISHED) {
                MatrixWiFi.getInstance().startMonitor();
                MatrixWifiLogger.getInstance().logEvent(EVENT_START);
            }
        }, throwable -> MatrixWifiLogger.getInstance().reportError(EVENT_START, throwable));
    }

    /**
     * 用于停止wifi扫描
     */
    public void stopScan(Context context) {
        if (context == null) {
            return;
        }
        // Stopping also triggers initialization if it is still IDLE, so a stop before any start
        // can still show the WLAN dialog.
        initIfNeed(context).take(1).subscribe(integer -> {
            if (integer == INIT_STATE_FINISHED) {
                MatrixWiFi.getInstance().stopMonitor();
                MatrixWifiLogger.getInstance().logEvent(EVENT_STOP);
            }
        }, throwable -> MatrixWifiLogger.getInstance().reportError(EVENT_STOP, throwable));
    }

    private static class MatrixWifiManagerHolder {
        /**
         * Holder idiom: the manager and its initState are created on the first getInstance() call.
         */
        private static MatrixWifiManager instance = new MatrixWifiManager();
    }
}
