/*
 * Places colors and extra views into four FrameLayout layers found in the container view, plus
 * per-item background views laid out inside the list background layer. Setters store their view or
 * color in a field and apply it at once only when the layer has already been found. setupViews
 * finds the layers and replays the stored values, while reset empties the layers and drops every
 * reference, so setupViews must run again afterwards. Anchored and top mask views follow the
 * content by listening to the page container's content offset and setting a negative Y
 * translation. Section background updates arrive as a SparseArray keyed by item index and are
 * diffed against the previous map. Each view is then positioned from its list item's top and
 * bottom plus its own gravity and margins, applied on the view's message queue.
 */
package com.dianping.shield.component.widgets.container.delegate;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dianping.agentsdk.framework.BackgroundViewInfo;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.agentsdk.pagecontainer.OnTopParamsChangeListener;
import com.dianping.shield.component.R;
import com.dianping.shield.component.entity.ChildBgInfo;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.component.widgets.container.IPageContainerBgMaskFunc;
import com.dianping.shield.component.widgets.container.RVContentView;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;
import com.dianping.shield.node.itemcallbacks.SectionBgViewMapCallback;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The container view type is ViewGroup; pageContainer comes separately through setPageContainer
 * and must be set before section background updates arrive, since onBgViewMapUpdated and
 * getCellLayoutParams dereference it.
 */
public class BgMaskFuncDelegate extends PageContainerBaseDelegate<ViewGroup> implements IPageContainerBgMaskFunc, SectionBgViewMapCallback {
    /**
     * Kept so setupViews can apply the color later; zero means unset, so a zero color is never
     * replayed.
     */
    private int pageBgColor;
    private int contentBgColor;
    private View pageBgView;
    private View rvBgView;
    private View pageMaskView;
    private View rvMaskView;
    private FrameLayout pageBgLayout;
    private FrameLayout rvBgLayout;
    private FrameLayout pageMaskLayout;
    private FrameLayout rvMaskLayout;
    private View rootView;
    private RelativeLayout contentLayout;
    private CommonPageContainer pageContainer;

    /**
     * Current per-item backgrounds keyed by the info object from the last update; null until the
     * first non-empty update, and again after reset.
     */
    private HashMap<BackgroundViewInfo, ChildBgInfo> bgViewInfoMap;
    /**
     * Scratch map filled during an update and then swapped with bgViewInfoMap, so the two maps
     * trade roles each update.
     */
    private HashMap<BackgroundViewInfo, ChildBgInfo> newBgViewInfoMap;

    // content offset listeners
    private HashMap<View, ContentOffsetListener> contentOffsetListeners = new HashMap<>();
    /**
     * When true, top mask listeners hold their views at translation 0 instead of following the
     * offset; read on each offset change.
     */
    private boolean contentFixed = false;

