/*
 * Turns a CommonPageContainer into a pull-down refresh list that uses a custom header. The
 * constructor sets the container mode, installs the header and a content offset listener. That
 * listener maps the pull distance to header states and header position. While the finger is down,
 * pulling past 80 dp marks the header PULLING. After release, a distance beyond the trigger marks
 * it READY, and settling exactly at the trigger while READY calls the refresh listener.
 * finishRefresh then releases the offset.
 */
package com.dianping.shield.component.utils;

import com.dianping.shield.component.widgets.container.CommonPageContainer;
import com.dianping.shield.node.itemcallbacks.ContentOffsetListener;

public class CustomPullToRefreshEngine {

    private CommonPageContainer pageContainer;
    private CommonPageContainer.OnRefreshListener refreshListener;
    private CustomPullToRefreshBaseView header;

    /**
     * 80 dp converted to pixels once, using the container's density.
     */
    private int triggerDistance;

    public CustomPullToRefreshEngine(CommonPageContainer pageContainer, CustomPullToRefreshBaseView header) {
        this.pageContainer = pageContainer;
        this.header = header;

        pageContainer.setCommonPageContainerType(CommonPageContainer.CommonPageContainerType.PULL_TO_X);
        pageContainer.setPullToRefreshMode(CommonPageContainer.PullToRefreshMode.PULL_DOWN);
        triggerDistance = com.dianping.agentsdk.framework.ViewUtils.dip2px(pageContainer.getContext(), 80.0F);
        pageContainer.setHeaderView(header);
        pageContainer.setContentOffsetListener(new ContentOffsetListener() {
            @Override
            public void onContentOffsetChanged(int position, int offset) {
                if (pageContainer.getPullToRefreshMode() != CommonPageContainer.PullToRefreshMode.PULL_DOWN) {
                    return;
                }
                // Negated so that pulling down gives a positive distance.
                offset = -offset;
                if (pageContainer.isTouching()) {
                    // While touching, the container's refresh offset follows the header state: it
                    // is set to triggerDistance when the pull is beyond the trigger and to 0
                    // otherwise.
                    if (offset > triggerDistance) {
                        pageContainer.setRefreshOffset(triggerDistance);
                        CustomPullToRefreshEngine.this.header.setState(CustomPullToRefreshBaseView.STATE_PULLING);
                    } else {
                        pageContainer.setRefreshOffset(0);
                        CustomPullToRefreshEngine.this.header.setState(CustomPullToRefreshBaseView.STATE_NORMAL);
                    }
                } else {
                    // After release, distances strictly between 0 and the trigger leave the state
                    // unchanged. For example, with a 240 px trigger, releasing at 300 gives READY,
                    // and settling back to 240 then fires onRefresh.
                    if (offset > triggerDistance) {
                        CustomPullToRefreshEngine.this.header.setState(CustomPullToRefreshBaseView.STATE_READY);
                    } else if (offset == triggerDistance) {
                        if (CustomPullToRefreshEngine.this.header.getState() == CustomPullToRefreshBaseView.STATE_READY && refreshListener != null) {
                            refreshListener.onRefresh(pageContainer.getRefreshableView());
                        }
                    } else if (offset == 0) {
                        CustomPullToRefreshEngine.this.header.setState(CustomPullToRefreshBaseView.STATE_NORMAL);
                    }
                }

                // Negative distances are not passed to the header, so scrolling the content up
                // leaves the header where it last was.
                if (offset >= 0) {
                    CustomPullToRefreshEngine.this.header.setY(offset);
                }
            }
        });
    }

    /**
     * Only a READY header moves to REFRESHING; the container's refresh offset is reset to 0 and it
     * is told the refresh has finished, each step skipped if its field is null.
     */
    public void finishRefresh() {
        if (header != null && header.getState() == CustomPullToRefreshBaseView.STATE_READY) {
            header.setState(CustomPullToRefreshBaseView.STATE_REFRESHING);
        }
        if (pageContainer != null) {
            pageContainer.setRefreshOffset(0);
            pageContainer.setRefreshFinished(true);
        }
    }

    public void setOnRefreshListener(CommonPageContainer.OnRefreshListener listener) {
        refreshListener = listener;
    }

}
