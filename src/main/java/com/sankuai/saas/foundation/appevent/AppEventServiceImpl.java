/*
 * Exposes the activity stack, runtime and privacy permission checks and requests, sandbox file
 * paths and URIs, and app shutdown as one bundle service. A permission request takes a code from a
 * shared counter and parks an RxJava emitter under that code. It then hands a request info object
 * to a helper, with this object as the callback. When the helper calls back, the emitter is looked
 * up, removed and given the result. The result then reaches the caller's listener and, for runtime
 * permissions, also a log report and an EventBus message.
 */
package com.sankuai.saas.foundation.appevent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.dianping.permission.PermissionRequestInfo;
import com.dianping.util.PermissionCheckHelper;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.appevent.callback.OnRequestPermissionListener;
import com.sankuai.saas.foundation.appevent.callback.OnRequestPrivacyPermissionListener;
import com.sankuai.saas.foundation.appevent.message.KillAppMsg;
import com.sankuai.saas.foundation.appevent.message.RequestPermissionMsg;
import com.sankuai.saas.foundation.appevent.model.ActivityModel;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionBean;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionCheckHelper;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionChecker;
import com.sankuai.saas.foundation.appevent.permission.PrivacyPermissionRequestInfo;
import com.sankuai.saas.foundation.appevent.util.ApkHashUtils;
import com.sankuai.saas.foundation.appevent.util.ConvertUtils;
import com.sankuai.saas.foundation.appevent.util.UriUtils;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;

@Service(service = AppEventService.class)
final class AppEventServiceImpl extends ABundleService implements AppEventService, PermissionCheckHelper.PermissionCallbackListener, PrivacyPermissionCheckHelper.CallbackListener {

    /**
     * Shared by runtime and privacy requests and static, so codes from both maps never collide;
     * getAndIncrement hands out 0, 1, 2 and so on.
     */
    private static final AtomicInteger REQUEST_CODE = new AtomicInteger(0);
    // Pending permission request emitters, keyed by request code
    private final SparseArray<Emitter<Map<String, Integer>>> emitterMap = new SparseArray<>();
    /**
     * Privacy-request counterpart of emitterMap, keyed by codes from the same counter.
     */
    private final SparseArray<Emitter<Boolean>> privacyEmitterMap = new SparseArray<>();


