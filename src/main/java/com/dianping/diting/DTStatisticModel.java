/*
 * Holds one view-bound event (page key, event id, index, user info) for ClickManager and
 * ExposeManager. The single shared ADAPTER turns the model into a click or view write on the
 * channel named in its user info. It builds the label map exactly as
 * DTAnalytics.sendEventWithExtra does. getExposeKey gives each tracked item its identity.
 */
package com.dianping.diting;

import android.text.TextUtils;

import com.dianping.ditingcore.model.BasicStatisticModel;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;

import java.util.HashMap;

/**
 * @hide
 */
class DTStatisticModel extends BasicStatisticModel {

    /**
     * Filled in by DTAnalytics.sendViewEventWithRef. The adapter does not read extra; it always
     * passes null as the extra info.
     */
    public String pageInfoKey = null;
    public String eventId = null;
    public int index = Integer.MAX_VALUE;
    public String extra = null;
    public DTUserInfo userInfo = null;

    @Override
    public String getPageName() {
        // The event id is returned as the page name.
        return eventId;
    }

    @Override
    public String getExposeKey() {
        // Example: eventId "shop_card" with index 3 gives "shop_card3". If appendIndex is also set
        // and the hash is -12, the key is "shop_card3-12". This keeps same-id items with different
        // user info apart.
        String key = this.eventId;
        if (index != Integer.MAX_VALUE) {
            key += index;
        }
        if (userInfo != null && userInfo.isAppendIndex()) {
            key += userInfo.getHash();
        }
        return key;
    }

    @Override
    public Adapter getAdapter() {
        return ADAPTER;
    }

    /**
     * One stateless adapter is shared by every model. It casts its argument, so a base model of
     * any other class would throw ClassCastException.
     */
    private static final Adapter ADAPTER = new Adapter() {
        @Override
        public void onClick(BasicStatisticModel base) {
            DTStatisticModel model = (DTStatisticModel) base;

            String cat = null;
            HashMap<String, Object> userInfoMap = null;

            DTUserInfo userInfo = model.userInfo;
            if (userInfo != null) {
                userInfoMap = new HashMap<>();
                model.userInfo.toMap(userInfoMap);
                cat = model.userInfo.getChannel();
            }
            // The index label overrides any index in the user info.
            if (model.index != Integer.MAX_VALUE) {
                if (userInfoMap == null) {
                    userInfoMap = new HashMap<>();
                }
                userInfoMap.put(DTInfoKeys.INDEX.toString(), String.valueOf(model.index));
            }

            Channel channel = TextUtils.isEmpty(cat) ? Statistics.getChannel() : Statistics.getChannel(cat);
            // The click is written with a null extra info.
            channel.writeModelClick(model.pageInfoKey, model.eventId, userInfoMap, null);
        }

        @Override
        public void onExpose(BasicStatisticModel base) {
            DTStatisticModel model = (DTStatisticModel) base;

            String cat = null;
            HashMap<String, Object> userInfoMap = null;

            DTUserInfo userInfo = model.userInfo;
            if (userInfo != null) {
                userInfoMap = new HashMap<>();
                model.userInfo.toMap(userInfoMap);
                cat = model.userInfo.getChannel();
            }
            if (model.index != Integer.MAX_VALUE) {
                if (userInfoMap == null) {
                    userInfoMap = new HashMap<>();
                }
                userInfoMap.put(DTInfoKeys.INDEX.toString(), String.valueOf(model.index));
            }
            Channel channel = TextUtils.isEmpty(cat) ? Statistics.getChannel() : Statistics.getChannel(cat);
            // Same label and channel logic as onClick, written as a module view event.
            channel.writeModelView(model.pageInfoKey, model.eventId, userInfoMap, null);
        }
    };
}
