/*
 * Implements LxService on the Statistics SDK. Both methods pick a Statistics channel, falling back
 * to Constants.STATISTICS_CHANNEL_NAME when none is given, and write events to it. pv checks its
 * strings first. report maps a numeric type to at most one model or system event, then writes a
 * page view for every type.
 */
package com.sankuai.saas.foundation.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.log.model.LxBean;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Map;

@Service(service = LxService.class)
final class LxServiceImpl extends ABundleService implements LxService {

    @Override
    public void pv(@Nullable String channel, @NonNull String pageInfoKey, @NonNull String cid, @Nullable Map<String, Object> tags) {
        // An empty channel is replaced by the default name before the checks run.
        channel = StringUtils.getOrDefaultIfEmpty(channel, Constants.STATISTICS_CHANNEL_NAME);

        // Each required string gets its own check message. tags is not checked and is passed to
        // writePageView as given, possibly null.
        Preconditions.requireNonEmptyWithMessage(channel, "the channel shouldn't be empty");
        Preconditions.requireNonEmptyWithMessage(pageInfoKey, "the page info key shouldn't be empty");
        Preconditions.requireNonEmptyWithMessage(cid, "the cid shouldn't be empty");

        Statistics.getChannel(channel).writePageView(pageInfoKey, cid, tags);
    }

    @Override
    public void report(int type, LxBean bean) {
        // Same fallback as pv, applied to the bean's channel name. The bean's fields are not
        // checked here.
        String channelName = StringUtils.getOrDefaultIfEmpty(bean.getChannelName(), Constants.STATISTICS_CHANNEL_NAME);
        Channel channel = Statistics.getChannel(channelName);
        // Type 1 writes a model view, 2 a model click, 3 a model edit and 10 a system check; any
        // other value writes no model event.
        if (type == 1) {
            channel.writeModelView(bean.getPageInfoKey(), bean.getBid(), bean.getLab(), bean.getCid());
        } else if (type == 2) {
            channel.writeModelClick(bean.getPageInfoKey(), bean.getBid(), bean.getLab(), bean.getCid());
        } else if (type == 3) {
            channel.writeModelEdit(bean.getPageInfoKey(), bean.getBid(), bean.getLab(), bean.getCid());
        } else if (type == 10) {
            channel.writeSystemCheck(bean.getPageInfoKey(), bean.getBid(), bean.getLab(), bean.getCid());
        }
        // Runs for every type. Type 2 yields a click plus a page view, and an unmatched type such
        // as 5 yields only the page view. The bean's lab goes where pv passes its tags.
        channel.writePageView(bean.getPageInfoKey(), bean.getCid(), bean.getLab());
    }
}
