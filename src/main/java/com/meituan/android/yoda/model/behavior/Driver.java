/*
 * Installs hooks on an activity, its fragments, dialogs, views and windows so that user behavior
 * can be captured, and forwards text input to DataKeeper. hookActivity first marks the collection
 * start time, then installs the lifecycle hook, hooks fragments that already exist, and registers
 * a callback so that fragments created later are hooked once their view exists. After that it
 * hooks the content view and the activity window. hookDialog does the same for a standalone
 * dialog's window and decor view.
 */
package com.meituan.android.yoda.model.behavior;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;
import com.meituan.android.yoda.model.behavior.tool.ActivityLifecycleHookTool;
import com.meituan.android.yoda.model.behavior.tool.InputEventHookTool;
import com.meituan.android.yoda.model.behavior.tool.WindowCallbackHookTool;
import com.meituan.android.yoda.util.ViewUtil;

import java.util.List;

/**
 * 总调度统筹
 */
class Driver {

    /**
     * 初始化所有hook Tool
     */
    static void hookActivity(final FragmentActivity activity) {
        // Does nothing for an activity that ViewUtil reports as unavailable, so no start time is
        // marked and no hook is installed.
        if (ViewUtil.isActivityUnavailable(activity)) {
            return;
        }
        // markStart keeps the first start time it records, so the elapsed times in later entries
        // are measured from the first hook, not from this call.
        DataKeeper.getInstance().markStart();
        // 初始化ActivityLifecycleHookTool
        ActivityLifecycleHookTool.installHook(activity);

        // Flushing pending fragment transactions lets getFragments below include fragments that
        // were committed but not yet attached; any exception is ignored so that hooking can
        // continue.
        try {
            activity.getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            // ignore exception
        }

        List<Fragment> activeFragments = activity.getSupportFragmentManager().getFragments();
        if (activeFragments != null) {
            for (Fragment f : activeFragments) {
                hookFragment(f);
            }
        }
        // 监听FragmentManager，Fragment的视图创建后对其进行hook
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {

            // The callback is registered with recursive set to true, so fragments in child
            // managers reach it as well; each fragment is hooked only after its view is created,
            // which gives getView a value.
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                hookFragment(f);
            }

        }, true);
        // android.R.id.content is the root of the activity's own layout, so views outside any
        // fragment are hooked here.
        hookView(activity.findViewById(android.R.id.content));
        // The window is hooked separately from its views, so events delivered at window level are
        // covered too.
        WindowCallbackHookTool.hookWindow(activity.getWindow());
    }

    /**
     * dialog中记录点击事件。
     */
    static void hookDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        // Opening a dialog can start the collection clock when no activity has done so yet.
        DataKeeper.getInstance().markStart();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowCallbackHookTool.hookWindow(window);
            InputEventHookTool.hookView(window.getDecorView());
        }
    }

    /**
     * A fragment's view may be null if it has none yet; the value is passed to InputEventHookTool
     * as it is.
     */
    private static void hookFragment(final Fragment fragment) {
        if (fragment == null) {
            return;
        }
        InputEventHookTool.hookView(fragment.getView());
        // A DialogFragment shows its content in a separate dialog window, which the activity
        // window hook does not cover, so that window is hooked as well.
        if (fragment instanceof DialogFragment) {
            final Dialog dialog = ((DialogFragment) fragment).getDialog();
            if (dialog != null) {
                WindowCallbackHookTool.hookWindow(dialog.getWindow());
            }
        }
    }

    /**
     * EditText输入事件的记录
     *
     * @param v     EditText本身
     * @param input 当前输入
     */
    static void recordInput(View v, String input) {
        // The same view id or hash keys both the stored entry and the printed log, so repeated
        // input from one view can be merged in storage.
        DataKeeper.getInstance().recordInput(input, ViewUtil.getViewIdOrHash(v));
        Printer.printInput(String.valueOf(ViewUtil.getViewIdOrHash(v)), input);
    }

    static void hookView(View v) {
        InputEventHookTool.hookView(v);
    }

    /**
     * 反注册
     */
    public static void unhookActivity(FragmentActivity fragmentActivity) {
        // Only the lifecycle hook is stopped here; buffers and singletons are cleared through
        // Recycler.releaseAll.
        ActivityLifecycleHookTool.stopHook(fragmentActivity);
    }
}
