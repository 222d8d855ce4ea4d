/*
 * String constants naming the controller-script methods and lifecycle events that native code
 * invokes or dispatches by name. They keep the native side and the script agreeing on each method
 * name; PicassoVCInput, for example, passes DISPATCH_ON_LOAD to callControllerMethod right after
 * building its host and before computing the model. Editing a value changes which script method is
 * called.
 */
package com.dianping.picassocontroller.vc;

public class PicassoVCMethods {
    /**
     * The save and restore names form a pair and are kept together so state saved under one can be
     * handed back under the other.
     */
    public static final String ON_SAVE_STATE = "onSaveState";
    public static final String ON_RESTORE_STATE = "onRestoreState";
    public static final String ON_PRELOAD = "onPreload";
    public static final String INJECT_NATIVE_DATA = "injectNativeData";
    public static final String INJECT_OPTIONS = "injectOptions";
    /**
     * The dispatch names for load, appear, disappear, reopen, back press and destroy cover the
     * controller lifecycle.
     */
    public static final String DISPATCH_ON_LOAD = "dispatchOnLoad";
    public static final String DISPATCH_ON_APPEAR = "dispatchOnAppear";
    public static final String DISPATCH_ON_DISAPPEAR = "dispatchOnDisappear";
    public static final String DISPATCH_ON_REOPEN = "dispatchOnReopen";
    public static final String DISPATCH_ON_BACK_PRESSED = "dispatchOnBackPressed";
    public static final String DISPATCH_ON_DESTROY = "dispatchOnDestroy";
    public static final String DISPATCH_ON_FRAME_CHANGED = "dispatchOnFrameChanged";
    public static final String DISPATCH_ON_KEYBOARD_STATUS_CHANGED = "dispatchOnKeyboardStatusChanged";
    /**
     * The layout and child-VC names carry layout and child-controller calls from native code into
     * the script.
     */
    public static final String DISPATCH_ON_LAYOUT_FINISHED = "dispatchOnLayoutFinished";
    public static final String DISPATCH_LAYOUT_BY_NATIVE = "dispatchLayoutByNative";
    public static final String DISPATCH_ACTION_BY_NATIVE = "dispatchActionByNative";
    public static final String UPDATE_SIZE_CACHE = "updateSizeCache";
    public static final String DISPATCH_CHILD_LAYOUT_BY_NATIVE = "dispatchChildLayoutByNative";
    public static final String CALL_CHILD_VC_BY_NATIVE = "callChildVCByNative";
    public static final String DISPATCH_LAYOUT_CHILD_VC_ARRAY = "dispatchLayoutChildVCArray";
    public static final String DESTROY_CHILD_VC_BY_NATIVE = "destroyChildVCByNative";
    public static final String DISPATCH_COMPONENT_LAYOUT_BY_NATIVE = "dispatchComponentLayoutByNative";
    public static final String DISPATCH_COMPONENT_ON_LAYOUT_FINISHED = "dispatchComponentOnLayoutFinished";
    public static final String DISPATCH_COMPONENT_LAYOUT_INTERCEPTED = "dispatchComponentLayoutIntercepted";
    public static final String CURRENT_VC_INFO = "currentVCInfo";
    public static final String DISPATCH_ON_CONFIGURATION_CHANGED = "dispatchOnConfigurationChanged";
}
