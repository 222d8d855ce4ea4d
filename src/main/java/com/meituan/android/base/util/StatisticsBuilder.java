/*
 * Builds tracking events and sends them to the statistics channel. Each static factory creates an
 * EventInfoBuilder preset with an event type, an EventName and a send mode. Callers then chain the
 * with/set methods to fill in page, index and other fields, and finish with send. send either
 * writes the builder itself as a plain event or calls one of the channel's model methods chosen by
 * that EventName, optionally with a numeric index.
 */
package com.meituan.android.base.util;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.entity.BusinessInfo;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventLevel;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.Map;

public class StatisticsBuilder {

    public static final String VIEW_TYPE = "view";
    public static final String CLICK_TYPE = "click";
    public static final String DISAPPEAR_TYPE = "disappear";

    /**
     * MGE events go through writeEvent with the whole builder; the other factories below use the
     * model write methods.
     */
    public static StatisticsBuilder.EventInfoBuilder mgeView(final String bid, final Map<String, Object> val_lab) {
        EventInfoBuilder builder = new EventInfoBuilder(bid, val_lab);
        builder.event_type = VIEW_TYPE;
        builder.nm = EventName.MGE;
        builder.sendMode = EventInfoBuilder.TYPE_WRITE_EVENT;
        return builder;
    }

    public static StatisticsBuilder.EventInfoBuilder pageView(final String bid, final Map<String, Object> val_lab) {
        EventInfoBuilder builder = new EventInfoBuilder(bid, val_lab);
        builder.event_type = VIEW_TYPE;
        builder.nm = EventName.PAGE_VIEW;
        builder.sendMode = EventInfoBuilder.TYPE_WRITE_MODEL;
        return builder;
    }

    public static StatisticsBuilder.EventInfoBuilder modelView(final String bid, final Map<String, Object> val_lab) {
        EventInfoBuilder builder = new EventInfoBuilder(bid, val_lab);
        builder.event_type = VIEW_TYPE;
        builder.nm = EventName.MODEL_VIEW;
        builder.sendMode = EventInfoBuilder.TYPE_WRITE_MODEL;
        return builder;
    }

    public static StatisticsBuilder.EventInfoBuilder clickEvent(final String bid, final Map<String, Object> val_lab) {
        EventInfoBuilder builder = new EventInfoBuilder(bid, val_lab);
        builder.event_type = CLICK_TYPE;
        builder.nm = EventName.CLICK;
        builder.sendMode = EventInfoBuilder.TYPE_WRITE_MODEL;
        return builder;
    }

    public static StatisticsBuilder.EventInfoBuilder mgeClick(final String bid, final Map<String, Object> val_lab) {
        EventInfoBuilder builder = new EventInfoBuilder(bid, val_lab);
        builder.event_type = CLICK_TYPE;
        builder.nm = EventName.MGE;
        builder.sendMode = EventInfoBuilder.TYPE_WRITE_EVENT;
        return builder;
    }

    /**
     * Sent under the view event type, with PAGE_DISAPPEAR selecting writePageDisappear.
     */
    public static StatisticsBuilder.EventInfoBuilder pageDisappear(final String bid, final Map<String, Object> val_lab) {
        EventInfoBuilder builder = new EventInfoBuilder(bid, val_lab);
        builder.event_type = VIEW_TYPE;
        builder.nm = EventName.PAGE_DISAPPEAR;
        builder.sendMode = EventInfoBuilder.TYPE_WRITE_MODEL;
        return builder;
    }

    /**
     * Extends EventInfo so that the builder itself is the payload handed to writeEvent.
     */
    public static class EventInfoBuilder extends EventInfo {

        public static final int TYPE_WRITE_EVENT = 0;

        public static final int TYPE_WRITE_MODEL = 1;

        /**
         * Public, so callers may override the mode a factory chose.
         */
        public int sendMode = TYPE_WRITE_EVENT;

        /**
         * Page key passed to every channel write; it stays null when withoutPage is used or no
         * page setter is called.
         */
        private String pageKey;

        public EventInfoBuilder(final String val_bid, final Map<String, Object> val_lab) {
            // Every event built here carries the URGENT level.
            this.level = EventLevel.URGENT;
            this.val_bid = val_bid;
            // A null map keeps whatever val_lab the base class already holds.
            if (val_lab != null) {
                this.val_lab = val_lab;
            }
        }

        public EventInfoBuilder setPageInfo(final Object page, final String val_cid) {
            // The key is derived from the page object by AppUtil and paired with the page cid.
            this.pageKey = AppUtil.generatePageInfoKey(page);
            this.val_cid = val_cid;
            return this;
        }

        public EventInfoBuilder withoutPage(final String val_cid) {
            this.pageKey = null;
            this.val_cid = val_cid;
            return this;
        }

        public EventInfoBuilder withPageKey(final String pageKey, final String val_cid) {
            this.pageKey = pageKey;
            this.val_cid = val_cid;
            return this;
        }

        /**
         * Call this after the chaining setters, since it reads the fields at call time.
         */
        public void send() {
            Channel channel = Statistics.getChannel();
            // Without a channel the event is dropped silently.
            if (null == channel) {
                return;
            }
            if (sendMode == TYPE_WRITE_EVENT) {
                channel.writeEvent(pageKey, this);
            } else if (sendMode == TYPE_WRITE_MODEL) {
                // An empty or null index selects the overloads that take no index.
                if (TextUtils.isEmpty(this.index)) {
                    if (this.nm == EventName.CLICK) {
                        channel.writeModelClick(pageKey, val_bid, val_lab, val_cid);
                    } else if (this.nm == EventName.MODEL_VIEW) {
                        channel.writeModelView(pageKey, val_bid, val_lab, val_cid);
                    } else if (this.nm == EventName.PAGE_VIEW) {
                        channel.writePageView(pageKey, val_cid, val_lab);
                    } else if (this.nm == EventName.PAGE_DISAPPEAR) {
                        channel.writePageDisappear(pageKey, val_cid, val_lab);
                    }
                } else {
                    // A non-numeric index such as "abc" is sent as -1, while "3" is sent as 3.
                    int index = -1;
                    try {
                        index = Integer.parseInt(this.index);
                    } catch (Exception ignore) {
                    }
                    // Page view and page disappear writes ignore the index. An EventName outside
                    // these four, such as MGE with sendMode switched to model, writes nothing.
                    if (this.nm == EventName.CLICK) {
                        channel.writeModelClick(pageKey, val_bid, val_lab, val_cid, index);
                    } else if (this.nm == EventName.MODEL_VIEW) {
                        channel.writeModelView(pageKey, val_bid, val_lab, val_cid, index);
                    } else if (this.nm == EventName.PAGE_VIEW) {
                        channel.writePageView(pageKey, val_cid, val_lab);
                    } else if (this.nm == EventName.PAGE_DISAPPEAR) {
                        channel.writePageDisappear(pageKey, val_cid, val_lab);
                    }
                }
            }
        }

        /**
         * Each setter returns this so calls can be chained before send.
         */
        public EventInfoBuilder withAct(final String val_act) {
            this.val_act = val_act;
            return this;
        }

        public EventInfoBuilder withElementId(final String element_id) {
            this.element_id = element_id;
            return this;
        }

        public EventInfoBuilder withIndex(final String index) {
            this.index = index;
            return this;
        }

        public EventInfoBuilder withValue(final BusinessInfo val_val) {
            this.val_val = val_val;
            return this;
        }
    }
}
