/*
 * Tracks exposure per activity. A registered page gets a record holding its pending views, the
 * expose keys it has already reported, an enabled flag and a trigger mask. Layout and scroll
 * callbacks from ExposeEventHelper, or a manual check, walk the pending views. Each view whose
 * model has an unseen expose key and that is visible is reported once through its adapter; its key
 * is remembered and the view leaves the pending set. A page must be registered before trackView
 * has any effect, and records are keyed by the identity of the activity or context.
 */
package com.dianping.ditingcore.expose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dianping.ditingcore.model.BasicStatisticModel;
import com.dianping.ditingcore.util.DTLogUtil;
import com.dianping.ditingcore.util.ViewTagUtil;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class ExposeManagerImpl extends ExposeManager {

    private static final int TRIGGER_ALL = TRIGGER_LAYOUT | TRIGGER_SCROLL;

    /**
     * Keyed by pageKey, meaning class simple name plus hashCode, of the activity or of the view's
     * context.
     */
    private Map<String, PageExposeInfo> pageInfos;

    /**
     * Overwritten on each exposure check; it is only meaningful during that check.
     */
    private Rect windowRect;

    public ExposeManagerImpl() {
        pageInfos = new HashMap<>();
    }

    @Override
    public void registerPage(@NonNull Activity activity) {
        String key = pageKey(activity);
        // Registering the same activity again adds no second set of view tree listeners and keeps
        // the existing record.
        if (!pageInfos.containsKey(key)) {
            pageInfos.put(key, new PageExposeInfo(key));
            ExposeEventHelper.observe(activity, exposeListener);
        }
    }

    @Override
    public void unregisterPage(@NonNull Activity activity) {
        String key = pageKey(activity);
        // Only the record is dropped. The view tree listeners stay attached, but their callbacks
        // then find no record and return.
        pageInfos.remove(key);
    }

    @Override
    public void clearRecords(@NonNull Activity activity) {
        String key = pageKey(activity);
        PageExposeInfo info = pageInfos.get(key);
        if (info != null) {
            info.pendingViews.clear();
            info.exposedKeys.clear();
        }
    }

    @Override
    public void trackView(@NonNull View target, BasicStatisticModel model) {
        // The key comes from the view's context, so a view whose context is not the registered
        // activity object itself, for example a wrapper, finds no record and is ignored.
        String key = pageKey(target.getContext());
        PageExposeInfo info = pageInfos.get(key);
        if (info != null) {
            // The model tag is set only when the page is registered.
            ViewTagUtil.setViewModel(target, model);
            info.pendingViews.add(target);
        }
    }

    @Override
    public void untrackView(@NonNull View target) {
        String key = pageKey(target.getContext());
        PageExposeInfo info = pageInfos.get(key);
        if (info != null) {
            info.pendingViews.remove(target);
        }
    }

    @Override
    public void resetExposed(@NonNull Activity activity) {
        String key = pageKey(activity);
        PageExposeInfo info = pageInfos.get(key);
        if (info != null) {
            // Already-exposed views have left the pending set, so they report again only if they
            // are tracked again.
            info.exposedKeys.clear();
        }
    }

    @Override
    public void setExposeEnabled(@NonNull Activity activity, boolean enabled) {
        String key = pageKey(activity);
        PageExposeInfo info = pageInfos.get(key);
        if (info != null) {
            info.enabled = enabled;
        }
    }

    @Override
    public void setTriggerMask(@NonNull Activity activity, int triggerMask) {
        String key = pageKey(activity);
        PageExposeInfo info = pageInfos.get(key);
        if (info != null) {
            info.triggerMask = triggerMask;
        }
    }

    @Override
    public void checkPageExposure(@NonNull Activity activity) {
        checkAllExposure(activity);
    }

    /* Callback from ExposeEventHelper */
    private ExposeEventHelper.ExposeEventListener exposeListener = new ExposeEventHelper.ExposeEventListener() {
        @Override
        public void onLayoutExpose(Context context) {
            checkExposure(context, TRIGGER_LAYOUT);
        }

        @Override
        public void onScrollExpose(Context context) {
            checkExposure(context, TRIGGER_SCROLL);
        }
    };

    /*
     * Visible window area: the decor view's visible frame for an activity,
     * otherwise the default display size.
     */
    @SuppressWarnings("deprecation")
    protected Rect computeWindowRect(Context context) {
        Rect rect = new Rect();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Uses the visible display frame, which excludes areas such as system bars.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        } else {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                DTLogUtil.logDebug("Unable to calculate window rect.");
                return null;
            } else {
                windowManager.getDefaultDisplay().getRectSize(rect);
            }
        }
        return rect;
    }

    private boolean isViewExposed(View target, Rect windowRect, boolean isLocal) {
        boolean exposed = false;

        // check whether window is visible
        if (target.getWindowVisibility() == View.VISIBLE) {
            // check whether view and parents is visible
            boolean viewVisible = true;
            Object current = target;
            // Walks up the parents until the parent is not a View, which is the view root. Any
            // fully transparent or non-VISIBLE ancestor hides the target.
            while (current instanceof View) {
                View v = (View) current;
                if (v.getAlpha() <= 0 || v.getVisibility() != View.VISIBLE) {
                    viewVisible = false;
                    break;
                }
                current = v.getParent();
            }
            if (viewVisible) {
                Rect showRect = new Rect();
                if (isLocal) {
                    // the whole view must be visible
                    if (target.getLocalVisibleRect(showRect)) {
                        // Local mode requires the whole view to be shown. A 100x50 view passes
                        // only with a visible rect of (0,0,100,50); clipping one pixel fails it.
                        if (showRect.top == 0 &&
                                showRect.left == 0 &&
                                showRect.bottom == target.getHeight() &&
                                showRect.right == target.getWidth()) {
                            exposed = true;
                        }
                    }
                } else {
                    if (target.getGlobalVisibleRect(showRect)) {
                        // Global mode needs only some overlap between the view's on-screen rect
                        // and the window rect.
                        exposed = Rect.intersects(windowRect, showRect);
                    }
                }
            }
        }

        return exposed;
    }

    private void checkAllExposure(Context context) {
        checkExposure(context, TRIGGER_ALL);
    }

    private void checkExposure(Context context, int exposeTrigger) {
        String key = pageKey(context);
        PageExposeInfo info = pageInfos.get(key);
        // A trigger counts only if it shares a bit with the mask. For example, with the mask set
        // to TRIGGER_LAYOUT (0x01), a scroll trigger (0x02) gives 0, so nothing is checked.
        if (info == null || !info.enabled || info.pendingViews.isEmpty() || (exposeTrigger & info.triggerMask) == 0) {
            return;
        }
        // Compute visible window area
        windowRect = computeWindowRect(context);
        if (windowRect == null) {
            return;
        }
        // use Iterator to remove records while iterating
        try {
            Iterator<View> iterator = info.pendingViews.iterator();
            while (iterator.hasNext()) {
                View target = iterator.next();
                if (target == null) {
                    iterator.remove();
                    continue;
                }

                BasicStatisticModel model = ViewTagUtil.getViewModel(target);
                String exposeKey = model == null ? null : model.getExposeKey();
                // Views with no model or key, and views whose key was already reported, are
                // dropped, so each key reports at most once per page record.
                if (exposeKey == null || info.exposedKeys.contains(exposeKey)) {
                    iterator.remove();
                    continue;
                }

                // The local-visibility bit is part of the trigger mask, for example 0x13. The
                // default mask TRIGGER_ALL does not include it.
                boolean localScope = (info.triggerMask & LOCAL_VISIBLE_FLAG) != 0;
                if (isViewExposed(target, windowRect, localScope)) {
                    model.getAdapter().onExpose(model);
                    info.exposedKeys.add(exposeKey);
                    // Views that are not yet visible stay pending for the next trigger.
                    iterator.remove();
                }
            }
        } catch (ConcurrentModificationException e) {
            // If the pending set changes mid-loop, for example through trackView from an adapter,
            // the pass stops and the remaining views wait for the next trigger.
            DTLogUtil.logDebug("Find modification on view records, expose interrupted");
        }
    }

    private String pageKey(Object object) {
        // A null object maps to the empty string. Distinct objects can share a key only if both
        // their class name and hashCode match.
        return object == null ? "" : (object.getClass().getSimpleName() + object.hashCode());
    }

    private static class PageExposeInfo {

        String pageKey;
        Set<View> pendingViews;
        Set<String> exposedKeys;
        boolean enabled;
        int triggerMask;

        public PageExposeInfo(String pageKey) {
            this.pageKey = pageKey;
            this.enabled = true;
            this.triggerMask = TRIGGER_ALL;
            // The weak-keyed set does not keep views alive; views that are garbage collected leave
            // the pending set.
            this.pendingViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
            this.exposedKeys = new HashSet<>();
        }
    }
}
