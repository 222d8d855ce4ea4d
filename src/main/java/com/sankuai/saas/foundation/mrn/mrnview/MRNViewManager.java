/*
 * React view manager registered as MRNNativeView that creates one MRNBundleContainer per JS view.
 * The url and initialProps props pass straight to the container. The width and height style props
 * are converted from dp to px, kept per view, and pushed together through set(). It maps the
 * command names create and remove to ids and leaves command handling to the base class.
 * removeFragment removes a fragment found by a tag built from a React view id.
 */
package com.sankuai.saas.foundation.mrn.mrnview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.annotations.ReactPropGroup;
import com.sankuai.saas.common.util.ui.UIUtils;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Map;
import java.util.WeakHashMap;

public class MRNViewManager extends ViewGroupManager<MRNBundleContainer> {

    /**
     * Command ids returned by getCommandsMap: "create" maps to 1 and "remove" to 2.
     */
    public final int COMMAND_CREATE = 1;
    public final int COMMAND_REMOVE = 2;
    private final ReactApplicationContext reactContext;
    /**
     * The latest width and height set on each view, which set() receives.
     */
    private final Map<MRNBundleContainer, int[]> viewSizes = new WeakHashMap<>();

    public MRNViewManager(ReactApplicationContext reactContext) {
        super();
        this.reactContext = reactContext;
    }

    @ReactProp(name = "initialProps")
    public void setInitialProps(MRNBundleContainer reactViewGroup, ReadableMap initialPropsParams) {
        reactViewGroup.setInitialPropsParams(initialPropsParams);
    }

    @ReactProp(name = "url")
    public void setUrl(MRNBundleContainer reactViewGroup, String url) {
        reactViewGroup.setUrl(url);
    }

    @ReactPropGroup(names = {"width", "height"}, customType = "Style")
    public void setStyle(MRNBundleContainer view, int index, int value) {
        // Example: width 100 arrives first, giving size {dpToPx(100), 0} and set(px, 0). A later
        // height of 50 gives set(dpToPx(100), dpToPx(50)).
        int[] size = viewSizes.get(view);
        if (size == null) {
            size = new int[2];
            viewSizes.put(view, size);
        }
        // The index follows the order of names in the prop group: 0 is width and 1 is height.
        if (index == 0) {
            size[0] = UIUtils.dpToPx(value);
        }
        if (index == 1) {
            size[1] = UIUtils.dpToPx(value);
        }
        // Sends both sizes on every call, so a height-only update reuses this view's last width.
        view.set(size[0], size[1]);
    }

    @Override
    @NonNull
    public String getName() {
        return "MRNNativeView";
    }

    @Override
    @NonNull
    protected MRNBundleContainer createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new MRNBundleContainer(reactContext);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("create", COMMAND_CREATE, "remove", COMMAND_REMOVE);
    }

    @Override
    public void receiveCommand(@NonNull MRNBundleContainer root, String commandId, @Nullable ReadableArray args) {
        // No create or remove handling here; every command goes to the base implementation.
        super.receiveCommand(root, commandId, args);
    }

    private void removeFragment(int reactNativeViewId) {
        // Without a React context there is no activity to search, so this does nothing.
        if (reactContext == null) {
            return;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) reactContext.getCurrentActivity();
        // With no current activity, nothing is removed.
        if (fragmentActivity != null) {
            try {
                FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                // The tag searched for is the decimal string of the React view id.
                Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(reactNativeViewId));
                if (fragment != null) {
                    FragmentTransaction mTransaction = fragmentManager.beginTransaction();
                    // commitNow runs the removal before returning and still tolerates saved state.
                    // A failure is reported as removeFragment_fail.
                    mTransaction.remove(fragment).commitNowAllowingStateLoss();
                }
            } catch (Exception e) {
                // 移除Fragment失败
                BundlePlatform.getService(CodeLogService.class).obtainMessage()
                        .setScene("MRNView")
                        .setModule("native")
                        .setEvent("removeFragment_fail")
                        .setThrowable(e)
                        .setLevel(2)
                        .setType(1)
                        .report();
            }
        }
    }
}