    /**
     * Order matters: the caller's listener runs first, then the log report, then the EventBus
     * post, all with the same result map.
     */
    private void notifyRequestPermissionResult(Map<String, Integer> permissionResultMap, @Nullable OnRequestPermissionListener permissionListener) {
        if (permissionListener != null) {
            permissionListener.onRequest(permissionResultMap);
        }

        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Integer> entry : permissionResultMap.entrySet()) {
            // Any value other than PERMISSION_GRANTED is logged as "denied", for example a -1
            // result.
            map.put(entry.getKey(), entry.getValue() == PackageManager.PERMISSION_GRANTED ? "granted" : "denied");
        }
        CodeLogger.obtainMessage().setScene("app").setModule("AppEvent").setEvent("request_permission").setLevel(0).setType(0)
                .setTitle("【权限】权限申请结果通知")
                .putValues(map).report();
        EventBus.getDefault().post(new RequestPermissionMsg(permissionResultMap));
    }


    @Override
    public void browseActivityStack(@NonNull final Action1<ActivityModel> action) {
        // Walks the list from its last entry to its first, calling the action once per entry.
        Preconditions.requireNonNull(action);
        List<ActivityModel> activityStack = ActivityStack.getInstance().getActivityStack();
        for (int index = activityStack.size() - 1; index >= 0; --index) {
            action.call(activityStack.get(index));
        }
    }

    @Override
    public boolean checkPermission(String... permissionList) {
        // A null varargs array becomes an empty list, which checkPermission(List) treats as all
        // granted, so the result is true.
        return this.checkPermission(permissionList == null ? Collections.emptyList() : Arrays.asList(permissionList));
    }

    @Override
    public Observable<Boolean> checkPermissionWithRequest(List<Pair<String, String>> permissionList) {
        // Only the permission names (first of each pair) are checked here; the second values
        // travel on to requestPermission as tip messages.
        String[] permissions = new String[permissionList.size()];
        for (int i = 0; i < permissionList.size(); i++) {
            permissions[i] = permissionList.get(i).first;
        }
        // If everything is already granted, no request is made and the stream emits true at once.
        if (this.checkPermission(permissions)) {
            return Observable.just(true);
        } else {
            // The request only starts when the returned Observable is subscribed, and it emits a
            // single value followed by completion.
            return Observable.just(permissionList).flatMap(list -> Observable.unsafeCreate(new rx.Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    // True only if every value in the result map equals PERMISSION_GRANTED; an
                    // empty map leaves the flag at true.
                    requestPermission(list, integerMap -> {
                        boolean isAllPermissionGranted = true;
                        for (Integer result : integerMap.values().toArray(new Integer[0])) {
                            if (result.intValue() != PackageManager.PERMISSION_GRANTED) {
                                isAllPermissionGranted = false;
                                break;
                            }
                        }
                        subscriber.onNext(isAllPermissionGranted);
                        subscriber.onCompleted();
                    });
                }
            }));
        }
    }

    @Override
    public boolean checkPrivacyPermission(String... permissionList) {
        // Null varargs become an empty list, so the check returns true.
        return this.checkPrivacyPermission(permissionList == null ? Collections.emptyList() : Arrays.asList(permissionList));
    }

    @Override
    public Observable<Boolean> checkPrivacyPermissionWithRequest(PrivacyPermissionBean permissionBean) {
        // A missing bean, permission or token yields false without showing any request.
        if (permissionBean == null || TextUtils.isEmpty(permissionBean.getPermission()) || TextUtils.isEmpty(permissionBean.getToken())) {
            return Observable.just(false);
        }
        // A permission already granted for this token short-circuits to true.
        if (checkPrivacyPermission(permissionBean.getPermission(), permissionBean.getToken())) {
            return Observable.just(true);
        }

        // Emits the one result from requestPrivacyPermission and completes; LATEST backpressure
        // keeps only the newest value.
        return Observable.<Boolean>create(emitter -> {
            requestPrivacyPermission(permissionBean, isGranted -> {
                emitter.onNext(isGranted);
                emitter.onCompleted();
            });
        }, Emitter.BackpressureMode.LATEST)
                .map(data -> data);
    }

    @Override
    @Nullable
    public String getFilePathByUri(@NonNull Uri uri) {
        // Fails fast on a null uri, then resolves the path with the application context.
        Preconditions.requireNonNullWithMessage(uri, "the resource uri shouldn't be null");
        return UriUtils.getFilePathByUri(SaContext.getContext(), uri);
    }

    @Override
    @Nullable
    public File getSandboxPath(Context context, String type, String path) {
        // Makes sure the result is a directory: it is created if missing, and a plain file at that
        // path is deleted and recreated as a directory.
        File file = new File(context.getExternalFilesDir(type), path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
        return file;
    }

    @Override
    @Nullable
    public Uri getSandboxUriFromUri(Uri uri) {
        // Builds a file-scheme URI from the local path resolved by getFilePathByUri.
        return Uri.parse("file://" + getFilePathByUri(uri));
    }

    @Override
    public Uri getUriForFile(@NonNull File file) {
        Preconditions.requireNonNullWithMessage(file, "the uri file shouldn't be null");
        Context context = SaContext.getContext();
        // FileProvider needs this authority, the package name plus ".app.fileprovider", to match a
        // provider declared for the app.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".app.fileprovider", file);
    }

    @Override
    public void killApp() {
        // Activities are finished before KillAppMsg is posted. The process kill is controlled by
        // the Horn switch "app_kill_process" (default true) and delayed by "app_kill_delay"
        // (default 500 ms).
        finishAllActivities();
        EventBus.getDefault().post(new KillAppMsg());
        HornService hornService = BundlePlatform.getService(HornService.class);
        boolean shouldKillProcess = hornService.getBoolean("app_kill_process", true);
        if (shouldKillProcess) {
            long delay = hornService.getLong("app_kill_delay", 500L);
            HandlerSchedulers.getInstance().postDelayed(1, () -> {
                try {
                    // Exceptions from killing the process are only logged.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    SaLogger.warnWithThrowable("AppEventServiceImpl", "killApp exception", e);
                }
            }, delay);
        }
    }

    @Override
    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
        // Fetching and then removing the emitter means each one is completed once; a repeated or
        // unknown code finds null and is ignored.
        Emitter<Map<String, Integer>> emitter = emitterMap.get(requestCode);
        emitterMap.remove(requestCode);
        if (emitter != null) {
            emitter.onNext(ConvertUtils.convertMap(permissions, grantResults));
            emitter.onCompleted();
        }
    }

    @Override
    public void onPrivacyPermissionCheckCallback(int requestCode, String permission, boolean result) {
        // Same single-use lookup as the runtime callback, using the privacy map.
        Emitter<Boolean> emitter = privacyEmitterMap.get(requestCode);
        privacyEmitterMap.remove(requestCode);
        if (emitter != null) {
            emitter.onNext(result);
            emitter.onCompleted();
        }
    }

    @Override
    public boolean popByFilter(@NonNull final Func1<ActivityModel, Boolean> filter) {
        Preconditions.requireNonNull(filter);
        // Ends up as the index of the matching entry nearest the end of the list; -1 means no
        // match, and then false is returned without popping.
        int count = -1;
        final List<ActivityModel> activityStack = ActivityStack.getInstance().getActivityStack();
        for (int index = activityStack.size() - 1; index >= 0; --index) {
            if (filter.call(activityStack.get(index))) {
                count = index;
                break;
            }
        }
        if (count >= 0) {
            return this.popToIndex(count);
        }
        return false;
    }

    @Override
    public void requestPermission(List<Pair<String, String>> permissionList, @Nullable OnRequestPermissionListener listener) {
        // The code is reserved before the pipeline runs, so the emitter and the helper's callback
        // share it.
        final int requestCode = REQUEST_CODE.getAndIncrement();
        // A null list is treated as empty.
        rx.Observable.just(CollectionUtils.emptyIfNull(permissionList))
                .map(pairList -> ConvertUtils.convertArray(pairList))
                .map(pair -> {
                    // With no permissions left after conversion, null is passed on, and the
                    // private requestPermission answers it at once with an empty map.
                    if (pair.first.length > 0) {
                        return new PermissionRequestInfo.Builder().setRequestCode(requestCode).setRequestPermissions(pair.first)
                                .setTipMessages(pair.second).setCallbackListener(this).build();
                    } else {
                        return null;
                    }
                })
                .flatMap(requestInfo -> rx.Observable.<Map<String, Integer>>create(emitter -> {
                    // A failure from the helper becomes onError, which the empty error action
                    // drops, so the listener is not called in that case.
                    try {
                        requestPermission(requestInfo, emitter, requestCode);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }, Emitter.BackpressureMode.BUFFER))
                .doOnNext(resultMap -> notifyRequestPermissionResult(resultMap, listener))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }

    @Override
    public void requestPrivacyPermission(PrivacyPermissionBean permissionBean, @Nullable OnRequestPrivacyPermissionListener listener) {
        // permissionBean is dereferenced without a null check, so callers must pass one;
        // checkPrivacyPermissionWithRequest filters nulls first.
        final int requestCode = REQUEST_CODE.getAndIncrement();
        String permission = permissionBean.getPermission();
        rx.Observable.just(permissionBean)
                .map(bean -> new PrivacyPermissionRequestInfo.Builder()
                        .setRequestCode(requestCode)
                        .setRequestPermissions(permission)
                        .setTipMessage(permissionBean.getMsg())
                        .setToken(permissionBean.getToken())
                        .setCallbackListener(this)
                        .build())
                .flatMap(requestInfo -> rx.Observable.<Boolean>create(emitter -> {
                    try {
                        requestPrivacyPermission(requestInfo, emitter, requestCode);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }, Emitter.BackpressureMode.BUFFER))
                .doOnNext(result -> notifyPrivacyRequestPermissionResult(permission, result, listener))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }

    @Override
    public boolean checkPermission(@NonNull final List<String> permissionList) {
        // A null list is rejected; an empty list is reported as granted.
        Preconditions.requireNonNull(permissionList);
        for (String permission : permissionList) {
            if (!PermissionCheckHelper.isPermissionGranted(SaContext.getContext(), permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean checkPrivacyPermission(@NonNull List<String> permissionList) {
        Preconditions.requireNonNull(permissionList);
        for (String permission : permissionList) {
            if (!PrivacyPermissionChecker.isPermissionGranted(SaContext.getContext(), permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean checkPrivacyPermission(String permission, String token) {
        // Unlike the list overload, this check is tied to the given token.
        return PrivacyPermissionCheckHelper.isPermissionGranted(SaContext.getContext(), permission, token);
    }

    private void requestPermission(@Nullable PermissionRequestInfo info, @NonNull Emitter<Map<String, Integer>> emitter, int requestCode) {
        // A null info completes the stream immediately with an empty map and registers nothing.
        if (info == null) {
            emitter.onNext(Collections.<String, Integer>emptyMap());
            emitter.onCompleted();
        } else {
            // The emitter is stored before the request is sent, so a callback that arrives during
            // requestPermissions still finds it.
            emitterMap.put(requestCode, emitter);
            PermissionCheckHelper.instance().requestPermissions(SaContext.getContext(), info);
        }
    }

    private void requestPrivacyPermission(@Nullable PrivacyPermissionRequestInfo info, @NonNull Emitter<Boolean> emitter, int requestCode) {
        // A null info completes with false at once and registers nothing.
        if (info == null) {
            emitter.onNext(false);
            emitter.onCompleted();
        } else {
            // Registered before the request for the same reason as the runtime path.
            privacyEmitterMap.put(requestCode, emitter);
            PrivacyPermissionCheckHelper.instance().requestPermissions(SaContext.getContext(), info);
        }
    }

    private void notifyPrivacyRequestPermissionResult(String permission, boolean isGranted, OnRequestPrivacyPermissionListener permissionListener) {
        // The permission name is not used here; only the listener is told the result.
        if (permissionListener != null) {
            permissionListener.onRequest(isGranted);
        }
    }

    @Override
    public void enableBackgroundAlarm(boolean enable) {
        // Delegates the on/off switch to the AppBackgroundAlarm singleton.
        final AppBackgroundAlarm alarm = AppBackgroundAlarm.getInstance();
        alarm.enableAlarm(enable);
    }

    @Override
    public void finishAllActivities() {
        // Used by killApp before it posts KillAppMsg.
        ActivityStack.getInstance().finishAll();
    }

    @Override
    @Nullable
    public String getApkHash() {
        return ApkHashUtils.readRobustApkHash(SaContext.getContext());
    }

    @Override
    @Nullable
    public File getPicturePathInSandbox(Context context) {
        // Builds a "qianniuhuaPhoto" folder under the app's external Pictures directory through
        // getSandboxPath, creating it if needed.
        return getSandboxPath(context, Environment.DIRECTORY_PICTURES, "qianniuhuaPhoto");
    }

    @Override
    @Nullable
    public Activity getStackTopActivity() {
        // May be null when the platform tracks no current activity.
        return BundlePlatform.getCurrentActivity();
    }

    @Override
    public boolean isForeground() {
        // Reads the flag kept up to date by ActivityLifecycleMonitor.
        return ActivityLifecycleMonitor.GROUND.get();
    }

    @Override
    public boolean popToIndex(final int index) {
        // Indexes below -1 return false without touching the stack; -1 and above go to
        // ActivityStack, and popByFilter only ever passes 0 or more.
        return index >= -1 && ActivityStack.getInstance().popToIndex(index);
    }

}
