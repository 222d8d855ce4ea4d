/*
 * Wraps a FragmentManager and one container view id so that fragments in that container are
 * swapped and popped through one back stack. Every replace adds a back stack entry named by the
 * fragment's simple class name. The tag given to replace is what findFragmentByTag looks up.
 * popBackStack and popToTag refuse to pop when only one entry remains, so they keep the first
 * fragment in place.
 */
package com.meituan.android.yoda.util;

import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.meituan.android.yoda.R;

/**
 * 容器中的子fragment单独管理，只提供容器内的替换fragment和回退操作。
 */
public class ChildFragmentManager {
    private static final String TAG = "ChildFragmentManager";

    private androidx.fragment.app.FragmentManager fragmentManager;

    /**
     * Id of the view that each replace transaction fills.
     */
    private int containerId;

    public ChildFragmentManager(androidx.fragment.app.FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * 根据tag查找fragment
     * 注意：这个tag值必须和替换时传入的tag保持一致
     */
    public Fragment findFragmentByTag(String tag) {
        // A null or empty tag returns null without asking the FragmentManager.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * 返回栈中多于一条记录时回退一层
     */
    public boolean popBackStack() {
        if (fragmentManager != null) {
            // With one entry or none, nothing is popped and false is returned. Otherwise the pop
            // is queued to run later and true is returned.
            if (fragmentManager.getBackStackEntryCount() <= 1) {
                return false;
            }
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * 回退到指定tag对应的fragment
     */
    public boolean popToTag(String specificTag) {
        if (fragmentManager != null) {
            //说明没有东西可以退了
            if (fragmentManager.getBackStackEntryCount() == 1) {
                return false;
            }
            // Flag 0 pops everything above the newest entry with that name and keeps that entry.
            // It runs at once, unlike popBackStack.
            return popBackStackImmediate(specificTag, 0);
        }
        return false;
    }

    /**
     * fragment之间的切换，Android Q以下带动画
     */
    public void replaceFragment(Fragment fragment, String tag) {
        if (fragmentManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Both branches pass the fragment's simple class name to addToBackStack() and tag to replace().
                // popToTag needs the former, and findFragmentByTag needs the latter.
                fragmentManager.beginTransaction().replace(containerId, fragment, tag)
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .commit();
            } else {
                // 设置动画
                fragmentManager.beginTransaction().setCustomAnimations(
                        R.anim.fragment_right_enter_anim,
                        R.anim.fragment_left_exit_anim,
                        R.anim.fragment_left_enter_anim,
                        R.anim.fragment_right_exit_anim)
                        .replace(containerId, fragment, tag)
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .commit();
            }
        }
    }

    /**
     * 带tag和无动画的替换
     */
    public void replaceFragmentWithoutAnimation(Fragment fragment, String tag) {
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().replace(containerId, fragment, tag)
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    /**
     * 回退到name对应的返回栈记录
     *
     * @param tag  返回栈记录的name
     * @param flag 参考 {@link androidx.fragment.app.FragmentManager} 中的 flag：<br />
     *             0：保留指定的记录<br />
     *             1(POP_BACK_STACK_INCLUSIVE)：指定的记录也一并退出
     * @return true
     */
    public boolean popBackStackImmediate(String tag, int flag) {
        // The framework's result, whether anything was popped, is ignored, so this always returns
        // true. An unknown name pops nothing, and a null name pops only the top entry.
        fragmentManager.popBackStackImmediate(tag, flag);
        return true;
    }
}
