/*
 * Holds the application's activities as an ordered list of ActivityModel, oldest first and newest
 * last, so the end of the list is the top. Entries are added by push, or by updateActivity when a
 * restored id has no model, and removed only by pop. finishAll and popToIndex finish live
 * activities from the top down and mark recycled models to finish later; ActivityLifecycleMonitor
 * finishes such an activity when it is recreated and pops it on destroy.
 */
package com.sankuai.saas.foundation.appevent;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.appevent.model.ActivityModel;

import java.util.LinkedList;
import java.util.List;

/**
 * activity stack
 * 注意这是 一个非线程安全的类
 */
public final class ActivityStack {

    /**
     * Index 0 is the bottom of the stack; push appends at the end.
     */
    private final List<ActivityModel> activityStack = new LinkedList<>();

    private ActivityStack() {
    }

    /**
     * Created lazily through the holder class on first call.
     */
    static ActivityStack getInstance() {
        return InnerHolder.INSTANCE;
    }

    private static class InnerHolder {
        private static final ActivityStack INSTANCE = new ActivityStack();
    }

    /**
     * Returns the live list itself, so changes made by a caller alter the stack.
     */
    @NonNull
    List<ActivityModel> getActivityStack() {
        return activityStack;
    }

    /**
     * find out activity model
     *
     * @param activityId activity id
     * @return {@link ActivityModel}
     */
    @Nullable
    ActivityModel findOutActivityModel(int activityId) {
        // Scans from the bottom and returns the first model with that id, or null.
        for (ActivityModel model : activityStack) {
            if (model.getId() == activityId) {
                return model;
            }
        }
        return null;
    }

    /**
     * find out activity model
     *
     * @param activity {@link Activity}
     * @return {@link ActivityModel}
     */
    @Nullable
    ActivityModel findOutActivityModel(@NonNull Activity activity) {
        for (ActivityModel model : activityStack) {
            Activity tmp = model.getActivity();
            if (tmp == activity) {// 这里仅仅找出一个就好了
                return model;
            }
        }
        return null;
    }

    /**
     * 将栈内全部finish，已被回收的标记应该被 finish
     */
    void finishAll() {
        // Models stay in the list here; each finished activity is removed later when its destroy
        // callback pops it.
        final int size = activityStack.size();
        for (int i = size - 1; i >= 0; i--) {
            ActivityModel model = activityStack.get(i);
            if (model.isRecycled()) {
                model.setShouldFinish();
            } else {
                Activity activity = model.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * pop activity
     *
     * @param activity {@link Activity}
     */
    void pop(@NonNull Activity activity) {
        // Searches from the top and removes only the first match, so at most one model leaves.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            ActivityModel model = activityStack.get(i);
            if (model.getActivity() == activity) {
                activityStack.remove(i);
                break;
            }
        }
    }

    /**
     * 对栈中位于 index 之上的 activity 进行 finish 操作，已被回收的则标记应该被 finish
     *
     * @param index int
     * @return true 表示有 activity 被处理， false 表示不需要处理
     */
    boolean popToIndex(int index) {
        boolean changed = false;
        // Handles every index above index: with five entries and index 1, entries 4, 3 and 2 are
        // handled and true is returned; an index at or past the last position handles nothing and
        // returns false. No entry is removed here.
        for (int i = activityStack.size() - 1; i > index; i--) {
            ActivityModel model = activityStack.get(i);
            if (model.isRecycled()) {
                model.setShouldFinish();
            } else {
                Activity activity = model.getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
            changed = true;
        }
        return changed;
    }

    /**
     * print activity stack
     *
     * @return activity stack message
     */
    String printActivityStack() {
        StringBuilder message = new StringBuilder("ActivityStack [");
        final int size = activityStack.size();
        // Lists ids from the top down to the bottom.
        for (int i = size - 1; i >= 0; i--) {
            message.append(' ').append(activityStack.get(i).getActivityId());
        }
        message.append(" ]");
        return message.toString();
    }

    /**
     * push 操作
     *
     * @param activityId int
     * @param activity   activity
     */
    void push(int activityId, Activity activity) {
        ActivityModel model = new ActivityModel(activityId, activity);
        activityStack.add(model);
    }

    /**
     * 更新节点
     *
     * @param id       int
     * @param activity {@link Activity}
     */
    void updateActivity(int id, Activity activity) {
        ActivityModel model = findOutActivityModel(id);
        if (model != null) {
            model.updateActivity(activity);
        } else {
            // An id with no model is appended, so a restored activity lands on top of the stack.
            push(id, activity);
        }
    }
}
