/*
 * Hosts an MRN sub-page as a fragment inside this container view, for AI tool bundles shown in a
 * KNBActivity. After the view is attached, a posted update finds or creates a SubMRNFragment for
 * the container's url and initial props and commits it into this view's id. When that fragment's
 * container quits, or the commit throws, the server tasks for that url are stopped. destroy
 * reverses the setup: it removes the fragment, clears url and props, and detaches the view from
 * its parent.
 */
package com.sankuai.saas.foundation.ai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meituan.android.mrn.event.MRNContainerLifecycle;
import com.sankuai.saas.foundation.ai.AIToolTasksManager;
import com.sankuai.saas.foundation.ai.Util;
import com.sankuai.saas.foundation.knb.ui.KNBActivity;
import com.sankuai.saas.foundation.mrn.mrnview.MRNBundleContainer;
import com.sankuai.saas.foundation.mrn.mrnview.SubMRNFragment;

public class AIToolBundleContainer extends MRNBundleContainer {
    public AIToolBundleContainer(@NonNull Context context) {
        super(context);
    }

    public AIToolBundleContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AIToolBundleContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning false tells the parent that neither this view nor its children handled the event,
     * so touches never reach the hosted page and fall through to whatever lies beneath it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Returns the activity's support fragment manager only when the context is a KNBActivity and
     * this view has a non-zero id that the activity can find in its own hierarchy; otherwise it
     * returns null and callers do nothing. The id lookup matters because a fragment transaction
     * targets its container by id.
     */
    private FragmentManager getFragmentManager() {
        FragmentManager ret = null;
        if (getContext() instanceof KNBActivity) {
            FragmentActivity activity = (FragmentActivity) getContext();
            if (!(activity == null || getId() == 0 || activity.findViewById(getId()) == null || findViewById(getId()) == null)) {
                ret = activity.getSupportFragmentManager();
            }
        }
        return ret;
    }

    private void updateAIToolFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // A SubMRNFragment already placed in this container is reused; anything else,
            // including null, is replaced by a new one built from the current url and props.
            Fragment currentFragment = fragmentManager.findFragmentById(this.getId());
            if (!(currentFragment instanceof SubMRNFragment)) {
                currentFragment = SubMRNFragment.newInstance(this.getUrl(), this.getInitialPropsParams());
            }
            // The observer calls getUrl() when the quit event arrives, not when it is set.
            if (!currentFragment.isAdded()) {
                ((SubMRNFragment) currentFragment).setMRNContainerLifecycleObserver(
                        (lifecycleName, params) -> {
                            if (lifecycleName == MRNContainerLifecycle.ON_CONTAINER_QUIT) {
                                // 容器退出，停止该工具url对应的服务端任务
                                AIToolTasksManager.getInstance().stopServerTasksByToolUrl(AIToolBundleContainer.this.getUrl());
                            }
                        }
                );
                try {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(this.getId(), currentFragment);
                    // Allowing state loss lets the commit go through even after the activity has
                    // saved its state.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    // A failed commit stops the tool's server tasks, just as the quit callback
                    // would.
                    AIToolTasksManager.getInstance().stopServerTasksByToolUrl(this.getUrl());
                    Util.reportException("container_add_failed", "unable to add container to screen:" + this.getUrl(), e);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 放到下一个 loop 中执行
        post(this::updateAIToolFragment);
    }

    public void destroy() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                Fragment currentFragment = fragmentManager.findFragmentById(this.getId());
                if (currentFragment != null && currentFragment.isAdded()) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(currentFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
            this.removeAllViews();
            // 置空url
            this.setUrl(null);
            // 置空props
            this.setInitialPropsParams(null);
            if (this.getParent() instanceof ViewGroup) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
        } catch (Exception e) {
            // Any exception in these steps is reported rather than thrown; getUrl() is read at
            // this point, so it is null if the failure came after the url was cleared.
            Util.reportException("container_destroy_failed", "unable to destroy bundle container:" + this.getUrl(), e);
        }
    }
}
