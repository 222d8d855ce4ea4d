/*
 * Keeps floating views on an IHoverLayout in step with the float-view display nodes it is given.
 * setFloatNodes stores the wanted set and posts one update to the hover layout's host view. When
 * the update runs, nodes already shown reuse their container and view holder, new nodes get a
 * fresh view holder in a container added to the hover layout, and nodes no longer wanted are
 * detached; each detached container leaves the layout once its content view leaves the window. Two
 * node sets swap roles after every update, and a container-to-child-info map keeps each
 * container's layout info for rebinding and for scroll offset updates. Anchored nodes resize when
 * the layout param callback reports, scrolling nodes move with the content offset, and
 * setHoverLayout and setLayoutParamCallback must both be called before updates run.
 */
package com.dianping.shield.node.adapter;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dianping.agentsdk.framework.AnchorViewLayoutParamInfo;
import com.dianping.shield.layoutcontrol.IHoverLayout;
import com.dianping.shield.layoutcontrol.ZLayoutChildInfo;
import com.dianping.shield.node.cellnode.InnerHoverInfo;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;
import com.dianping.shield.node.cellnode.ShieldFloatViewDisplayNode;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;
import com.dianping.shield.node.itemcallbacks.LayoutParamCalAndContentYCallback;
import com.dianping.shield.node.itemcallbacks.OnFloatStateChangeListener;
import com.dianping.shield.preload.ShieldPreloadInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class FloatViewManager implements ShieldPreloadInterface {
    private LayoutParamCalAndContentYCallback layoutParamCallback;
    private IHoverLayout hoverLayout;
    private Context context;
    /**
     * Every child info built here carries this hover type, and it is never changed.
     */
    private final InnerHoverInfo.HoverType hoverType = InnerHoverInfo.HoverType.HOVER_NORMAL;
    /**
     * Counter that gives each newly attached node its own index, starting at 0 and raised after
     * use; only scroll-layer children keep the index, and reset() puts it back to 0.
     */
    private int floatViewIndex = 0;
    /**
     * Gravity that anchored scrolling float views get on every content offset update, in place of
     * their own gravity.
     */
    private final static int DEFAULT_GRAVITY = 0x00800033;
    /**
     * Posted through postUpdate, which first removes any pending copy, so several setFloatNodes
     * calls before the next run lead to a single updateFloatViews with the latest node set.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateFloatViews();
        }
    };

    /**
     * Nodes wanted by the latest setFloatNodes call; it is swapped with currentNodes at the end of
     * each update, so between updates it holds the previous round's leftovers until the next
     * setFloatNodes clears it.
     */
    private HashSet<ShieldFloatViewDisplayNode> newNodes;
    /**
     * Nodes currently shown; during an update the kept nodes are removed from it, so the ones that
     * stay are the ones to detach.
     */
    private HashSet<ShieldFloatViewDisplayNode> currentNodes;
    /**
     * Maps each attached container to the child info it was added with; rebindFloatView searches
     * it to find a node's container, and the offset listener reads the saved index from it.
     */
    private HashMap<DisplayNodeContainer, ZLayoutChildInfo> containerInfoMap;

    public FloatViewManager(Context context) {
        this.context = context;
        newNodes = new HashSet<>(2);
        currentNodes = new HashSet<>(2);
        containerInfoMap = new HashMap<>(2);
    }

    /**
     * For a non-null old value the result is true as soon as gravity, any of the four margins,
     * width or height differ; no other field is compared.
     */
    private boolean isLayoutParamsChanged(FrameLayout.LayoutParams oldParams, FrameLayout.LayoutParams newParams) {
        //判断两个LayoutParam是否不同
        return (oldParams != null || oldParams != newParams) && (oldParams.gravity != newParams.gravity || oldParams.topMargin != newParams.topMargin || oldParams.leftMargin != newParams.leftMargin || oldParams.rightMargin != newParams.rightMargin || oldParams.bottomMargin != newParams.bottomMargin || oldParams.width != newParams.width || oldParams.height != newParams.height);
    }

    /**
     * Builds and binds a fresh view holder for a node not shown before, sizes its content to the
     * node's float width and height, and adds its container to the hover layout under a child info
     * with the given index; nothing is added when the node has no view provider or binding yields
     * no content view.
     */
    private void attachFloatView(ShieldFloatViewDisplayNode node, int index) {
        //初始化
        if (node.viewProvider == null) {
            return;
        }

        node.createViewHolder(context, null);
        node.bindViewHolder();

        if (node.viewHolder != null && node.viewHolder.contentView != null) {
            //设置布局参数
            node.viewHolder.contentView.setLayoutParams(new FrameLayout.LayoutParams(node.floatLayoutParams.width, node.floatLayoutParams.height));
            node.floatContainer.setLayoutParams(node.floatLayoutParams);
            ZLayoutChildInfo layoutChild = buildChildInfo(node, index);

            // The content goes into the container only when the hover layout accepts the child,
            // and any views left in the container are cleared first.
            if (hoverLayout.addChild(node.floatContainer, layoutChild)) {
                node.floatContainer.removeAllViews();
                node.floatContainer.setLayoutTransition(createLayoutTransition(node));
                node.floatContainer.setSubView(node.viewHolder.contentView);
                // 测量高度与实际高度不一致时重新 layout
                if (node.viewHolder.contentView.getMeasuredHeight() != node.viewHolder.contentView.getHeight()) {
                    hoverLayout.requestLayout();
                }
            }

            // The listener is created once per node, and rebindFloatView hands it on to the next
            // equal node, so the same listener object is later unregistered in
            // detachRemovedFloatViews.
            if (node.anchorIndex >= 0 && node.layoutParamCalFinishListener == null) {
                node.layoutParamCalFinishListener = new AnchorViewLayoutParamInfo.LayoutParamCalFinishListener() {
                    @Override
                    public void onLayoutParamCalFinish(final DisplayNodeContainer container, FrameLayout.LayoutParams layoutParams) {
                        // A missing result is treated as a 0 by 0 size, which counts as a change
                        // against any container that currently has a non-zero size.
                        if (layoutParams == null) {
                            layoutParams = new FrameLayout.LayoutParams(0, 0);
                        }

                        //container 可能为空，先判空
                        if (container != null && isLayoutParamsChanged((FrameLayout.LayoutParams) container.getLayoutParams(), layoutParams)) {
                            final FrameLayout.LayoutParams copy = layoutParams;
                            // The resize is posted to the container's queue; the content view and
                            // the container both take the reported size, so a 300 by 80 result
                            // sizes the content 300 by 80 as well.
                            container.post(new Runnable() {
                                @Override
                                public void run() {
                                    container.getNode().viewHolder.contentView.setLayoutParams(new FrameLayout.LayoutParams(copy.width, copy.height));
                                    container.setLayoutParams(copy);
                                }
                            });
                        }

                    }
                };
            }
            // Anchored nodes are registered with the layout param callback on every attach, so
            // setLayoutParamCallback must have been called before.
            if (node.anchorIndex >= 0) {
                addAnchorInfo(node);
            }

            // Recorded even when the hover layout refused the child, as long as a content view
            // exists.
            containerInfoMap.put(node.floatContainer, layoutChild);
        }
    }

    /**
     * Rebuilds the container's transition when the node now carries different appear or disappear
     * animator objects, compared by reference; a container without a transition is left as it is.
     */
    private void refreshLayoutTransition(@NonNull DisplayNodeContainer container, @NonNull ShieldFloatViewDisplayNode newNode) {
        if (container.getLayoutTransition() == null) {
            return;
        }

        Animator originAppearAnimator = container.getLayoutTransition().getAnimator(LayoutTransition.APPEARING);
        Animator originDisappearAnimator = container.getLayoutTransition().getAnimator(LayoutTransition.DISAPPEARING);
        if ((originAppearAnimator != newNode.appearAnimator) || (originDisappearAnimator != newNode.disappearAnimator)) {
            if (newNode.floatContainer instanceof ViewGroup && newNode.floatContainer != null) {
                newNode.floatContainer.setLayoutTransition(createLayoutTransition(newNode));
            }
        }
    }

    /**
     * Used on rebind for nodes that are not anchored: when the container's frame params differ
     * from the node's float params, the content view takes the node's width and height and the
     * container takes the node's params.
     */
    private void updateLayoutParams(@NonNull DisplayNodeContainer container, @NonNull ShieldFloatViewDisplayNode newNode) {
        if (container.getLayoutParams() instanceof FrameLayout.LayoutParams && isLayoutParamsChanged((FrameLayout.LayoutParams) container.getLayoutParams(), newNode.floatLayoutParams)) {
            if (newNode.viewHolder != null) {
                newNode.viewHolder.contentView.setLayoutParams(new FrameLayout.LayoutParams(newNode.floatLayoutParams.width, newNode.floatLayoutParams.height));
                newNode.floatContainer.setLayoutParams(newNode.floatLayoutParams);
            }
        }
    }

    /**
     * Returns null when the node has no animators, so setting the result removes any earlier
     * transition from the container; the three change types are always disabled, and an appear or
     * disappear type without an animator is disabled too.
     */
    private LayoutTransition createLayoutTransition(@NonNull ShieldFloatViewDisplayNode node) {
        if (node.appearAnimator == null && node.disappearAnimator == null) {
            return null;
        }

        LayoutTransition layoutTransition = new LayoutTransition();
        //其他的动画均disable
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        //出现覆盖动画
        if (node.appearAnimator != null) {
            configureTransitionType(LayoutTransition.APPEARING, node.appearAnimator, layoutTransition);
        } else {
            layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
        }
        //消失覆盖动画
        if (node.disappearAnimator != null) {
            configureTransitionType(LayoutTransition.DISAPPEARING, node.disappearAnimator, layoutTransition);
        } else {
            layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        }

        return layoutTransition;
    }

    /**
     * Non-scrolling nodes all share index 0 on the normal float layer; nodes with a row parent or
     * followScroll go to the scroll layer with their own index, so the third node attached since
     * the last reset gets index 2.
     */
    private ZLayoutChildInfo buildChildInfo(@NonNull ShieldFloatViewDisplayNode node, int index) {
        ZLayoutChildInfo layoutChild = new ZLayoutChildInfo();
        layoutChild.gravity = node.gravity;
        layoutChild.hoverType = hoverType;
        layoutChild.index = 0;
        layoutChild.hoverLayer = ZLayoutChildInfo.HoverLayer.NORMAL_FLOATVIEW_LAYER;
        layoutChild.node = node;
        if (node.rowParent != null || node.followScroll) {
            layoutChild.index = index;
            layoutChild.hoverLayer = ZLayoutChildInfo.HoverLayer.SCROLL_FLOATVIEW_LAYER;
        }
        return layoutChild;
    }

    /**
     * Needs hoverLayout to be set, because the runnable is posted to its host view.
     */
    private void postUpdate() {
        hoverLayout.getHostView().removeCallbacks(updateRunnable);
        hoverLayout.getHostView().post(updateRunnable);
    }

    /**
     * Runs on the nodes left in currentNodes after updateFloatViews removed the kept ones; the
     * content view is taken out of its container, and the listener added just before removes the
     * container from the hover layout once the content view leaves the window. Each stale node's
     * state listener gets false, whether or not it had a view holder.
     */
    private void detachRemovedFloatViews() {
        //移除不再使用的floatview
        for (ShieldFloatViewDisplayNode node : currentNodes) {
            if (node.viewHolder != null) {
                if (node.floatContainer instanceof ViewGroup) {
                    View view = node.viewHolder.contentView;
                    // Added before removeView so that the detach event caused by this removal
                    // reaches it.
                    view.addOnAttachStateChangeListener(new InternalOnAttachStateChangeListener(node.floatContainer));
                    node.floatContainer.removeView(view);
                    containerInfoMap.remove(node.floatContainer);
                }

                if (node.anchorIndex >= 0 && node.layoutParamCalFinishListener != null) {
                    //移除监听
                    layoutParamCallback.removeLayoutParamCalFinishListener(node.layoutParamCalFinishListener);
                }
            }
            if (node.floatStateChangeListener != null) {
                node.floatStateChangeListener.onFloatStateChanged(false);
            }
        }
    }

    /**
     * 取消待执行的更新
     */
    public void cancelPendingUpdate() {
        // Does nothing while no hover layout is set.
        if (hoverLayout != null) {
            hoverLayout.getHostView().removeCallbacks(updateRunnable);
        }
    }

    /**
     * 传入新的nodes
     */
    public void setFloatNodes(@NonNull HashSet<ShieldFloatViewDisplayNode> nodesIn) {
        // newNodes is cleared first because after a swap it still holds the previous round's
        // leftovers.
        newNodes.clear();
        // No update is posted when both the input and the shown set are empty; an empty input
        // while nodes are shown posts an update that detaches them all.
        if (nodesIn.size() > 0 || currentNodes.size() > 0) {

            if (nodesIn.size() > 0) {
                newNodes.addAll(nodesIn);
            }
            postUpdate();
        }
    }

    public void setHoverLayout(IHoverLayout hoverLayout) {
        this.hoverLayout = hoverLayout;
    }

    /**
     * Copies the animator's duration, interpolator and start delay into the transition for that
     * type, so the transition's per-type settings match the animator.
     */
    private void configureTransitionType(int type, @NonNull Animator animation, @NonNull LayoutTransition layoutTransition) {
        layoutTransition.enableTransitionType(type);
        layoutTransition.setDuration(type, animation.getDuration());
        layoutTransition.setInterpolator(type, animation.getInterpolator());
        layoutTransition.setStartDelay(type, animation.getStartDelay());
        layoutTransition.setAnimator(type, animation);
    }

    private void addAnchorInfo(@NonNull ShieldFloatViewDisplayNode node) {
        // The info carries the container, the node's float params, its anchor index and its finish
        // listener, through which new params come back later.
        AnchorViewLayoutParamInfo anchorViewInfo = new AnchorViewLayoutParamInfo(node.floatContainer, node.floatLayoutParams, node.anchorIndex, node.layoutParamCalFinishListener);
        layoutParamCallback.addAnchorViewLayoutParamInfo(anchorViewInfo);
    }

    private void swapNodeSets() {
        // Only the references are exchanged; neither set is copied.
        HashSet<ShieldFloatViewDisplayNode> temp = currentNodes;
        currentNodes = newNodes;
        newNodes = temp;
    }

    /**
     * Moves the existing container, view holder and anchor listener from the shown node that
     * equals nodeIn onto nodeIn, then binds nodeIn's data into that view holder; the old node
     * loses its container reference, the scan stops at the first match, and with no match nothing
     * changes.
     */
    private void rebindFloatView(@NonNull ShieldFloatViewDisplayNode nodeIn) {
        for (Map.Entry<DisplayNodeContainer, ZLayoutChildInfo> containerZLayoutEntry : containerInfoMap.entrySet()) {
            DisplayNodeContainer container = containerZLayoutEntry.getKey();
            ShieldDisplayNode oldNode = container.getNode();
            if (oldNode.equals(nodeIn)) {
                ShieldFloatViewDisplayNode oldFloatViewDisplayNode = (ShieldFloatViewDisplayNode) oldNode;
                oldFloatViewDisplayNode.floatContainer = null;
                container.setNode(nodeIn);
                nodeIn.floatContainer = container;
                nodeIn.viewHolder = container.getViewHolder();
                nodeIn.layoutParamCalFinishListener = ((ShieldFloatViewDisplayNode) oldNode).layoutParamCalFinishListener;
                nodeIn.bindViewHolder();

                refreshLayoutTransition(container, nodeIn);
                // Anchored nodes get their size back through the anchor callback; the others are
                // compared with their container directly.
                if (nodeIn.anchorIndex >= 0) {
                    addAnchorInfo(nodeIn);
                } else {
                    updateLayoutParams(container, nodeIn);
                }

                break;
            }
        }
    }

    /**
     * The order matters: the loop removes kept nodes from currentNodes, so the detach step sees
     * only nodes no longer wanted, and the swap then makes the new set current. Kept nodes are
     * matched by equals and hashCode, not by reference.
     */
    private void updateFloatViews() {
        //遍历循环包含正在使用和将要使用的nodes
        for (ShieldFloatViewDisplayNode node : newNodes) {
            if (node == null) {
                continue;
            }

            //已存在的node复用原有container
            if (currentNodes.remove(node)) {
                rebindFloatView(node);
            } else {
                //attach hoverView
                if (node.floatStateChangeListener != null) {
                    // New nodes hear true before attaching, so the listener is told even when
                    // attachFloatView then returns early.
                    node.floatStateChangeListener.onFloatStateChanged(true);
                }

                attachFloatView(node, floatViewIndex++);
            }
        }

        detachRemovedFloatViews();
        swapNodeSets();
    }

    public void setLayoutParamCallback(LayoutParamCalAndContentYCallback layoutParamCallback) {
        this.layoutParamCallback = layoutParamCallback;
        // For each shown node with a row parent or followScroll, a child info is rebuilt with the
        // index saved in containerInfoMap and an offsetY of minus the content offset, so an offset
        // of 120 gives -120.
        this.layoutParamCallback.setContentOffsetListener(new ContentOffsetListener() {
            @Override
            public void onContentOffsetChanged(int contentOffsetX, int contentOffsetY) {
                //跟随外层scrollview滚动
                for (ShieldFloatViewDisplayNode node : currentNodes) {
                    if (node == null) continue;
                    if (node.rowParent != null || node.followScroll) {
                        DisplayNodeContainer container = node.floatContainer;
                        if (container != null) {
                            ZLayoutChildInfo oldInfo = containerInfoMap.get(container);
                            ZLayoutChildInfo newInfo = buildChildInfo(node, oldInfo.index);
                            newInfo.offsetY = -contentOffsetY;
                            if (node.anchorIndex >= 0) {
                                newInfo.gravity = DEFAULT_GRAVITY;
                            }
                            hoverLayout.updateChild(container, newInfo);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPreload() {

    }

    @Override
    public void reset() {
        // Clears both node sets and the container map without detaching any view, cancels a
        // pending update before dropping the callback and the hover layout, and restarts the index
        // at 0; both must be set again before the next setFloatNodes.
        newNodes.clear();
        currentNodes.clear();
        containerInfoMap.clear();

        layoutParamCallback = null;
        if (hoverLayout != null && hoverLayout.getHostView() != null) {
            hoverLayout.getHostView().removeCallbacks(updateRunnable);
        }
        hoverLayout = null;
        floatViewIndex = 0;
    }

    /**
     * One-shot listener on a removed content view: when the view leaves the window, it walks up
     * from the float container to the ancestor that the hover layout holds directly and posts that
     * ancestor's removal.
     */
    class InternalOnAttachStateChangeListener implements View.OnAttachStateChangeListener {

        private ViewGroup container;

        public InternalOnAttachStateChangeListener(ViewGroup container) {
            this.container = container;
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            //向上找到hoverLayout直接包含的container并将其移除
            v.removeOnAttachStateChangeListener(this);
            ViewGroup parentContainer = container;
            while (!hoverLayout.isHoverChild(parentContainer)) {
                parentContainer = (ViewGroup) parentContainer.getParent();
            }
            final ViewGroup finalParentContainer = parentContainer;
            hoverLayout.getHostView().post(new Runnable() {
                @Override
                public void run() {
                    // reset may clear hoverLayout before the posted removal runs, in which case
                    // nothing is removed.
                    if (hoverLayout == null) return;
                    hoverLayout.removeView(finalParentContainer);
                }
            });
        }
    }
}
