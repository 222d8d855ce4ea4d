/*
 * Turns scroll, drag, bounce and refresh callbacks from a bounce view's inner RecyclerView into
 * Picasso model actions, and also calls the bounce view directly when it implements the scroll or
 * bounce interfaces. The constructor captures the RecyclerView. setConfiguration stores the
 * configuration and then installs a refresh listener plus either a nested-scroll listener or a
 * plain scroll listener. It installs nothing when the inner view is not a RecyclerView or any
 * needed argument is null. Bounce state, last scroll state and drag direction are shared between
 * the listeners, so that scroll-end and direction-change actions fire only on real transitions.
 */
package com.dianping.picasso.view;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.nest.PCSNestedRecyclerView;
import com.dianping.picassocontroller.widget.BaseBounceView;
import com.dianping.picassocontroller.widget.PCSSwipeLayout;

public class PicassoScrollProcessor {

    private PicassoScrollConfiguration configuration;

    private BaseBounceView bounceView;

    private RecyclerView recyclerView;

    private RecyclerView.OnScrollListener picassoScrollListener;

    private PCSSwipeLayout.OnRefreshListener picassoRefreshListener;

    private PicassoModel mPicassoModel;

    /**
     * Set while the bounce offset is non-zero; it stops the plain listener from reporting scroll
     * end on idle, because onBounceEnd reports it instead.
     */
    private boolean isBouncing;

    /**
     * Content scroll offset in pixels, captured while a positive bounce runs. It is added to the
     * reported offset and sent as the final position on bounce end, then reset to zero.
     */
    private int bounceOffsetX;

    private int bounceOffsetY;

    /**
     * Last reported drag direction: "up", "down" or empty. It is cleared whenever the scroll state
     * leaves dragging, so each new drag reports its first direction again.
     */
    private String direction = "";

    /**
     * dy from the previous onScrolled call during a drag; a direction counts only when two deltas
     * in a row share a sign.
     */
    private int preDy = 0;

    // -1 until the first scroll state change is observed
    private int lastState = -1;

    /**
     * recyclerView stays null when the inner view is of another type, and setConfiguration then
     * installs no listeners.
     */
    public PicassoScrollProcessor(BaseBounceView bounceView, PicassoModel model) {
        this.bounceView = bounceView;
        if (this.bounceView.getInnerView() instanceof RecyclerView) {
            recyclerView = (RecyclerView) this.bounceView.getInnerView();
        }
        this.mPicassoModel = model;
    }

    /**
     * The configuration is stored even when the early return follows. Calling this again rebuilds
     * the refresh listener and replaces the plain scroll listener.
     */
    public void setConfiguration(PicassoScrollConfiguration configuration) {
        this.configuration = configuration;
        if (recyclerView == null || bounceView == null || mPicassoModel == null || configuration == null) {
            return;
        }
        configRefreshListener();
        if (configuration.supportNestScroll) {
            configNestScrollListener();
        } else {
            configScrollListener();
        }
    }

    /**
     * In nested mode nothing is installed unless the recycler is a PCSNestedRecyclerView.
     */
    private void configNestScrollListener() {
        if (!(recyclerView instanceof PCSNestedRecyclerView)) {
            return;
        }

        ((PCSNestedRecyclerView) recyclerView).setPicassoNestedScrollListener(new PCSNestedRecyclerView.PicassoNestedScrollListener() {
            @Override
            public void onNestedScroll(int state) {
                // Offsets are read from the recycler rather than passed in, then converted from px
                // to dp.
                float dpfX = PicassoUtils.px2dp(recyclerView.getContext(), recyclerView.computeHorizontalScrollOffset());
                float dpfY = PicassoUtils.px2dp(recyclerView.getContext(), recyclerView.computeVerticalScrollOffset());
                // A state of 0 is passed as the end flag.
                PicassoScrollActionHelper.callOnScrollAction(mPicassoModel, dpfX, dpfY, state == 0);
                if (bounceView instanceof PicassoScrollInterface) {
                    PicassoScrollInterface picassoScrollInterface = (PicassoScrollInterface) bounceView;
                    picassoScrollInterface.onScrollEvent(dpfX, dpfY);
                }
            }

            @Override
            public void onStartScroll() {
                PicassoScrollActionHelper.callOnStartDragAction(mPicassoModel);
            }

            @Override
            public void onNestScrollEndDrag(float velocityX, float velocityY) {
                PicassoScrollActionHelper.callOnEndDraggingAction(bounceView, mPicassoModel, velocityX, velocityY);
            }

            @Override
            public void onNestScrollEnd() {
                PicassoScrollActionHelper.callOnScrollEndAction(bounceView, mPicassoModel);
            }

            @Override
            public void onNestedScrollCaptureOffset(int state, float captureOffset) {
                // The captured offset is reported as vertical only, with zero horizontal, and
                // passed through without px-to-dp conversion.
                PicassoScrollActionHelper.callOnScrollAction(mPicassoModel, 0, captureOffset, state == 0);
                if (bounceView instanceof PicassoScrollInterface) {
                    PicassoScrollInterface picassoScrollInterface = (PicassoScrollInterface) bounceView;
                    picassoScrollInterface.onScrollEvent(0, captureOffset);
                }
            }
        });
    }

