/*
 * Native container that React places in a page to host a nested MRN page. On each attach it posts
 * updateFragment. That method finds a FragmentManager from the hosting activity and puts a
 * SubMRNFragment for url and initialPropsParams into the container's own view id. It reuses an
 * existing fragment unless a gray switch is on and the bundle's exact version has changed. The
 * isAdded flag records that this container has committed a fragment. Once any child has been
 * added, isSubViewAdded makes every layout request re-measure on the next frame to the width and
 * height given through set().
 */
package com.sankuai.saas.foundation.mrn.mrnview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.RootViewUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.sankuai.saas.foundation.boot.gray.GrayFlowStrategyFactory;
import com.sankuai.saas.foundation.boot.gray.GrayStrategyManager;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.List;

public class MRNBundleContainer extends FrameLayout {


    /**
     * Pixel sizes from set(). They stay 0 until set is called and are used as exact measure specs.
     */
    private int width;
    private int height;
    private ReadableMap initialPropsParams;
    private String url;
    /**
     * Becomes true on the first addView through any overload and is not reset afterwards.
     */
    private boolean isSubViewAdded = false;
    /**
     * Set after a fragment transaction is committed. Cleared only when an exact-version change
     * forces a rebuild.
     */
    private boolean isAdded = false;

    public MRNBundleContainer(@NonNull Context context) {
        super(context);
    }

