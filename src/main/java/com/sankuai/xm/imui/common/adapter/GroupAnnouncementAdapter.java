/*
 * Banner adapter that shows the unread announcement of the current group session. onCreateView
 * inflates the banner hidden, captures the session and GroupService, registers for announcement
 * changes on the session's channel, and loads once. Later loads come from
 * onGroupAnnouncementChanged when the changed chat id matches. Clicking the banner hands the last
 * loaded announcement back to GroupService. The close button clears it and hides the banner, and
 * onDestroy unregisters the listener.
 */
package com.sankuai.xm.imui.common.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.group.GroupService;
import com.sankuai.xm.im.UICallback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.controller.group.OnGroupAnnouncementChangeListener;
import com.sankuai.xm.imui.controller.group.bean.GroupAnnouncement;

/**
 * 群聊公告
 */
public class GroupAnnouncementAdapter implements IBannerAdapter, OnGroupAnnouncementChangeListener {

    private TextView contentView;
    private SessionId sessionId;
    private View bannerView;
    private GroupService groupService;
    private GroupAnnouncement announcement;

    /**
     * Loads only for category 2. Any other session, a missing session or no GroupService leaves
     * the banner as it is.
     */
    private void loadAnnouncement() {
        if (sessionId == null || sessionId.getCategory() != 2
                || groupService == null) {
            return;
        }
        groupService.getAnnouncement(sessionId,false, new UICallback<GroupAnnouncement>() {
            @Override
            public void notifySuccess(GroupAnnouncement t) {
                GroupAnnouncementAdapter.this.announcement = t;
                // Shown only for a non-null, unread announcement with non-empty content. Anything
                // else, including a read announcement, hides the banner.
                if (t != null && !t.isRead() && !TextUtils.isEmpty(t.getContent())) {
                    contentView.setText(t.getContent());
                    bannerView.setVisibility(View.VISIBLE);
                } else {
                    bannerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void notifyFailure(int code, String info) {
                // Clearing the cached announcement means a banner click after a failure passes
                // null to setAnnouncement.
                GroupAnnouncementAdapter.this.announcement = null;
                bannerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onGroupAnnouncementChanged(long uid) {
        // Events for other chats are ignored. The id compared here is the chat id, while
        // registration used the channel.
        if (sessionId == null || uid != sessionId.getChatId()) {
            return;
        }
        loadAnnouncement();
    }

    protected void setAnnouncement(View bannerView, GroupAnnouncement announcement) {
        if (groupService != null) {
            groupService.updateAnnouncement(sessionId, announcement);
        }
    }

    protected void closeBanner() {
        if (groupService != null) {
            // Clears the announcement for the session that is current at click time, not the
            // captured sessionId.
            groupService.updateAnnouncement(SessionCenter.getInstance().getCurrentSessionId(),null);
        }
        bannerView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent) {
        bannerView = layoutInflater.inflate(R.layout.xm_sdk_widget_group_announcement, parent, false);
        contentView = bannerView.findViewById(R.id.text);
        bannerView.setVisibility(View.GONE);

        ImageView close = bannerView.findViewById(R.id.close);

        // sessionId and groupService are set here, so loadAnnouncement and change events do
        // nothing before onCreateView runs.
        this.sessionId = SessionCenter.getInstance().getCurrentSessionId();
        groupService = ServiceManager.getService(GroupService.class);
        if (this.sessionId != null && groupService != null) {
            groupService.addAnnouncementChangeListener(this.sessionId.getChannel(), this);
        }
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAnnouncement(bannerView, getAnnouncement());
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBanner();
            }
        });
        loadAnnouncement();
        return bannerView;
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public void onDestroy() {
        if (this.sessionId != null && groupService != null) {
            groupService.removeAnnouncementChangeListener(this.sessionId.getChannel(), this);
        }
    }

    protected GroupAnnouncement getAnnouncement() {
        return this.announcement;
    }
}
