/*
 * Shows a "route switched" notice bar when a route calculation reports a changed, not-cancelled
 * result with code 4. The latest per-route difference tags come on "multi_route_bubble" and are
 * kept. On "msg_key_calculate_success", the kept tags are searched for the entry whose route id
 * matches the navigator's current path. That entry's tags are joined into one line and sent,
 * typed, to "notice_bar". Nothing is sent if the kept array is empty, there is no current path, or
 * no entry matches.
 */
package com.meituan.sankuai.navisdk_ui.map.route;

import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTag;
import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.guide.notice.NaviNoticeBarAgent;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

/**
 * Description: 多路线切换流程 引导文案
 */
public class NaviMultiRouteChangeNoticeAgent extends BaseNaviAgent {

    /**
     * Each "multi_route_bubble" message replaces the whole array, and it is read only when a
     * calculation succeeds, so a notice uses the tags that came last.
     */
    private BackupRouteDiffTagInfo[] backupRouteDiffTags;

    public NaviMultiRouteChangeNoticeAgent(AgentManager agentManager) {
        super(agentManager);

        getWhiteboard().register("msg_key_calculate_success", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                CalculateRouteSuccessBean calculateRouteSuccessBean = TypeUtil.castOrNull(msg, CalculateRouteSuccessBean.class);
                if (shouldShowNotice(calculateRouteSuccessBean)) {
                    BackupRouteDiffTagInfo backupRouteDiffTagInfo = findCurrentRouteDiffInfo();
                    showNoticeBar(backupRouteDiffTagInfo);
                }
                return null;
            }
        });

        getWhiteboard().register("multi_route_bubble", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object msg) {
                backupRouteDiffTags = TypeUtil.castOrNull(msg, BackupRouteDiffTagInfo[].class);
                return null;
            }
        });
    }

    private boolean shouldShowNotice(CalculateRouteSuccessBean calculateRouteSuccessBean) {
        if (calculateRouteSuccessBean == null) {
            return false;
        }
        // All three must hold: result code 4, route changed, and not cancelled; for example, code
        // 4 with isCancelled true shows nothing.
        return calculateRouteSuccessBean.resultCode == 4
                && calculateRouteSuccessBean.isChanged && !calculateRouteSuccessBean.isCancelled;
    }

    private void showNoticeBar(BackupRouteDiffTagInfo backupRouteDiffTagInfo) {
        if (backupRouteDiffTagInfo == null) {
            return;
        }
        NaviNoticeBarAgent.NoticeBarMessage message = buildNoticeMessage(backupRouteDiffTagInfo);
        getWhiteboard().dispatchTyped("notice_bar", message, NaviNoticeBarAgent.NoticeBarMessage.class);
    }

    private BackupRouteDiffTagInfo findCurrentRouteDiffInfo() {
        if (ListUtils.isArrayEmpty(backupRouteDiffTags)) {
            return null;
        }
        NaviPath currentPath = Navigator.getInstance().getCurrentPath();
        if (currentPath == null) {
            return null;
        }
        // The first entry with a matching route id wins, and null entries are skipped;
        // TextUtils.equals counts two null ids as equal.
        for (int i = 0; i < ListUtils.arrayLength(backupRouteDiffTags); i++) {
            BackupRouteDiffTagInfo backupRouteDiffTagInfo = ListUtils.getArrayElement(backupRouteDiffTags, i);
            if (backupRouteDiffTagInfo != null && TextUtils.equals(backupRouteDiffTagInfo.getRouteId(), currentPath.routeId)) {
                return backupRouteDiffTagInfo;
            }
        }
        return null;
    }

    @NonNull
    private NaviNoticeBarAgent.NoticeBarMessage buildNoticeMessage(@NonNull BackupRouteDiffTagInfo backupRouteDiffTagInfo) {
        NaviNoticeBarAgent.NoticeBarMessage noticeBarMessage = new NaviNoticeBarAgent.NoticeBarMessage();
        StringBuilder diffTagText = new StringBuilder();

        // The tags are a list of arrays, and every group is flattened, in order, into one text.
        for (int j = 0; j < ListUtils.listSize(backupRouteDiffTagInfo.getTags()); j++) {
            BackupRouteDiffTag[] backupRouteDiffTags = ListUtils.getListElement(backupRouteDiffTagInfo.getTags(), j);
            for (int i = 0; i < ListUtils.arrayLength(backupRouteDiffTags); i++) {
                BackupRouteDiffTag diffTag = ListUtils.getArrayElement(backupRouteDiffTags, i);
                if (diffTag == null) {
                    continue;
                }
                // Style-1 tags and tags with empty text are left out of the notice.
                if (diffTag.getStyle() != 1) {
                    if (!diffTag.getText().isEmpty()) {
                        // 非第一个标签时先追加分隔符, e.g. tags A, B give "A·B".
                        if (diffTagText.length() > 0) {
                            diffTagText.append("·");
                        }
                        // Type-3 tags get the traffic-light word in front of their text, so text
                        // "x2" gives "红绿灯x2".
                        if (diffTag.getType() == 3) {
                            diffTagText.append("红绿灯");
                        }
                        diffTagText.append(diffTag.getText());
                    }
                }
            }
        }

        // The bold title is fixed and only the content changes with the tags; the content is empty
        // if every tag was skipped.
        noticeBarMessage.message = Html.fromHtml("<b>已为您切换路线</b>");
        noticeBarMessage.content = diffTagText.toString();
        return noticeBarMessage;
    }


    @Override
    public void onNaviStart() {

    }
}