    private void configRefreshListener() {
        picassoRefreshListener = new PCSSwipeLayout.OnRefreshListener() {
            @Override
            public void onRefresh(float height) {
                PicassoScrollActionHelper.callOnPullDownAction(mPicassoModel);
                // After the pull-down action, scroll end is reported at a vertical position of
                // minus the refresh height, converted to dp.
                PicassoScrollActionHelper.callOnScrollEndAction(bounceView, mPicassoModel, 0f, PicassoUtils.px2dp(PicassoEnvironment.globalContext, -height));
                if (bounceView instanceof PicassoScrollInterface) {
                    PicassoScrollInterface picassoScrollInterface = (PicassoScrollInterface) bounceView;
                    picassoScrollInterface.onRefresh();
                }
            }

            @Override
            public void onBounceEnd() {
                // Reports the content offsets captured during the bounce as the final position,
                // then clears the bounce state before notifying the view.
                PicassoScrollActionHelper.callOnScrollEndAction(bounceView, mPicassoModel, PicassoUtils.px2dp(PicassoEnvironment.globalContext, bounceOffsetX), PicassoUtils.px2dp(PicassoEnvironment.globalContext, bounceOffsetY));
                isBouncing = false;
                bounceOffsetX = 0;
                bounceOffsetY = 0;
                if (bounceView instanceof PicassoBounceInterface) {
                    PicassoBounceInterface picassoBounceInterface = (PicassoBounceInterface) bounceView;
                    picassoBounceInterface.onBounceEnd();
                }
            }

            @Override
            public void onBounceRelease() {
                if (bounceView instanceof PicassoBounceInterface) {
                    PicassoBounceInterface picassoBounceInterface = (PicassoBounceInterface) bounceView;
                    picassoBounceInterface.onBounceRelease();
                }
            }

            @Override
            public void onBounce(int offsetX, int offsetY, boolean isEnd) {
                isBouncing = offsetX != 0 || offsetY != 0;
                // The current content offset is captured and added when the bounce offset is
                // positive, or zero while a captured offset is still pending. For example, offsetY
                // 30 over a vertical scroll offset of 500 reports 530 px, converted to dp. A
                // negative offset is reported raw, and the captured value resets to 0.
                if (offsetX > 0 || (offsetX == 0 && bounceOffsetX > 0)) {
                    bounceOffsetX = recyclerView.computeHorizontalScrollOffset();
                    offsetX += bounceOffsetX;
                } else {
                    bounceOffsetX = 0;
                }
                if (offsetY > 0 || (offsetY == 0 && bounceOffsetY > 0)) {
                    bounceOffsetY = recyclerView.computeVerticalScrollOffset();
                    offsetY += bounceOffsetY;
                } else {
                    bounceOffsetY = 0;
                }
                float pixelsX = PicassoUtils.px2dp(PicassoEnvironment.globalContext, offsetX);
                float pixelsY = PicassoUtils.px2dp(PicassoEnvironment.globalContext, offsetY);
                PicassoScrollActionHelper.callOnScrollAction(mPicassoModel, pixelsX, pixelsY, isEnd);
                if (bounceView instanceof PicassoScrollInterface) {
                    PicassoScrollInterface picassoScrollInterface = (PicassoScrollInterface) bounceView;
                    picassoScrollInterface.onScrollEvent(pixelsX, pixelsY);
                    // Pull-down progress is sent only with no horizontal offset and a vertical
                    // offset of zero or less, as a positive distance: offsetY -40 yields 40.
                    if (offsetX == 0 && offsetY <= 0) {
                        picassoScrollInterface.onPullingDown(-offsetY);
                    }
                }
            }
        };

        // The listener is always built and exposed by its getter, but it is attached to the bounce
        // view only when the configuration asks for it.
        if (configuration.needRefreshListener) {
            bounceView.setOnRefreshListener(picassoRefreshListener);
        }
    }

