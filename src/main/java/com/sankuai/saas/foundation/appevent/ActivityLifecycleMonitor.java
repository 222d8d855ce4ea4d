/*
 * Tracks every activity of the application through the platform lifecycle callbacks, keeping the
 * shared ActivityStack in step and reporting each change. Each created activity gets a numeric id
 * saved in its instance state, so an activity recreated by the system is matched to its old
 * ActivityModel instead of being pushed again. A model marked to finish while recycled is finished
 * on recreation. A count of started activities drives foreground and background switches,
 * published as GroundSwitchMsg and through the static GROUND flag. Every callback also posts an
 * ActivityLifeMsg on the default EventBus, and classes annotated with SkipActivityStack get
 * messages and logs but stay off the stack.
 */
package com.sankuai.saas.foundation.appevent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.appevent.message.ActivityLifeMsg;
import com.sankuai.saas.foundation.appevent.message.GroundSwitchMsg;
import com.sankuai.saas.foundation.appevent.model.ActivityModel;
import com.sankuai.saas.foundation.appevent.model.SkipActivityStack;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.mrn.ability.IMRNActivity;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundle;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

final class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Source of ids for newly created activities; ids only grow, and restoring a saved id moves
     * the generator past it.
     */
    private final AtomicInteger idGenerator = new AtomicInteger(0);

    private static final String KEY_ID_4_STATE = "Key_State_IdNum";

    private final ActivityStack activityStack;

    /**
     * Kept at zero or above, because both the start and stop callbacks reset any value below 1
     * instead of stepping it.
     */
    private int mSwitchCount;// 由0到1 前台展示， 由1到0，进入后台

    private final EventBus eventBus;

    /**
     * True while the started count is above zero; it is set only on the 0 to 1 and 1 to 0
     * transitions and can be read without this instance.
     */
    static AtomicBoolean GROUND = new AtomicBoolean(false);

    private final String LOG_MSG_MODULE = "LifeCycle";

    ActivityLifecycleMonitor() {
        this.eventBus = EventBus.getDefault();
        this.activityStack = ActivityStack.getInstance();
    }

    private void onActivityCreatedInternal(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // No saved state means a fresh activity, so it gets a new id and goes on top of the stack.
        if (null == savedInstanceState) {
            final int id = idGenerator.getAndIncrement();
            activityStack.push(id, activity);
        } else {
            // 找到之前的 activity model, 然后更新
            final int oldId = savedInstanceState.getInt(KEY_ID_4_STATE, -1);
            if (oldId >= 0) {
                // 恢复旧有的 ID
                activityStack.updateActivity(oldId, activity);
                // Keeps later ids unique: with oldId 5 and the generator at 3, the generator
                // becomes 6, so the next fresh activity is not given an id already in the stack.
                if (idGenerator.get() <= oldId) {
                    idGenerator.set(oldId + 1);
                }
            } else if (SaContext.isBeta()) {
                // Only beta builds fail hard; elsewhere a restored activity without a saved id is
                // left off the stack.
                throw new IllegalStateException("the activity num id couldn't found");
            }

            // A model marked should-finish was hit by finishAll or popToIndex while this activity
            // was recycled, so the finish is carried out now that the activity exists again.
            final ActivityModel model = activityStack.findOutActivityModel(oldId);
            if (null != model && model.isShouldFinish()) {
                // finish
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Skipped classes still get the log report and the bus message below.
        if (addActivityStack(activity)) {
            onActivityCreatedInternal(activity, savedInstanceState);
        }
        // 日志上报配套
        IMessage logMessage = CodeLogger.obtainMessage()
                .setScene("app")
                .setModule(LOG_MSG_MODULE)
                .setEvent("activity_oncreate")
                .setLevel(0)
                .setType(0)
                .putValue("activityStack", activityStack.printActivityStack());
        String message = activity.getClass().getSimpleName() + " onCreated";
        if (activity instanceof IMRNActivity) {
            // onActivityCreated中调用getMRNJsBundle，此时Bundle可能还没ready，getMRNJsBundle可能返回null
            MRNJsBundle mrnJsBundle = ((IMRNActivity) activity).getMRNJsBundle();
            if (mrnJsBundle != null) {
                message += " : " + mrnJsBundle.getEntry();
                logMessage.putValue("biz", mrnJsBundle.getBiz())
                        .putValue("bundleName", mrnJsBundle.getBundleName())
                        .putValue("component", mrnJsBundle.getComponent())
                        .putValue("entry", mrnJsBundle.getEntry());
            }
        }
        logMessage.setTitle(getLifeCycleLogTitle(message)).report();
        // bus
        eventBus.post(new ActivityLifeMsg(1, activity, savedInstanceState));
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (addActivityStack(activity)) {
            ActivityModel activityModel = activityStack.findOutActivityModel(activity);
            if (activityModel != null) {
                // A finishing activity leaves the stack; one destroyed for recreation keeps its
                // model and id with only the activity reference dropped, so
                // onActivityCreatedInternal can reattach it.
                if (activity.isFinishing()) {
                    activityStack.pop(activity);
                } else {
                    activityModel.clearActivity();
                }
            }
        }
        // 日志上报配套
        IMessage logMessage = CodeLogger.obtainMessage()
                .setScene("app")
                .setModule(LOG_MSG_MODULE)
                .setEvent("activity_destroy")
                .setLevel(0)
                .setType(0)
                .putValue("message", activity.getClass().getSimpleName() + " --> onDestroy --- " + activityStack.printActivityStack())
                .putValue("activityStack", activityStack.printActivityStack());
        String message = activity.getClass().getSimpleName() + " onDestroy";
        if (activity instanceof IMRNActivity) {
            IMRNActivity mrnActivity = (IMRNActivity) activity;
            MRNJsBundle mrnJsBundle = mrnActivity.getMRNJsBundle();
            if (mrnJsBundle != null) {
                message += " : " + mrnJsBundle.getEntry();
                logMessage.putValue("biz", mrnJsBundle.getBiz())
                        .putValue("bundleName", mrnJsBundle.getBundleName())
                        .putValue("component", mrnJsBundle.getComponent())
                        .putValue("entry", mrnJsBundle.getEntry());
            }
            logMessage.putValue("MRNBundleVersion", mrnActivity.getMRNJsBundleVersion());
        }
        logMessage.setTitle(getLifeCycleLogTitle(message)).report();
        // bus
        eventBus.post(new ActivityLifeMsg(7, activity, null));
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        if (addActivityStack(activity)) {
            ActivityModel model = activityStack.findOutActivityModel(activity);
            if (model != null) {
                // This id is what onActivityCreatedInternal reads back under the same key when the
                // activity is recreated.
                outState.putInt(KEY_ID_4_STATE, model.getId());
            } else if (SaContext.isBeta()) {
                throw new IllegalStateException("couldn't find activity model, " + activityStack.printActivityStack());
            }
        }
        eventBus.post(new ActivityLifeMsg(6, activity, outState));
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // From 0 the count becomes 1 and the foreground branch runs; from 1 it becomes 2 and
        // nothing is reported.
        if (mSwitchCount < 1) {
            mSwitchCount = 1;
        } else {
            mSwitchCount++;
        }
        if (mSwitchCount == 1) {
            GROUND.set(true);
            // 切换到前台
            eventBus.post(new GroundSwitchMsg(GroundSwitchMsg.FOREGROUND));

            // 加入日志上报机制
            CodeLogger.obtainMessage()
                    .setScene("app")
                    .setModule(LOG_MSG_MODULE)
                    // 前后台切换日志，进后台：app_background，进前台：app_foreground
                    .setEvent("app_foreground")
                    .setLevel(0)
                    .setType(0)
                    .setTitle(getLifeCycleLogTitle("App 进入前台"))
                    .putValue("activityStack", activityStack.printActivityStack())
                    .report();
        }
        // bus
        eventBus.post(new ActivityLifeMsg(2, activity, null));
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Values below 1 clamp to 0, which also enters the background branch; from 2 the count
        // becomes 1 and nothing is reported, from 1 it becomes 0 and the app is reported as in the
        // background.
        if (mSwitchCount < 1) {
            mSwitchCount = 0;
        } else {
            mSwitchCount--;
        }
        if (mSwitchCount == 0) {
            GROUND.set(false);
            // 切换到后台
            eventBus.post(new GroundSwitchMsg(GroundSwitchMsg.BACKGROUND));

            // 加入日志上报机制
            CodeLogger.obtainMessage()
                    .setScene("app")
                    .setModule(LOG_MSG_MODULE)
                    // 前后台切换日志，进后台：app_background，进前台：app_foreground
                    .setEvent("app_background")
                    .setLevel(0)
                    .setType(0)
                    .setTitle(getLifeCycleLogTitle("App 进入后台"))
                    .putValue("activityStack", activityStack.printActivityStack())
                    .report();
        }
        // bus
        eventBus.post(new ActivityLifeMsg(5, activity, null));
    }

    /**
     * Returns false only when the activity's class carries SkipActivityStack.
     */
    private static boolean addActivityStack(@NonNull Activity activity) {
        boolean add = true;
        final SkipActivityStack annotation = activity.getClass().getAnnotation(SkipActivityStack.class);
        if (null != annotation) {
            add = false;
        }
        return add;
    }

    /**
     * 获取界面生命周期 log 上报 title
     *
     * @param text 日志内容
     * @return title
     */
    private String getLifeCycleLogTitle(String text) {
        return "【生命周期】" + text + " ";
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        eventBus.post(new ActivityLifeMsg(4, activity, null));
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        eventBus.post(new ActivityLifeMsg(3, activity, null));
    }
}
