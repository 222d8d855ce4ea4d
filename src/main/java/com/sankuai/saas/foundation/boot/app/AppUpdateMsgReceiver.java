/*
 * Checks for an app update the first time a home page activity is created. The update prompt is
 * shown at most once, and only while a home page is in the foreground. ActivityLifeMsg events are
 * handled on the main thread and routed by state: 1 to the created handler, 3 to resumed and 4 to
 * paused. Static flags record whether an update exists, whether the prompt was shown, whether a
 * home page is visible and whether the check is still pending. init resets all four flags, and a
 * weak reference holds the current home activity so the prompt can be shown on it.
 */
package com.sankuai.saas.foundation.boot.app;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.appevent.message.ActivityLifeMsg;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;
import com.sankuai.saas.foundation.appupdate.AppUpdateService;
import com.sankuai.saas.foundation.appupdate.model.UpdateInfo;
import com.sankuai.saas.framework.BundlePlatform;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Actions;

public final class AppUpdateMsgReceiver {
    //是否有更新包
    private static boolean hasUpdate = false;
    //是否已显示更新包弹窗
    private static boolean hasPrompt = false;

    //首页是否可见
    private static boolean homeVcVisible = false;
    /**
     * Held weakly so a destroyed home activity can still be collected. It is replaced on create
     * and resume, and cleared on pause and unregister.
     */
    @Nullable
    private WeakReference<Activity> activityRef;
    /**
     * True until the first home page creation starts an update check; init sets it back to true.
     */
    private static volatile boolean firstInit = true;

    /**
     * Resetting all static flags lets the next home page creation check again and allows the
     * prompt to be shown again.
     */
    public static void init() {
        firstInit = true;
        homeVcVisible = false;
        hasUpdate = false;
        hasPrompt = false;
    }

    private AppUpdateMsgReceiver() {
    }

    private static class InnerHolder {
        private static final AppUpdateMsgReceiver INSTANCE = new AppUpdateMsgReceiver();
    }

    public static AppUpdateMsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveStartAppMsg(ActivityLifeMsg startAppMsg) {
        // Wrapping the dispatch in an Observable with an empty error action swallows exceptions
        // thrown by the handlers. States other than 1, 3 and 4 are ignored.
        Observable.fromCallable(() -> startAppMsg.activityState).doOnNext(stage -> {
            if (stage == 1) {
                onActivityCreated(startAppMsg.activity);
            } else if (stage == 3) {
                onActivityResumed(startAppMsg.activity);
            } else if (stage == 4) {
                onActivityPaused(startAppMsg.activity);
            }
        }).subscribe(Actions.empty(), Actions.empty());
    }

    private void onActivityCreated(@NonNull Activity activity) {
        if (!shouldCheckUpdate(activity)) {
            return;
        }
        clearActivityRef();
        activityRef = new WeakReference<>(activity);
        homeVcVisible = true;
        firstInit = false;
        long userId = BundlePlatform.getService(AccountService.class).getUserId();
        BundlePlatform.getService(AppUpdateService.class).checkUpdate(userId, 1L, true, (UpdateInfo updateInfo) -> {
            // The callback may arrive after the home page was paused. shouldShowUpdate is then
            // false, and the next home page resume shows the prompt instead.
            hasUpdate = updateInfo.hasUpdated;
            if (shouldShowUpdate()) {
                showUpdatePrompt();
            }
        });
    }

    private static boolean shouldCheckUpdate(Activity activity) {
        return firstInit && isHomeVcPicassoPage(activity);
    }

    /**
     * 当前的activity是否是首页加载picasso bundle的activity
     */
    private static boolean isHomeVcPicassoPage(Activity activityInstance) {
        Set<String> homePageIds = CommonAppConstants.getHomePageIds();
        if (activityInstance instanceof IActivityProp) {
            return homePageIds.contains(((IActivityProp) activityInstance).activityId());
        } else {
            return false;
        }
    }

    private void onActivityResumed(@NonNull Activity activity) {
        if (!isHomeVcPicassoPage(activity)) {
            return;
        }
        clearActivityRef();
        activityRef = new WeakReference<>(activity);
        homeVcVisible = true;
        if (shouldShowUpdate()) {
            showUpdatePrompt();
        }
    }

    private boolean shouldShowUpdate() {
        // Example: visible true, update true and prompt false gives true. After showUpdatePrompt
        // sets hasPrompt, this stays false until init.
        return homeVcVisible && hasUpdate && !hasPrompt;
    }

    private void showUpdatePrompt() {
        // hasPrompt is set before the activity is looked up. If the weak reference is already
        // empty, the prompt is neither shown nor retried until init.
        hasPrompt = true;
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            BundlePlatform.getService(AppUpdateService.class).showUpdatePrompt(activity);
        }
    }

    private void onActivityPaused(@NonNull Activity activity) {
        // Only home pages clear visibility; pausing any other activity leaves the flag unchanged.
        if (!isHomeVcPicassoPage(activity)) {
            return;
        }
        clearActivityRef();
        homeVcVisible = false;
    }

    private void clearActivityRef() {
        if (activityRef != null) {
            // Clears the referent as well as dropping the reference itself.
            activityRef.clear();
        }
        activityRef = null;
    }

    public final void register() {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public final void unregister() {
        // Dropping the activity reference on unregister keeps a stale home activity from being
        // used if the receiver registers again.
        clearActivityRef();
        EventBus.getDefault().unregister(this);
    }
}
