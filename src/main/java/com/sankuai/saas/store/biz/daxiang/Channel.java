/*
 * Holds IM channel settings in a static map keyed by imChannelId. The settings come from the horn
 * key im_channel_config, or from Constants.defaultChannelConfig when that key has no value.
 * loadChannels must run before findChannel or getChannelIds can return anything, and each call
 * clears the map and refills it from the current config.
 */
package com.sankuai.saas.store.biz.daxiang;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The daxiang channel config
 */
public class Channel {

    /**
     * A concurrent map, so lookups can run on other threads while a reload is in progress.
     */
    private static final Map<Short, Channel> channels = new ConcurrentHashMap<>();

    private short imChannelId;

    private String bizChannelId;

    private String defaultTitle;

    private String defaultSender;

    Channel(short imChannelId, String bizChannelId, String defaultTitle, String defaultSender) {
        this.imChannelId = imChannelId;
        this.bizChannelId = bizChannelId;
        this.defaultTitle = defaultTitle;
        this.defaultSender = defaultSender;
    }

    /**
     * Load channel configs from horn. Please call this api to refresh configs when horn config changed.
     */
    public static void loadChannels() {
        JSONArray array = JsonParser.parseJsonArray(
                BundlePlatform.getService(HornService.class).getString(
                        "im_channel_config", Constants.defaultChannelConfig
                )
        );
        // Clearing first drops channels that are no longer in the config.
        channels.clear();
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            if (object != null) {
                // fastjson's getShortValue gives 0 when the key is missing, and a repeated
                // imChannelId overwrites the earlier entry.
                short imChannelId = object.getShortValue("imChannelId");
                String bizChannelId = object.getString("bizChannelId");
                String title = object.getString("defaultTitle");
                String sender = object.getString("defaultSender");
                // A missing title or sender becomes an empty string, while bizChannelId may stay
                // null.
                title = title == null ? "" : title;
                sender = sender == null ? "" : sender;
                Channel channel = new Channel(imChannelId, bizChannelId, title, sender);
                channels.put(imChannelId, channel);
            }
        }
    }

    /**
     * @return Set<Short>
     */
    public static Set<Short> getChannelIds() {
        // Returns a copy, so later reloads do not change the caller's set.
        return new HashSet<>(channels.keySet());
    }

    public static Channel findChannel(short imChannelId) {
        return channels.get(imChannelId);
    }

    public String getBizChannelId() {
        return bizChannelId;
    }

    public String getDefaultTitle() {
        return defaultSender;
    }

    public String getDefaultSender() {
        return defaultTitle;
    }

    public short getImChannelId() {
        return imChannelId;
    }

}
