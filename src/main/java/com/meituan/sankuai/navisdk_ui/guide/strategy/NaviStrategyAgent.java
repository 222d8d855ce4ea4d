/*
 * Builds a notice naming the active route planning strategy and dispatches it to the "notice_bar"
 * whiteboard key. This happens either on request through the "show_strategy_notice" message or on
 * arrival. Both paths build the text with buildStrategyNotice from the navigator's current path
 * strategy, and only the arrival path skips strategy 0.
 */
package com.meituan.sankuai.navisdk_ui.guide.strategy;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk_ui.guide.notice.NaviNoticeBarAgent;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.strategy.model.StrategyInfo;

import java.util.List;

/**
 * 导航策略提示
 */
public class NaviStrategyAgent extends BaseNaviAgent {

    public NaviStrategyAgent(AgentManager agentManager) {
        super(agentManager);

        // Unlike the arrival path, this handler sends a notice for any strategy, including 0.
        getWhiteboard().register("show_strategy_notice", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object data) {
                NaviNoticeBarAgent.NoticeBarMessage noticeBarMessage = new NaviNoticeBarAgent.NoticeBarMessage();
                noticeBarMessage.message = buildStrategyNotice(Navigator.getInstance().getPathStrategy());
                getWhiteboard().dispatch("notice_bar", noticeBarMessage);
                return null;
            }
        });

    }

    /**
     * Looks up the name by numId in a JSON list from the navigation settings, falling back to a
     * built-in list when none is stored. The first match wins.
     */
    private Spanned buildStrategyNotice(int pathStrategy) {
        String removeParamJson = SettingStorage.getStringFromNaviStorage("navi_path_plan_strategy_list",
                "[{\"id\": \"RECOMMEND\",\"name\": \"综合推荐\",\"numId\": \"0\"},{\"id\":\"AVOID_CONGESTION\",\"name\": \"躲避拥堵\",\"numId\": \"4\"},{\"id\":\"AVOID_HIGHWAY\",\"name\": \"不走高速\",\"numId\": \"8\"},{\"id\": \"PREFER_HIGHWAY\",\"name\": \"高速优先\",\"numId\": \"32\"}]");
        List<StrategyInfo> strategyInfoList = GsonUtil.fromJsonType(removeParamJson, new TypeToken<List<StrategyInfo>>() {
        });
        String strategyName = "";
        for (int i = 0; i < ListUtils.listSize(strategyInfoList); i++) {
            StrategyInfo strategyInfo = ListUtils.getListElement(strategyInfoList, i);
            if (strategyInfo != null && strategyInfo.getNumId() == pathStrategy) {
                strategyName = strategyInfo.getName();
                break;
            }
        }

        // No match, or an empty name, is reported as a monitor event with a short stack trace. An
        // empty spannable is returned, so the notice bar still receives a message.
        if (TextUtils.isEmpty(strategyName)) {
            Statistic.ofInt("strategy", pathStrategy).putString("stack", NaviLog.getStackTraceString(5)).monitor(NaviStrategyAgent.class, "getStrategyString", "strategyName is empty");
            return new SpannableString("");
        }

        // The name is wrapped in b tags and parsed by Html.fromHtml so that it renders bold.
        strategyName = "已使用 <b>" + strategyName + "</b> 路线方案";

        Spanned strategySpanned;
        strategySpanned = Html.fromHtml(strategyName);

        return strategySpanned;
    }

    private void sendStrategyNotice() {
        int pathStrategy = Navigator.getInstance().getPathStrategy();
        // Strategy 0 produces no notice on arrival.
        if (pathStrategy == 0) {
            return;
        }
        NaviNoticeBarAgent.NoticeBarMessage noticeBarMessage = new NaviNoticeBarAgent.NoticeBarMessage();
        noticeBarMessage.message = buildStrategyNotice(pathStrategy);
        getWhiteboard().dispatch("notice_bar", noticeBarMessage);
    }

    @Override
    public void onNaviStart() {

    }

    @Override
    public void onArrive() {
        super.onArrive();
        sendStrategyNotice();
    }
}
