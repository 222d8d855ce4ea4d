/*
 * Turns scroll, bounce and pull-to-refresh callbacks from a custom scroll view into script actions
 * on a ScrollViewModel. Pixel positions are converted to dp with the global context before being
 * stored on the model and sent as {x, y} in "onScroll" or "onScrollEnd" actions. A bounce flag
 * makes ordinary scroll-end callbacks ignored while a bounce offset is non-zero, and a bounce
 * ending reports its own scroll end at (0, 0).
 */
package com.dianping.picasso.view.scroller;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoAction;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.ScrollViewModel;
import com.dianping.picassocontroller.widget.PCSSwipeLayout;

public class PicassoScrollViewScrollListener implements CustomizedScrollView.OnScrollChangeListener, CustomizedScrollView.OnScrollEndListener, PCSSwipeLayout.OnRefreshListener {

    private ScrollViewModel picassoModel = null;
    private boolean isBouncing;

    public PicassoScrollViewScrollListener(ScrollViewModel picassoModel) {
        this.picassoModel = picassoModel;
    }

    @Override
    public void onScrollEnd(CustomizedScrollView view, int x, int y) {
        // Set by onBounce; a bounce finishes through onBounceEnd instead of here.
        if (isBouncing) {
            return;
        }
        onScrollEndEvent(PicassoUtils.px2dp(PicassoEnvironment.globalContext, x), PicassoUtils.px2dp(PicassoEnvironment.globalContext, y));
    }

    @Override
    public void onBounceRelease() {

    }

    @Override
    public void onBounce(int offsetX, int offsetY, boolean isInitiative) {
        // Any non-zero offset marks a bounce in progress; an offset back to (0, 0) clears it, for
        // example (0, 40) sets it and (0, 0) resets it.
        isBouncing = (offsetX != 0 || offsetY != 0) ? true : false;
        // Only the vertical bounce offset is reported, and x is sent as 0.
        onScrollEvent(0, PicassoUtils.px2dp(PicassoEnvironment.globalContext, offsetY));
    }

    @Override
    public void onBounceEnd() {
        onScrollEndEvent(0, 0);
    }

    @Override
    public void onRefresh(float pullDistance) {
        if (PicassoAction.hasAction(picassoModel, "onPullDown")) {
            PicassoAction.callAction(picassoModel, "onPullDown", null);
        }
        // The pull distance is negated, so a 120 px pull is reported as the dp value of -120 px.
        onScrollEndEvent(0, PicassoUtils.px2dp(PicassoEnvironment.globalContext, -pullDistance));
    }

    @Override
    public void onScrollChange(CustomizedScrollView view, int x, int y, int oldX, int oldY) {
        onScrollEvent(PicassoUtils.px2dp(PicassoEnvironment.globalContext, x), PicassoUtils.px2dp(PicassoEnvironment.globalContext, y));
    }

    private void onScrollEndEvent(float x, float y) {
        // Offsets are only overwritten when already non-null, so a model that never had an offset
        // keeps null; the scroll callback below follows the same rule.
        if (picassoModel.contentOffsetX != null) {
            picassoModel.contentOffsetX = x;
        }
        if (picassoModel.contentOffsetY != null) {
            picassoModel.contentOffsetY = y;
        }
        if (PicassoAction.hasAction(picassoModel, "onScrollEnd")) {
            PicassoAction.callAction(picassoModel, "onScrollEnd", new JSONBuilder().put("x", x).put("y", y).toJSONObject());
        }
    }

    private void onScrollEvent(float x, float y) {
        if (picassoModel.contentOffsetX != null) {
            picassoModel.contentOffsetX = x;
        }
        if (picassoModel.contentOffsetY != null) {
            picassoModel.contentOffsetY = y;
        }
        if (PicassoAction.hasAction(picassoModel, "onScroll")) {
            PicassoAction.callAction(picassoModel, "onScroll", new JSONBuilder().put("x", x).put("y", y).toJSONObject());
        }
    }
}