    public BgMaskFuncDelegate(Context context) {
        super(context);
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void reset() {
        // Stored colors and views are dropped too, so a later setupViews has nothing to replay.
        pageBgColor = 0;
        contentBgColor = 0;
        pageBgView = null;
        rvBgView = null;
        pageMaskView = null;
        rvMaskView = null;
        contentFixed = false;
        // Each layer is emptied and hidden while its reference still exists; the references are
        // nulled only at the end, after super.reset.
        if (pageBgLayout != null) {
            pageBgLayout.removeAllViews();
            pageBgLayout.setVisibility(View.GONE);
        }
        if (rvBgLayout != null) {
            rvBgLayout.removeAllViews();
            rvBgLayout.setVisibility(View.GONE);
        }
        if (pageMaskLayout != null) {
            pageMaskLayout.removeAllViews();
            pageMaskLayout.setVisibility(View.GONE);
        }
        if (rvMaskLayout != null) {
            rvMaskLayout.removeAllViews();
            rvMaskLayout.setVisibility(View.GONE);
        }
        if (rootView != null) {
            rootView.setBackground(null);
        }
        if (contentLayout != null) {
            contentLayout.setBackground(null);
        }
        if(bgViewInfoMap != null){
            bgViewInfoMap.clear();
            bgViewInfoMap = null;
        }
        if(newBgViewInfoMap != null){
            newBgViewInfoMap.clear();
            newBgViewInfoMap = null;
        }
        // Only the local listener map is cleared; it is recreated if null so addTopMaskView can
        // always put into it.
        if(contentOffsetListeners != null){
            contentOffsetListeners.clear();
        }else{
            contentOffsetListeners = new HashMap<>();
        }
        super.reset();
        // With the layer references null, setters only store values until setupViews finds the
        // layers again.
        rootView = null;
        pageBgLayout = null;
        rvBgLayout = null;
        pageMaskLayout = null;
        rvMaskLayout = null;
        contentLayout = null;
    }

    @Override
    public void setMaskColor(int color) {
        // Stored and applied to the root when present; setupViews reapplies it only if non-zero.
        pageBgColor = color;
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    @Override
    public void setMaskAlpha(int alpha) {
        // The argument is stored and applied as a full background color int on the content layout,
        // the same way setMaskColor treats the root.
        contentBgColor = alpha;
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(alpha);
        }
    }

    @Override
    public void addMaskView(View maskView, FrameLayout.LayoutParams layoutParams, boolean fixed) {
    }


    @Override
    public void addMaskViewPair(View maskView, View anchorView, FrameLayout.LayoutParams layoutParams) {
        if(maskView == null){
            return;
        }
        // The list mask layer keeps only one child: all earlier views are removed before this one
        // is added.
        maskView.setLayoutParams(layoutParams);
        if(rvMaskLayout != null){
            rvMaskLayout.removeAllViews();
            rvMaskLayout.addView(maskView);
            rvMaskLayout.setVisibility(View.VISIBLE);
        }
        // Stored even when the layer is not found yet, so setupViews can attach it later.
        rvMaskView = maskView;
        if(pageContainer != null){
            // The anchor, not the mask view, moves with the content: an offsetY of 120 gives
            // translationY -120. This listener is not kept in contentOffsetListeners.
            pageContainer.addContentOffsetListener(new ContentOffsetListener() {
                @Override
                public void onContentOffsetChanged(int offsetX, int offsetY) {
                    if(anchorView != null){
                        anchorView.setTranslationY(-1 * offsetY);
                    }
                }
            });
        }
    }

    @Override
    public void addBackgroundView(View bgView, FrameLayout.LayoutParams layoutParams) {
        if(bgView == null){
            return;
        }
        bgView.setLayoutParams(layoutParams);
        if(pageBgLayout != null){
            pageBgLayout.removeAllViews();
            pageBgLayout.addView(bgView);
            pageBgLayout.setVisibility(View.VISIBLE);
        }
        // Kept for setupViews even when the layer is not found yet; replaces any earlier page
        // background.
        pageBgView = bgView;
    }

    /**
     * Empties and hides the layer but keeps pageBgView, so a later setupViews attaches it again.
     */
    public void clearPageBg() {
        if(pageBgLayout != null) {
            pageBgLayout.removeAllViews();
            pageBgLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void addBottomMaskView(View bottomView, FrameLayout.LayoutParams layoutParams) {
        if(bottomView == null){
            return;
        }
        bottomView.setLayoutParams(layoutParams);
        if(pageMaskLayout != null){
            pageMaskLayout.removeAllViews();
            pageMaskLayout.addView(bottomView);
            pageMaskLayout.setVisibility(View.VISIBLE);
        }
        pageMaskView = bottomView;
    }

    /**
     * Like clearPageBg, pageMaskView stays stored.
     */
    public void clearPageMask() {
        if(pageMaskLayout != null){
            pageMaskLayout.removeAllViews();
            pageMaskLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void addBackgroundViewPair(View bgView, View anchorView, FrameLayout.LayoutParams layoutParams) {
        if(bgView == null){
            return;
        }
        bgView.setLayoutParams(layoutParams);
        // Only the previous rvBgView is removed, so top mask and per-item background views in the
        // same layer stay in place.
        if(rvBgLayout != null){
            if (rvBgView != null) {
                rvBgLayout.removeView(rvBgView);
            }
            rvBgLayout.addView(bgView);
            rvBgLayout.setVisibility(View.VISIBLE);
        }
        rvBgView = bgView;
        if(pageContainer != null){
            // Same anchor-following listener as in addMaskViewPair.
            pageContainer.addContentOffsetListener(new ContentOffsetListener() {
                @Override
                public void onContentOffsetChanged(int offsetX, int offsetY) {
                    if(anchorView != null){
                        anchorView.setTranslationY(-1 * offsetY);
                    }
                }
            });
        }
    }

    @Override
    public void addTopMaskView(View topView, FrameLayout.LayoutParams layoutParams) {
        // Without the layer nothing is added and no listener is registered; the view is not stored
        // for setupViews.
        if(rvBgLayout == null){
            return;
        }
        rvBgLayout.addView(topView, layoutParams);
        rvBgLayout.setVisibility(View.VISIBLE);

        if(pageContainer != null){
            // Moves the top view by minus the offset unless contentFixed; offsetY 80 gives -80, or
            // 0 when fixed.
            ContentOffsetListener listener = new ContentOffsetListener() {
                @Override
                public void onContentOffsetChanged(int offsetX, int offsetY) {
                    if (topView != null) {
                        topView.setTranslationY(contentFixed ? 0 : -1 * offsetY);
                    }
                }
            };
            pageContainer.addContentOffsetListener(listener);
            // Keyed by the view so removeRvBgView can drop the entry for it.
            contentOffsetListeners.put(topView, listener);
        }
    }

    /**
     * Removes every child of the list background layer, per-item backgrounds included, but leaves
     * rvBgView, bgViewInfoMap and contentOffsetListeners unchanged.
     */
    public void clearRvBg() {
        if(rvBgLayout != null){
            rvBgLayout.removeAllViews();
            rvBgLayout.setVisibility(View.GONE);
        }
    }

    public void clearRvMask() {
        if(rvMaskLayout != null){
            rvMaskLayout.removeAllViews();
            rvMaskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the view from the layer and its entry from the local listener map; a null view or
     * missing layer returns unchanged.
     */
    public void removeRvBgView(View bgView) {
        if (rvBgLayout == null || bgView == null) {
            return;
        }
        if (rvBgLayout instanceof FrameLayout) {
            contentOffsetListeners.remove(bgView);
            rvBgLayout.removeView(bgView);
        }
    }

    @Override
    public void onBgViewMapUpdated(@NotNull SparseArray<BackgroundViewInfo> sparseArray) {
        // Per-item layout needs item positions that only PageContainerRecyclerView provides, so
        // updates for other scrollable views are ignored.
        if (pageContainer.getScrollableView() == null || !(pageContainer.getScrollableView() instanceof PageContainerRecyclerView)) {
            return;
        }
        // An empty first update has nothing to add or remove; once a map exists, empty updates
        // still run so old views get removed.
        if (sparseArray.size() == 0 && bgViewInfoMap == null) {
            return;
        }
        // The map and the top-change listener are created together, so the listener is added once
        // per map lifetime; after reset nulls the map, the next update adds another.
        if (bgViewInfoMap == null) {
            bgViewInfoMap = new HashMap<BackgroundViewInfo, ChildBgInfo>(2);
            ((PageContainerRecyclerView) pageContainer.getScrollableView()).addOnTopParamsChangeListener(new OnTopParamsChangeListener() {
                @Override
                public void onTopParamsChanged(boolean windowInTop) {
                    // When the list is back at the top, every known background is laid out again
                    // from current item positions.
                    if (windowInTop && bgViewInfoMap != null) {
                        //update bg layout when rv in top
                        for (Map.Entry<BackgroundViewInfo, ChildBgInfo> entry : bgViewInfoMap.entrySet()) {
                            ChildBgInfo childBgInfo = entry.getValue();
                            BackgroundViewInfo bgViewInfo = entry.getKey();
                            layoutBgView(bgViewInfo, childBgInfo);
                        }
                    }
                }
            });
        }
        updateBgViewMap(sparseArray);
    }

    /**
     * Needs bgViewInfoMap non-null, which onBgViewMapUpdated ensures. Old entries seen again move
     * to the new map and are relaid only when needed, unseen ones are added, and whatever remains
     * in the old map afterwards is removed.
     */
    private void updateBgViewMap(@NotNull SparseArray<BackgroundViewInfo> infos) {
        if (newBgViewInfoMap == null) {
            newBgViewInfoMap = new HashMap<>(2);
        }

        newBgViewInfoMap.clear();

        for (int index = 0; index < infos.size(); index++) {
            BackgroundViewInfo bgViewInfo = infos.valueAt(index);

            // Entries without a view are skipped and never reach the new map.
            if (bgViewInfo == null || bgViewInfo.view == null) {
                continue;
            }

            // The SparseArray key is the item index later passed to getCellLayoutParams.
            int key = infos.keyAt(index);

            // Removing rather than reading leaves only vanished entries in the old map when the
            // loop ends.
            ChildBgInfo oldBgInfo = bgViewInfoMap.remove(bgViewInfo);

            ChildBgInfo newBgInfo = new ChildBgInfo();
            newBgInfo.viewInfo = bgViewInfo;
            newBgInfo.index = key;

            // extra and the last applied params carry over, so layoutBgView's change check
            // compares against what the view already has.
            if (oldBgInfo != null) {
                newBgInfo.extra = oldBgInfo.extra;
                newBgInfo.layoutParams = oldBgInfo.layoutParams;

                // cell layout index change layout.
                if (oldBgInfo.index != key) {
                    layoutBgView(bgViewInfo, newBgInfo);
                } else if (ViewUtils.isLayoutParamsChanged(bgViewInfo.layoutParams, oldBgInfo.viewInfo.layoutParams)) {
                    // layout changed
                    layoutBgView(bgViewInfo, newBgInfo);
                }

            } else {
                // A new view enters the list background layer at 0x0 with a scroll listener;
                // layoutBgView then posts its real size and position.
                addTopMaskView(bgViewInfo.view, new FrameLayout.LayoutParams(0, 0));
                layoutBgView(bgViewInfo, newBgInfo);
            }

            newBgViewInfoMap.put(bgViewInfo, newBgInfo);
        }
        // Whatever is still here was absent from this update, so its view leaves the layer and its
        // listener entry is dropped.
        if (bgViewInfoMap.size() != 0) {
            //remove old views
            for (BackgroundViewInfo viewInfo : bgViewInfoMap.keySet()) {
                removeRvBgView(viewInfo.view);
            }
            bgViewInfoMap.clear();
        }
        // switch map
        HashMap<BackgroundViewInfo, ChildBgInfo> oldViewMaps = bgViewInfoMap;
        // After the swap the old, now empty, map becomes the scratch buffer for the next update.
        bgViewInfoMap = newBgViewInfoMap;
        newBgViewInfoMap = oldViewMaps;
    }

    //eg: calculate child view layoutParams
    private void layoutBgView(BackgroundViewInfo bgViewInfo, ChildBgInfo bgInfo) {
        // No gravity is given here; getCellLayoutParams turns it into TOP|START.
        final FrameLayout.LayoutParams newLayoutParams = createBgLayoutParams(bgViewInfo.layoutParams, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY);
        // Computed now from current item positions, but applied later on the view's queue.
        final FrameLayout.LayoutParams layoutParams = getCellLayoutParams(bgInfo.index, newLayoutParams);
        bgViewInfo.view.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams realLayoutParams = layoutParams;
                // A null result (negative index, another list type, item not found or bottom 0)
                // collapses the view to 0x0.
                if (null == realLayoutParams) {
                    realLayoutParams = new FrameLayout.LayoutParams(0, 0);
                }
                // setLayoutParams requests a new layout, so it is skipped when ViewUtils reports
                // no change from the params last recorded.
                if (ViewUtils.isLayoutParamsChanged(bgInfo.layoutParams, realLayoutParams)) {
                    bgViewInfo.view.setLayoutParams(realLayoutParams);
                }
                // Recorded even when unchanged, so the next update compares against it.
                bgInfo.layoutParams = realLayoutParams;
            }
        });
    }


    /**
     * Creates FrameLayout.LayoutParams for background views based on configuration
     */
    private FrameLayout.LayoutParams createBgLayoutParams(ViewGroup.MarginLayoutParams mlp, int defaultHorizontalGravity) {
        FrameLayout.LayoutParams layoutParams;
        if (mlp != null) {
            // Only size and the four margins are copied; a null source gives WRAP_CONTENT on both
            // axes.
            layoutParams = new FrameLayout.LayoutParams(mlp.width, mlp.height);
            layoutParams.leftMargin = mlp.leftMargin;
            layoutParams.rightMargin = mlp.rightMargin;
            layoutParams.topMargin = mlp.topMargin;
            layoutParams.bottomMargin = mlp.bottomMargin;
        } else {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The gravity is always the given default, whatever the source held.
        layoutParams.gravity = defaultHorizontalGravity;
        return layoutParams;
    }

    /**
     * Returns params whose margins place the view over item index, or null when the item's bounds
     * are unavailable. It also writes TOP|START into the caller's params when their gravity is
     * unspecified.
     */
    public FrameLayout.LayoutParams getCellLayoutParams(int index, FrameLayout.LayoutParams layoutParams) {
        if (index < 0 || pageContainer.getScrollableView() == null || !(pageContainer.getScrollableView() instanceof PageContainerRecyclerView)) {
            return null;
        }
        // Only size is copied; margins are computed below and any not set stay 0.
        FrameLayout.LayoutParams newLayoutParams = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        if (layoutParams.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            layoutParams.gravity = Gravity.TOP | Gravity.START;
        }
        // With the LTR layout direction, START resolves to LEFT and falls to the default case.
        int horizontalGravity = Gravity.getAbsoluteGravity(layoutParams.gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int verticalGravity = layoutParams.gravity & Gravity.VERTICAL_GRAVITY_MASK;

        // first is the item's top and second its bottom; a bottom of 0 yields null.
        Pair<Integer, Integer> vTops = ((PageContainerRecyclerView) pageContainer.getScrollableView()).getItemTopBottom(index);
        if (vTops == null || vTops.second == 0) {
            return null;
        }
        // Horizontal placement uses the list's right edge as the width.
        int widthSize = pageContainer.getScrollableView().getRight();
        switch (horizontalGravity) {
            // Centre: width 200, right edge 1080, leftMargin 10 gives (1080-200)/2+10 = 450;
            // non-positive widths such as MATCH_PARENT or WRAP_CONTENT leave leftMargin 0.
            case Gravity.CENTER_HORIZONTAL:
                if (layoutParams.width > 0) {
                    newLayoutParams.leftMargin = (widthSize - 0 - layoutParams.width) / 2 + 0 + layoutParams.leftMargin - layoutParams.rightMargin;
                }
                break;
            // Right: width 200, rightMargin 20 gives 1080-200-20 = 860.
            case Gravity.RIGHT:
                if (layoutParams.width > 0) {
                    newLayoutParams.leftMargin = widthSize - layoutParams.width - layoutParams.rightMargin;
                }
                break;
            default:
                newLayoutParams.leftMargin = 0 + layoutParams.leftMargin;
                break;
        }

        int position = vTops.first;
        int bottom = vTops.second;
        // Vertical placement works within the item's span; top 300 and bottom 500 give a span of
        // 200.
        int heightSize = bottom - position;
        switch (verticalGravity) {
            // Bottom: height 100 with no bottomMargin gives 500-100 = 400.
            case Gravity.BOTTOM:
                if (layoutParams.height > 0) {
                    newLayoutParams.topMargin = bottom - layoutParams.height - layoutParams.bottomMargin;
                }
                break;
            // Centre: 300+(200-100)/2 = 350, shifted by topMargin minus bottomMargin.
            case Gravity.CENTER_VERTICAL:
                if (layoutParams.height > 0) {
                    newLayoutParams.topMargin = position + (heightSize - layoutParams.height) / 2 + layoutParams.topMargin - layoutParams.bottomMargin;
                }
                break;
            default:
                // Top, the usual case: the item's top plus topMargin.
                newLayoutParams.topMargin = layoutParams.topMargin + position;
                break;
        }
        return newLayoutParams;
    }

    @Override
    public void setupViews() {
        // The calls below use the four layers directly, so the container must contain all four
        // ids.
        pageBgLayout = getContainerView().findViewById(R.id.page_bg_layout);
        rvBgLayout = getContainerView().findViewById(R.id.rv_bg_layout);
        pageMaskLayout = getContainerView().findViewById(R.id.page_mask_layout);
        rvMaskLayout = getContainerView().findViewById(R.id.rv_mask_layout);
        rootView = getContainerView();
        contentLayout = getContainerView().findViewById(R.id.content_layout);

        pageBgLayout.setClickable(false);
        pageBgLayout.setFocusable(false);
        pageBgLayout.setEnabled(false);
        pageMaskLayout.setClickable(false);
        pageMaskLayout.setFocusable(false);
        pageMaskLayout.setEnabled(false);
        rvBgLayout.setClickable(false);
        rvBgLayout.setFocusable(false);
        rvBgLayout.setEnabled(false);
        rvMaskLayout.setClickable(false);
        rvMaskLayout.setFocusable(false);
        rvMaskLayout.setEnabled(false);

        // Replays values set before the layers existed; colors of 0 count as unset.
        if (pageBgColor != 0) {
            rootView.setBackgroundColor(pageBgColor);
        }
        if (contentBgColor != 0) {
            contentLayout.setBackgroundColor(contentBgColor);
        }
        // Each layer is emptied before its stored view is added back, so repeat calls do not add
        // it twice; for the list background layer this also removes top mask and per-item views.
        if (pageBgLayout != null && pageBgView != null) {
            pageBgLayout.removeAllViews();
            pageBgLayout.addView(pageBgView);
            pageBgLayout.setVisibility(View.VISIBLE);
        }
        if (pageMaskLayout != null && pageMaskView != null) {
            pageMaskLayout.removeAllViews();
            pageMaskLayout.addView(pageMaskView);
            pageMaskLayout.setVisibility(View.VISIBLE);
        }
        if (rvBgLayout != null && rvBgView != null) {
            rvBgLayout.removeAllViews();
            rvBgLayout.addView(rvBgView);
            rvBgLayout.setVisibility(View.VISIBLE);
        }
        if (rvMaskLayout != null && rvMaskView != null) {
            rvMaskLayout.removeAllViews();
            rvMaskLayout.addView(rvMaskView);
            rvMaskLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setContentInteractionEnabled(boolean interactionEnabled) {
        // Only an RVContentView content layout is affected; otherwise, including before
        // setupViews, nothing happens.
        if (contentLayout instanceof RVContentView) {
            ((RVContentView) contentLayout).setUserInteractionEnabled(interactionEnabled);
        }
    }

    public void setPageContainer(CommonPageContainer pageContainer) {
        // Needed before section background updates, and before the anchor and top mask methods if
        // their views are to follow the scroll.
        this.pageContainer = pageContainer;
    }

    public void setContentFixed(boolean fixed) {
        // Takes effect on the next content offset change; top mask views are not moved at once.
        this.contentFixed = fixed;
    }
}