    private void configScrollListener() {
        // Removing the earlier listener first stops repeated setConfiguration calls from stacking
        // listeners. On the first call the field is still null.
        recyclerView.removeOnScrollListener(picassoScrollListener);
        picassoScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // End-drag fires once, when the state leaves dragging, with velocities taken from
                // the nested recycler. A plain RecyclerView gets no end-drag action.
                if (lastState == RecyclerView.SCROLL_STATE_DRAGGING && newState != RecyclerView.SCROLL_STATE_DRAGGING
                    && recyclerView instanceof PCSNestedRecyclerView) {
                    PicassoScrollActionHelper.callOnEndDraggingAction(bounceView, mPicassoModel,
                        ((PCSNestedRecyclerView) recyclerView).getVelocityX(), ((PCSNestedRecyclerView) recyclerView).getVelocityY());
                }
                // Scroll end fires on the move into idle, except during a bounce, where
                // onBounceEnd reports it.
                if (lastState != RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE && !isBouncing) {
                    PicassoScrollActionHelper.callOnScrollEndAction(bounceView, mPicassoModel);
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    PicassoScrollActionHelper.callOnStartDragAction(mPicassoModel);
                }
                // Runs last, so the checks above compare against the previous state.
                initState(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                PicassoScrollActionHelper.callOnScrollAction(bounceView, mPicassoModel);
                if (bounceView instanceof PicassoScrollInterface) {
                    PicassoScrollInterface picassoScrollInterface = (PicassoScrollInterface) bounceView;
                    picassoScrollInterface.onScrollEvent(PicassoUtils.px2dp(recyclerView.getContext(), recyclerView.computeHorizontalScrollOffset())
                            , PicassoUtils.px2dp(recyclerView.getContext(), recyclerView.computeVerticalScrollOffset()));
                }
                // Direction tracking runs only when the configuration enables it.
                if (configuration.needDirectionChangeAction) {
                    onDirectionChangeEvent(dx, dy);
                }
            }
        };

        recyclerView.addOnScrollListener(picassoScrollListener);
    }

    /**
     * Leaving dragging also clears the direction, so the next drag can report even the same
     * direction again.
     */
    private void initState(int newState) {
        lastState = newState;
        if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
            this.direction = "";
        }
    }

    /**
     * Acts only while dragging. Two positive deltas in a row give "up" and two negative give
     * "down"; mixed signs or zero leave the direction unchanged. For example, dy 5 then 8 reports
     * "up" once. Then -3 reports nothing but stores -3, and a following -4 reports "down".
     */
    private void onDirectionChangeEvent(int dx, int dy) {
        if (lastState != RecyclerView.SCROLL_STATE_DRAGGING) {
            return;
        }
        String newDirection = "";
        if (dy > 0 && preDy > 0) {
            newDirection = "up";
        } else if (dy < 0 && preDy < 0) {
            newDirection = "down";
        }
        preDy = dy;
        if (!TextUtils.isEmpty(newDirection) && !newDirection.equals(this.direction)) {
            PicassoScrollActionHelper.callOnDirectionChangeAction(mPicassoModel, newDirection);
        }
        if (!TextUtils.isEmpty(newDirection)) {
            this.direction = newDirection;
        }
    }

    /**
     * Null until setConfiguration gets past its early return.
     */
    public PCSSwipeLayout.OnRefreshListener getPicassoRefreshListener() {
        return picassoRefreshListener;
    }

    /**
     * Stays null in nested mode or before setConfiguration installs the plain listener.
     */
    public RecyclerView.OnScrollListener getPicassoScrollListener() {
        return picassoScrollListener;
    }
}