    public MRNBundleContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MRNBundleContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        isSubViewAdded = true;
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        isSubViewAdded = true;
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        isSubViewAdded = true;
        super.addView(child, index, params);
    }

    /**
     * 检查 SubMRNFragment 的 exact_version 是否与当前灰度策略一致。
     * 如果不一致，需要重新创建 Fragment。
     */
    private boolean hasExactVersionChanged(SubMRNFragment fragment) {
        try {

            Uri fragmentUri = fragment.getFragmentUri();
            // Without a fragment uri or a container url, there is nothing to compare, so this
            // reports no change.
            if (fragmentUri == null || TextUtils.isEmpty(url)) {
                return false;
            }

            Uri uri = Uri.parse(url);
            String bizName = uri.getQueryParameter("mrn_biz");
            String entry = uri.getQueryParameter("mrn_entry");

            if (TextUtils.isEmpty(bizName) || TextUtils.isEmpty(entry)) {
                return false;
            }

            // Example: a url with mrn_biz=shop&mrn_entry=home gives "rn_shop_home". This is the
            // same naming as MRNJsBundle's bundle name.
            String mBundleName = String.format("rn_%s_%s", bizName, entry);

            String currentExactVersion = GrayStrategyManager.getInstance()
                    .getExactVersion(mBundleName);

            String fragmentExactVersion = fragmentUri.getQueryParameter("mrn_exact_version");

            if (currentExactVersion == null && fragmentExactVersion == null) {
                return false;
            }

            // TextUtils.equals handles nulls, so a version on only one side counts as a change.
            // Example: current "1.2.0" against a fragment with no mrn_exact_version returns true.
            return !TextUtils.equals(currentExactVersion, fragmentExactVersion);
        } catch (Exception e) {
            // 版本信息检查失败，需要上报日志方便排查和跟进问题
            BundlePlatform.getService(CodeLogService.class).obtainMessage()
                    .setScene("MRNView")
                    .setModule("native")
                    .setEvent("exact_version_check_fail")
                    .setThrowable(e)
                    .setLevel(2)
                    .setType(1)
                    .report();
        }
        // Reached after a reported exception, which is treated as no change.
        return false;
    }

    /**
     * 在UI线程up之后 用SubMRNFragment替换这个View
     */
    private void updateFragment() {
        // Two lookup paths. Both need a non-zero view id that the activity can find, and the
        // MRNBaseActivity path below replaces whatever the React-context path found.
        FragmentManager fragmentManager = null;
        if (getContext() instanceof ThemedReactContext) {
            ThemedReactContext reactContext = (ThemedReactContext) getContext();
            if (reactContext.getCurrentActivity() instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) ((ThemedReactContext) getContext()).getCurrentActivity();
                if (fragmentActivity != null && getId() != 0 && fragmentActivity.findViewById(getId()) != null && findViewById(getId()) != null) {
                    fragmentManager = fragmentActivity.getSupportFragmentManager();
                }
            }
        }

        //MRN详情页中有MRNView也需要适配
        if (getContext() instanceof MRNBaseActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) getContext();
            if (fragmentActivity != null && getId() != 0 && fragmentActivity.findViewById(getId()) != null && findViewById(getId()) != null) {
                fragmentManager = fragmentActivity.getSupportFragmentManager();
            }
        }


        if (fragmentManager != null) {
            // Whatever fragment currently occupies this container's id, possibly left from an
            // earlier attach.
            Fragment oldFragment = fragmentManager.findFragmentById(getId());
            // FIXME 这里判断是否已经存在SubMRNFragment了，存在要不要销毁重新创建一个？
            if (oldFragment instanceof SubMRNFragment && isAdded) {
                // 兜底逻辑：如果 exact_version 发生变化且开关已开启，需要移除旧的 Fragment 并重新创建
                if (GrayFlowStrategyFactory.isBundleContainerReloadEnabled() && hasExactVersionChanged((SubMRNFragment) oldFragment)) {
                    // Clearing the flag makes the code below build a new fragment and run a fresh
                    // transaction that removes the old one.
                    isAdded = false;
                }
            }
            Fragment fragment;
            // A new fragment is built unless a SubMRNFragment already sits here and this container
            // committed it. Example: on re-attach with the fragment still added and isAdded true,
            // the old one is reused and no transaction runs.
            if (!(oldFragment instanceof SubMRNFragment) || !isAdded) {
                fragment = SubMRNFragment.newInstance(url, getInitialPropsParams());
            } else {
                fragment = oldFragment;
            }
            // A transaction runs when the chosen fragment is not attached yet or this container
            // has not committed one.
            if (!fragment.isAdded() || !isAdded) {
                try {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Removes the SubMRNFragments that sit in this container's id before the
                    // replace.
                    List<Fragment> fragmentList = fragmentManager.getFragments();
                    //如果存在要删除它
                    if (fragmentList.size() > 0) {
                        for (Fragment item : fragmentList) {
                            if (item instanceof SubMRNFragment && item.getId() == getId()) {
                                fragmentTransaction.remove(item);
                            }

                        }
                    }
                    fragmentTransaction.replace(getId(), fragment);
                    // Commit only queues the transaction and tolerates state that is already
                    // saved. isAdded is therefore set before the fragment is actually attached.
                    fragmentTransaction.commitAllowingStateLoss();
                    isAdded = true;
                } catch (Throwable e) {
                    // add失败
                    BundlePlatform.getService(CodeLogService.class).obtainMessage()
                            .setScene("native")
                            .setModule("mrnview")
                            .setEvent("add_fail")
                            .setLevel(2)
                            .setType(1)
                            .setThrowable(e)
                            .report();
                }
            }
        }
        // This logs when no manager was found or the transaction threw, on any path that leaves
        // isAdded false. If an earlier attach left isAdded true, a failed lookup here is not
        // logged.
        if (!isAdded) {
            // update失败
            BundlePlatform.getService(CodeLogService.class).obtainMessage()
                    .setScene("native")
                    .setModule("mrnview")
                    .setEvent("update_fail")
                    .setLevel(2)
                    .setType(1)
                    .report();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下时通知所在的React根视图：原生手势开始
        if (ev.getAction() == MotionEvent.ACTION_DOWN && RootViewUtil.getRootView(this) != null) {
            NativeGestureUtil.notifyNativeGestureStarted(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted to run on a later pass of the main loop, after attach completes. Each re-attach
        // posts again, so the version check repeats.
        post(this::updateFragment);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void requestLayout() {
        // The frame callback measures exactly to width and height and lays out at the current left
        // and top, sizing children placed natively. Each request posts its own callback, so
        // several requests in one frame lay out several times. With width still 0, the measured
        // width is 0.
        super.requestLayout();
        if (isSubViewAdded) {
            Choreographer.getInstance().postFrameCallback(l -> {
                        measure(MeasureSpec.makeMeasureSpec(
                                width,
                                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                                height,
                                MeasureSpec.EXACTLY
                        ));
                        layout(getLeft(), getTop(), getLeft() + getMeasuredWidth(),
                                getTop() + getMeasuredHeight());
                    }
            );
        }
    }

    public ReadableMap getInitialPropsParams() {
        return initialPropsParams;
    }

    public void setInitialPropsParams(ReadableMap initialPropsParams) {
        this.initialPropsParams = initialPropsParams;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * MRNViewManager calls this with pixel values already converted from dp.
     */
    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
