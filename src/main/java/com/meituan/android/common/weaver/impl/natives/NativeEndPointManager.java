/*
 * Tracks native first-screen detection per activity. Each activity maps to an ActivityInfoHolder
 * that owns its NativeEndPoint, and separately to the SchemePageCallback registered for it. The
 * start methods build an end point with a page path helper and begin either a deferred traversal
 * (startTraverseView) or an immediate one (instantTraverseView). releaseActivity, reached from
 * onActivityDestroy, releases the holder and removes the activity from both maps. Both maps are
 * plain HashMaps, so every caller is expected to stay on the main thread.
 */
package com.meituan.android.common.weaver.impl.natives;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import com.meituan.android.common.weaver.impl.RemoteConfig;
import com.meituan.android.common.weaver.impl.utils.FFPTopPageImpl;
import com.meituan.android.common.weaver.impl.utils.Logger;
import com.meituan.android.common.weaver.interfaces.ffp.FFPUtil;
import com.meituan.android.common.weaver.interfaces.ffp.IFFPPageMachPro;
import com.meituan.android.common.weaver.interfaces.ffp.IgnoreNativeFFP;

import java.util.HashMap;
import java.util.Map;

@MainThread
public class NativeEndPointManager {
    /**
     * Keyed by activity instance; an entry lives from its first getHolder(activity, false) until
     * releaseActivity removes it.
     */
    @VisibleForTesting
    final Map<Activity, ActivityInfoHolder> holders;
    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile NativeEndPointManager instance;
    /**
     * Holds the latest callback per activity; a later put for the same activity replaces the
     * earlier one.
     */
    @VisibleForTesting
    public final Map<Activity, SchemePageCallback> callbacks;

    private NativeEndPointManager(){
        holders = new HashMap<>();
        callbacks = new HashMap<>();
    }

