/*
 * Lets a React Native ScrollView keep its first visible child in place when content above it
 * changes size or is inserted. enableMaintainVisibleContentPosition creates a per-view holder and
 * a UI manager listener; ahead of each batch of view updates, that listener records the scroll
 * offset and the first child at or below it. One shared layout listener then compares that child's
 * new top with the recorded one and shifts the scroll offset by the difference. Handles returned
 * to JS tie each listener to its holder so disableMaintainVisibleContentPosition can undo it, and
 * the shared layout listener is dropped once no listeners remain. initialize must run before
 * either method, since it creates both maps.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.UIManagerModuleListener;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@ReactModule(name = "ScrollViewCompatModule")
public class ScrollViewCompatModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "ScrollViewCompatModule";

    /**
     * Listeners registered with the UI manager, keyed by the handle returned to JS; when this map
     * becomes empty the shared layout listener is removed.
     */
    private HashMap<Integer, UIManagerModuleListener> uiManagerModuleListeners;
    /**
     * Single layout listener shared by all tracked scroll views; null until the first enable, and
     * reset when the last handle is disabled or the instance is destroyed.
     */
    private UIImplementation.LayoutUpdateListener layoutUpdateListener;

    /**
     * Tracked scroll views keyed by React view tag; every access locks on this map because the
     * layout callback iterates it while enable, disable and teardown change it.
     */
    private HashMap<Integer, ScrollViewUIHolder> scrollViewUIHolders;

    // Last handle given out; handles are never reused so a live listener is not overwritten
    private int lastRnHandle;

    /**
     * Per-scroll-view settings plus the snapshot that the pre-update UI block writes and the
     * layout callback reads.
     */
    static class ScrollViewUIHolder {
        private final int viewTag;
        /**
         * After an adjustment, a pre-shift scroll offset at or below this value makes the view
         * smooth-scroll back to the top; it uses the same units as scrollY.
         */
        private final int autoScrollToTopThreshold;
        /**
         * Children of the content view with an index below this are never chosen as the anchor.
         */
        private final int minIndexForVisible;
        /**
         * Anchor top and scroll offset as captured before the last update; the layout callback
         * measures how far the anchor moved against this top.
         */
        private int prevFirstVisibleTop = 0;
        private int currentScrollY = 0;
        /**
         * Anchor child; null until a snapshot finds one, and it keeps its old value when a later
         * snapshot finds none.
         */
        private View firstVisibleView;
        /**
         * Handle of the latest enable call for this view; 0 until enable sets it, and handles
         * start at 1.
         */
        private int rnHandle = 0;

        ScrollViewUIHolder(int viewTag, int autoScrollToTopThreshold, int minIndexForVisible) {
            this.viewTag = viewTag;
            this.autoScrollToTopThreshold = autoScrollToTopThreshold;
            this.minIndexForVisible = minIndexForVisible;
        }

        public int getAutoScrollToTopThreshold() {
            return autoScrollToTopThreshold;
        }

        public int getCurrentScrollY() {
            return currentScrollY;
        }

        public View getFirstVisibleView() {
            return firstVisibleView;
        }

        public int getMinIndexForVisible() {
            return minIndexForVisible;
        }

        public int getPrevFirstVisibleTop() {
            return prevFirstVisibleTop;
        }

        public int getRnHandle() {
            return rnHandle;
        }

        public int getViewTag() {
            return viewTag;
        }

        public void setCurrentScrollY(int currentScrollY) {
            this.currentScrollY = currentScrollY;
        }

        public void setFirstVisibleView(View firstVisibleView) {
            this.firstVisibleView = firstVisibleView;
        }

        public void setPrevFirstVisibleTop(int prevFirstVisibleTop) {
            this.prevFirstVisibleTop = prevFirstVisibleTop;
        }

        public void setRnHandle(int rnHandle) {
            this.rnHandle = rnHandle;
        }
    }

    /**
     * Scans linearly under the map lock and removes at most one holder, the first whose handle
     * matches; an unknown handle changes nothing.
     */
    private void removeScrollViewUiHolderByRNHandle(int rnHandle) {
        synchronized (scrollViewUIHolders) {
            Iterator<ScrollViewUIHolder> iterator = scrollViewUIHolders.values().iterator();
            while (iterator.hasNext()) {
                ScrollViewUIHolder next = iterator.next();

                if (next.getRnHandle() == rnHandle) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Creates both maps; the other methods dereference them and so depend on this having run.
     */
    @Override
    public void initialize() {
        super.initialize();

        uiManagerModuleListeners = new HashMap<>();
        scrollViewUIHolders = new HashMap<>();
    }

    /**
     * Drops all tracked views and listeners on teardown, so handles issued earlier are no longer
     * known.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        layoutUpdateListener = null;
        uiManagerModuleListeners.clear();
        synchronized (scrollViewUIHolders) {
            scrollViewUIHolders.clear();
        }
    }

    public ScrollViewCompatModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Builds the shared callback run after layout: for each tracked view whose scroll view still
     * resolves and that has an anchor, it moves the scroll offset by how far the anchor's top
     * moved. For example, with the anchor recorded at top 400 and scrollY 450, a layout that moves
     * it to 520 gives diff 120 and scrollY 570, so the same content stays on screen.
     */
    private UIImplementation.LayoutUpdateListener genLayoutUpdateListener(UIManagerModule uiManagerModule) {
        return viewAtIndex -> {
            synchronized (scrollViewUIHolders) {
            for (Map.Entry<Integer, ScrollViewUIHolder> entry : scrollViewUIHolders.entrySet()) {
                ReactScrollView scrollView = null;
                try {
                    // Views that no longer exist throw or resolve to null; their entries are
                    // skipped, not removed.
                    scrollView = (ReactScrollView) uiManagerModule.resolveView(entry.getKey());
                } catch (IllegalViewOperationException ignored) {
                }

                if (scrollView == null) {
                    continue;
                }

                ScrollViewUIHolder scrollViewUIHolder = entry.getValue();

                View firstVisibleView = scrollViewUIHolder.getFirstVisibleView();

                if (firstVisibleView == null) {
                    continue;
                }

                // Keep the first visible child in place after a layout change;
                // near the top, scroll back up to the top instead.
                int diff = firstVisibleView.getTop() - scrollViewUIHolder.getPrevFirstVisibleTop();
                int absDiff = Math.abs(diff);

                // Shifts of one pixel or less are ignored.
                if (absDiff > 1) {
                    int currentScrollY = scrollViewUIHolder.getCurrentScrollY();
                    // The threshold is checked against the offset from before the shift; for
                    // example, threshold 10 and scrollY 0 with diff 120 first jumps to 120, then
                    // smooth-scrolls back to 0.
                    boolean autoScrollToTop = currentScrollY <= scrollViewUIHolder.getAutoScrollToTopThreshold();
                    scrollView.setScrollY(currentScrollY + diff);

                    if (autoScrollToTop) {
                        scrollView.smoothScrollTo(scrollView.getScrollX(), 0);
                    }
                }
            }
            }
        };
    }

    /**
     * Builds the listener that prepends a UI block before each batch of view updates, so the block
     * runs ahead of that batch's view changes and records the pre-update offset and anchor.
     */
    private UIManagerModuleListener genUIManagerListener(ScrollViewUIHolder scrollViewUIHolder) {
        return uiManagerModule -> uiManagerModule.prependUIBlock(nativeViewHierarchyManager -> {
            ReactScrollView scrollView = null;
            try {
                scrollView = (ReactScrollView) uiManagerModule.resolveView(scrollViewUIHolder.getViewTag());
            } catch (Exception ignored) {
            }

            if (scrollView == null) {
                return;
            }

            // The scroll view's first child is taken as the content container whose children are
            // the rows.
            ViewGroup contentView = (ReactViewGroup) scrollView.getChildAt(0);

            if (contentView == null) {
                return;
            }

            int currentScrollY = scrollView.getScrollY();
            scrollViewUIHolder.setCurrentScrollY(currentScrollY);

            // Picks the first child, starting from minIndexForVisible, whose top is at or below
            // the current offset, that is, the topmost row starting inside the viewport; if none
            // qualifies the previous anchor stays.
            for (int i = scrollViewUIHolder.getMinIndexForVisible(); i < contentView.getChildCount(); i++) {
                View childAt = contentView.getChildAt(i);
                if (childAt.getTop() >= currentScrollY) {
                    scrollViewUIHolder.setPrevFirstVisibleTop(childAt.getTop());
                    scrollViewUIHolder.setFirstVisibleView(childAt);
                    break;
                }
            }
        });
    }

    /**
     * Negative handles resolve at once and do nothing. Otherwise removal is queued as a UI block,
     * so the promise resolves before the listener and holder are actually removed.
     */
    @ReactMethod
    public void disableMaintainVisibleContentPosition(final int rnHandle, final Promise promise) {
        if (rnHandle < 0) {
            promise.resolve(null);
            return;
        }

        getReactApplicationContext().runOnUiQueueThread(() -> {
            try {
                UIManagerModule uiManagerModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);
                if (uiManagerModule != null) {
                    uiManagerModule.addUIBlock(nativeViewHierarchyManager -> {
                        uiManagerModule.removeUIManagerListener(uiManagerModuleListeners.remove(rnHandle));

                        // With the last listener gone, the shared layout listener is detached too;
                        // the next enable creates a new one.
                        if (uiManagerModuleListeners.size() == 0) {
                            uiManagerModule.getUIImplementation().removeLayoutUpdateListener();
                            layoutUpdateListener = null;
                        }

                        removeScrollViewUiHolderByRNHandle(rnHandle);
                    });
                }

                promise.resolve(null);
            } catch (Exception e) {
                promise.reject(e);
            }
        });
    }

    /**
     * Resolves with a new handle to pass to disable, or rejects when the UI manager is
     * unavailable.
     */
    @ReactMethod
    public void enableMaintainVisibleContentPosition(final int viewTag, final int autoScrollToTopThreshold,
            final int minIndexForVisible, final Promise promise) {
        getReactApplicationContext().runOnUiQueueThread(() -> {
            try {
                UIManagerModule uiManagerModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);
                if (uiManagerModule == null) {
                    promise.reject("-1", "UIManagerModule is null");
                    return;
                }

                ScrollViewUIHolder scrollViewUIHolder;
                synchronized (scrollViewUIHolders) {
                    scrollViewUIHolder = scrollViewUIHolders.get(viewTag);

                    // A second enable for the same view tag reuses the holder, so its threshold
                    // and minimum index stay as first given, while the holder's handle moves to
                    // the new one.
                    if (scrollViewUIHolder == null) {
                        scrollViewUIHolder = new ScrollViewUIHolder(viewTag, autoScrollToTopThreshold, minIndexForVisible);
                        scrollViewUIHolders.put(viewTag, scrollViewUIHolder);
                    }
                }

                UIManagerModuleListener listener = genUIManagerListener(scrollViewUIHolder);
                uiManagerModule.addUIManagerListener(listener);

                // Handles start at 1 and only grow.
                int handle = ++lastRnHandle;
                uiManagerModuleListeners.put(handle, listener);

                scrollViewUIHolder.setRnHandle(handle);

                // Only the first enable installs the layout listener; later ones share it.
                if (layoutUpdateListener == null) {
                    layoutUpdateListener = genLayoutUpdateListener(uiManagerModule);
                    uiManagerModule.getUIImplementation().setLayoutUpdateListener(layoutUpdateListener);
                }

                promise.resolve(handle);
            } catch (Exception e) {
                promise.reject(e);
            }
        });
    }

    /**
     * Name under which JS finds this module; matches the annotation.
     */
    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
