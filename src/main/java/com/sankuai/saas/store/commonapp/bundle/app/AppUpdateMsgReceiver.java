/*
 * Runs one update check and at most one update prompt per reset, driven by lifecycle messages for
 * home page activities. State 1 on a home page starts the check, remembers the activity and blocks
 * further checks. States 3 and 4 mark the home page as present or gone. A prompt needs the home
 * page present, an update reported and no earlier prompt, so whichever comes last, the check
 * result or the return to the home page, triggers it. The flags are static and shared, and the
 * activity is held weakly.
 */
package com.sankuai.saas.store.commonapp.bundle.app;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
    /**
     * Cleared when a check starts, so later state-1 messages do not check again until reset.
     */
    private static volatile boolean promptAllowed;
    /**
     * True from a home page's state 1 or 3 message until its state 4 message.
     */
    private static boolean activityReady;
    private static boolean hasUpdate;
    /**
     * Set as soon as showPrompt runs, even when no live activity is found.
     */
    private static boolean promptShown;
    @Nullable
    private WeakReference<Activity> activityRef;

    static {
        promptAllowed = true;
        activityReady = false;
        hasUpdate = false;
        promptShown = false;
    }


    static AppUpdateMsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    private AppUpdateMsgReceiver() {
    }


    /**
     * Restores the initial flags so the next state-1 message from a home page checks again.
     * activityRef is left as it is.
     */
    public static void reset() {
        promptAllowed = true;
        activityReady = false;
        hasUpdate = false;
        promptShown = false;
    }

    final void register() {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    final void unregister() {
        // The activity reference is dropped here, while the static flags keep their values.
        clearActivityRef();
        EventBus eventBus = EventBus.getDefault();
        eventBus.unregister(this);
    }

    private static Integer getActivityState(ActivityLifeMsg message) throws Exception {
        return message.activityState;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveStartAppMsg(ActivityLifeMsg message) {
        // Wrapped in an Observable so any exception from reading the state or dispatching goes to
        // the empty error action and is discarded, instead of being thrown back to EventBus.
        Observable
                .fromCallable(() -> getActivityState(message))
                .doOnNext(activityState -> dispatchActivityState(message, activityState))
                .subscribe(Actions.empty(), Actions.empty());
    }

    private void dispatchActivityState(ActivityLifeMsg message, Integer activityState) {
        // States other than 1, 3 and 4 are ignored.
        if (activityState == 1) {
            checkUpdate2(message.activity);
        } else if (activityState == 3) {
            onActivityEntered(message.activity);
        } else if (activityState == 4) {
            onActivityLeft(message.activity);
        }
    }

    private void checkUpdate2(@NonNull Activity activity) {

        if (canCheckUpdate(activity)) {
            clearActivityRef();
            // Remembered so that a result arriving while this activity is still shown can prompt
            // at once.
            activityRef = new WeakReference<>(activity);
            activityReady = true;
            promptAllowed = false;

            long userId = BundlePlatform.getService(AccountService.class).getUserId();

            BundlePlatform.getService(AppUpdateService.class).checkUpdate(userId, 1L, true, info -> handleUpdateInfo(info));
        }
    }

    private void handleUpdateInfo(UpdateInfo info) {
        hasUpdate = info.hasUpdated;
        // Shows at once if the home page is still marked ready. Otherwise the next state-3 message
        // from a home page shows it.
        if (shouldShowPrompt()) {
            this.showPrompt();
        }
    }


    private void onActivityEntered(@NonNull Activity activity) {
        // Replaces the reference with the activity now present, then shows any pending prompt.
        if (isUpdateTarget(activity)) {
            clearActivityRef();
            activityRef = new WeakReference<>(activity);
            activityReady = true;
            if (shouldShowPrompt()) {
                showPrompt();
            }
        }

    }

    private void onActivityLeft(@NonNull Activity activity) {
        if (isUpdateTarget(activity)) {
            clearActivityRef();
            activityReady = false;
        }
    }

    private void clearActivityRef() {
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = null;
    }

    private static boolean isUpdateTarget(Activity activity) {
        Set<String> homeActivityId = CommonAppConstants.getHomePageIds();
        return (activity instanceof IActivityProp) && (homeActivityId.contains(((IActivityProp) activity).activityId()));
    }


    private static boolean canCheckUpdate(Activity activity) {
        return promptAllowed && isUpdateTarget(activity);
    }

    private boolean shouldShowPrompt() {
        return activityReady && hasUpdate && !promptShown;
    }

    private void showPrompt() {
        promptShown = true;
        // A cleared reference means no prompt appears, yet promptShown stays true.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null) {
            BundlePlatform.getService(AppUpdateService.class).showUpdatePrompt(activity);
        }
    }


    private static class InnerHolder {
        private static final AppUpdateMsgReceiver INSTANCE = new AppUpdateMsgReceiver();
    }


}