    public static NativeEndPointManager getInstance(){
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if(instance == null){
            synchronized (NativeEndPointManager.class){
                if(instance == null){
                    instance = new NativeEndPointManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up without creating a holder, so it returns null for an activity never registered or
     * already released.
     */
    private NativeEndPoint getEndPoint(@NonNull Activity activity){
        ActivityInfoHolder holder = getHolder(activity, true);
        return holder == null ? null : holder.getNativeEndPoint();
    }

    /**
     * Skips activities marked with IgnoreNativeFFP and web or mini-program containers, matched by class name.
     */
    private boolean isIgnoredActivity(@NonNull Activity activity){
        if(activity instanceof IgnoreNativeFFP){
            Logger.getLogger().logValues("Activity: ", activity, " is ignored by IgnoreNativeFFP");
            return true;
        }
        // Matching is by substring of the fully qualified class name, so any class whose name
        // merely contains one of these fragments is skipped as well.
        String clazzName = activity.getClass().getName();
        return (clazzName.contains("WebView") || clazzName.contains("WebActivity") ||
                clazzName.contains("HeraActivity") || clazzName.contains(".MPActivity") || clazzName.contains("MSCActivity"));
    }

    @UiThread
    public void detectAfterOnCreate(@NonNull Activity activity, @NonNull SchemePageCallback callback){
        Logger.getLogger().logValues("afterOnCreate Activity:", FFPUtil.describeActivity(activity),", callback:", callback);
        // Stored before the early returns, so getCallback finds it even for ignored activities or
        // ones that already have an end point.
        callbacks.put(activity, callback);
        NativeEndPoint endPoint = getEndPoint(activity);
        // An existing end point means detection already began for this activity; a repeated call
        // leaves it running and does not restart it.
        if(endPoint != null){
            return;
        }
        if(isIgnoredActivity(activity)) return;
        PagePathHelper.NativePathHelper pathHelper = new PagePathHelper.NativePathHelper(activity);
        NativeEndPoint point = new NativeEndPoint(activity, pathHelper);
        // With onlyReturn false the holder is created on first use, so this call never yields
        // null.
        getHolder(activity, false).setNativeEndPoint(point);
        point.startTraverseView();
    }

    /**
     * Returns the holder of the activity; when onlyReturn is true a missing holder is not created.
     */
    @UiThread
    public ActivityInfoHolder getHolder(@NonNull Activity activity, boolean onlyReturn){
        ActivityInfoHolder holder = holders.get(activity);
        if(holder != null){
            return holder;
        }
        if (onlyReturn) return null;
        holder = new ActivityInfoHolder(activity);
        holders.put(activity, holder);
        return holder;
    }

    /**
     * Unlike detectAfterOnCreate, the ignore check runs first, and an existing end point is reused
     * and traversed again instantly instead of being skipped.
     */
    @UiThread
    public void instantDetect(@NonNull Activity activity, @NonNull SchemePageCallback callback){
        Logger.getLogger().logValues("instantDetect Activity:", FFPUtil.describeActivity(activity),", callback:", callback);
        callbacks.put(activity, callback);
        if(isIgnoredActivity(activity)) return;
        NativeEndPoint point = getEndPoint(activity);
        if(point == null){
            PagePathHelper.NativePathHelper pathHelper =  new PagePathHelper.NativePathHelper(activity);
            point = new NativeEndPoint(activity, pathHelper);
            getHolder(activity, false).setNativeEndPoint(point);
        }
        point.instantTraverseView();
    }

    /**
     * Creates a fresh end point on every permitted call. A main page replaces the holder's primary
     * end point, while other pages are added alongside it. RemoteConfig picks instant or deferred
     * traversal.
     */
    public void mscOrFragmentStartDetect(@NonNull Activity activity, PagePathHelper pathHelper){
        if(RemoteConfig.INSTANCE.shouldDetect(pathHelper)){
            ActivityInfoHolder holder = getHolder(activity, false);
            NativeEndPoint endPoint = new NativeEndPoint(activity, pathHelper);
            if(pathHelper.isMainPage()) {
                holder.setNativeEndPoint(endPoint);
            }else {
                holder.addEndPoint(endPoint);
            }
            if(RemoteConfig.INSTANCE.isInstantTraverse(pathHelper)){
                Logger.getLogger().logMessage("mscOrFragmentStartDetectFFP instantTraverseView");
                endPoint.instantTraverseView();
            }else{
                Logger.getLogger().logMessage("mscOrFragmentStartDetectFFP startTraverseView");
                endPoint.startTraverseView();
            }
        }else{
            Logger.getLogger().logValues(" msc pagePath ignore: ", pathHelper);
        }
    }

    /**
     * Stores no callback, and only the IgnoreNativeFFP marker is checked here, not the class-name
     * rules of isIgnoredActivity.
     */
    public void nativeStartDetect(@NonNull Activity activity) {
        Logger.getLogger().logValues(" nativeStartDetectFFP ", FFPUtil.describeActivity(activity));
        if(activity instanceof IgnoreNativeFFP){
            Logger.getLogger().logValues(FFPUtil.describeActivity(activity), " is ignored by IgnoreNativeFFP");
            return;
        }
        NativeEndPoint point = getEndPoint(activity);
        if(point != null) {
            return;
        }
        PagePathHelper pathHelper;
        // MachPro pages get their own path helper, which is what shouldDetect then judges.
        if(activity instanceof IFFPPageMachPro) {
            pathHelper = new MachProPathHelper(activity);
        }else {
            pathHelper = new PagePathHelper.NativePathHelper(activity);
        }
        if (RemoteConfig.INSTANCE.shouldDetect(pathHelper)) {
            point = new NativeEndPoint(activity, pathHelper);
            getHolder(activity, false).setNativeEndPoint(point);
            point.startTraverseView();
        } else {

            // A page excluded by remote config also resets the static currentPage shared through
            // FFPTopPageImpl.
            FFPTopPageImpl.currentPage = null;
            Logger.getLogger().logValues(" ignore ", FFPUtil.describeActivity(activity));
        }
    }


    /**
     * Works for unknown activities: the lookup does not create a holder, and the callback is
     * removed whether or not a holder existed.
     */
    public void releaseActivity(Activity activity){
        ActivityInfoHolder holder = getHolder(activity, true);
        if(holder != null){
            holder.release();
            holders.remove(activity);
        }
        callbacks.remove(activity);
    }

    /**
     * Returns null when no callback was registered or after releaseActivity ran.
     */
    public SchemePageCallback getCallback(@NonNull Activity activity){
        return callbacks.get(activity);
    }

    public void onActivityDestroy(@NonNull Activity activity) {
        releaseActivity(activity);
    }
}
