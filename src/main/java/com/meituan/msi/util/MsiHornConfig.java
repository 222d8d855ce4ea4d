/*
 * Holds the module's dynamic settings, delivered as JSON through a Horn callback and parsed with a
 * lenient Gson instance into MsiHornConfigBean. The field starts as a default bean, so getConfig
 * returns usable defaults before any update arrives. register's callback passes each updated
 * payload through updateConfig to parseConfig, which replaces the whole bean; readers keep
 * whatever instance they already fetched. Keys missing from a payload keep their field initializer
 * values, because Gson builds the bean through its no-argument constructor.
 */
package com.meituan.msi.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.msi.log.ApiLog;

import java.util.List;

/**
 * 获取 msi 通过 horn 下发的动态配置
 */
public class MsiHornConfig {
    private static final String hornKey = "msi_config_android";

    /**
     * Never null: it starts with defaults and is only replaced by a successfully parsed bean.
     */
    private static volatile MsiHornConfigBean config = new MsiHornConfigBean();

    private static final Gson gson = new GsonBuilder().setLenient().create();

    /**
     * msi 通过 horn 下发的动态配置
     */
    public static class MsiHornConfigBean {

        /**
         * Event names matched by exact string equality in isBlackListed; null when the payload
         * omits the key.
         */
        @SerializedName("msi_black_list_events")
        public List<String> blackListEvents;

        /**
         * Null when the payload omits switchApiExecutorConfig, since it has no initializer.
         */
        @SerializedName("switchApiExecutorConfig")
        public ApiExecutorConfiguration apiExecutorConfig;

        /**
         * 是否启用容器加载 Provider
         */
        @SerializedName("enable_container_loader_provider")
        public boolean enableContainerLoaderProvider = false;

        /**
         * 是否启用上报的日志大小
         */
        @SerializedName("is_report_log_size_enable")
        public boolean reportLogSizeEnable = false;

        /**
         * 日志大小上报阈值
         */
        @SerializedName("report_log_size_threshold")
        public long reportLogSizeThreshold = 0L;

        /**
         * 是否启用记录Msi API日志
         */
        @SerializedName("logan_data_enable")
        public boolean loganDataEnable = true;

        /**
         * API 日志记录上限
         */
        @SerializedName("api_logan_max_size")
        public int apiLoganMaxSize = 4000;

        /**
         * Defaults to true when the key is absent, unlike the container flag below, which defaults
         * to false.
         */
        @SerializedName("openLink_msi_on_ui_thread")
        public boolean openLinkMsiOnUiThread = true;

        @SerializedName("openLink_container_on_ui_thread")
        public boolean openLinkContainerOnUiThread = false;

        /**
         * 是否启用 CanvasView 的 ANR 修复
         */
        @SerializedName("enable_canvasview_anr_repair")
        public boolean enableCanvasviewAnrRepair = false;

        /**
         * 音频是否支持asset文件
         */
        @SerializedName("is_audio_support_asset_file")
        public boolean audioSupportAssetFile = true;

        /**
         * 共享存储渠道采样率
         */
        @SerializedName("shared_storage_channel_sample_rate")
        public float sharedStorageChannelSampleRate = 0.0f;

        /**
         * 是否使用新的获取定位接口
         */
        @SerializedName("is_get_new_geo_location")
        public boolean getNewGeoLocation = true;

        /**
         * API 24 及以下获取定位的间隔
         */
        @SerializedName("get_interval_below_api24")
        public int getIntervalBelowApi24 = 12;

        /**
         * API 25 及以上获取定位的间隔
         */
        @SerializedName("get_interval_above_api25")
        public int getIntervalAboveApi25 = 2;

        /**
         * 切换老的选择媒体接口
         */
        @SerializedName("switch_old_choose_media")
        public boolean switchOldChooseMedia = false;

        /**
         * 是否移除定位的mock逻辑
         */
        @SerializedName("is_remove_location_mock")
        public boolean removeLocationMock = true;

        /**
         * 是否支持 KNB 图片信息
         */
        @SerializedName("support_knb_image_info")
        public boolean supportKnbImageInfo = true;

        /**
         * 设备 roomList 列表
         */
        @SerializedName("get_device_room_List")
        public List<String> deviceRoomList;

        /**
         * 图片名称列表
         */
        @SerializedName("get_picture_name_list")
        public List<String> pictureNameList;

        /**
         * Returns false when the list is absent. A hit is also logged with the event name.
         */
        public boolean isBlackListed(String eventName) {
            if (blackListEvents != null && blackListEvents.contains(eventName)) {
                ApiLog.log("blackListEvents contain " + eventName);
                return true;
            }
            return false;
        }

    }

    private static void parseConfig(String str) {
        // Empty payloads are ignored and the current bean is kept.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        MsiHornConfigBean configBean = null;
        // Malformed JSON is logged and leaves configBean null, so the previous settings stay in
        // effect. A literal JSON null also parses to null and is skipped.
        try {
            configBean = gson.fromJson(str, MsiHornConfigBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            ApiLog.log(hornKey + " exception = " + e.getMessage());
        }
        if (configBean != null) {
            synchronized (MsiHornConfigBean.class) {
                config = configBean;
            }
        }
    }

    static void updateConfig(String str) {
        parseConfig(str);
    }

    /**
     * Returns the shared bean. An update swaps in a new instance, so read it once when several
     * fields must agree.
     */
    public static MsiHornConfigBean getConfig() {
        return config;
    }

    public static void register() {
        Horn.register(hornKey, new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                // Every callback is logged with its payload, but only shouldUpdate true triggers a
                // reparse.
                ApiLog.log(hornKey + " onChanged result=" + s);
                if (b) MsiHornConfig.updateConfig(s);
            }
        });
    }
}
