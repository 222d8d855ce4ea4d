/*
 * Reports the receive settings of one order (platform, confirm mode, dish preparation and kitchen
 * notification modes, appointment type and shipping settings) as ints on top of
 * CommonBusinessInfo. WaiMaiOrderReceiveInfoBuilder buffers those ten values together with the
 * order ids, action, timing, result, error text and context. build() creates a new record, copies
 * everything over, resolves the event time and fixes the WAIMAI module type, report type 1 and the
 * expand flag. toMap() yields the ten settings under snake_case keys, and toString() embeds that
 * map.
 */
package com.sankuai.ng.business.common.monitor.bean.manage.bean;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.business.common.monitor.bean.manage.ManageModuleEnum;
import com.sankuai.ng.common.time.TimeManager;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description 外卖订单接单相关通用信息
 *
 **/
public class WaiMaiOrderReceiveInfo extends CommonBusinessInfo {

    /**
     * All ten settings are plain ints with no constants or checks here, so 0 is both the default
     * and a storable value; a record built without one of them cannot be told apart from one
     * explicitly set to 0.
     */
    private int platformType; // 平台类型
    private int confirmMode; // 接单模式
    private int autoDishPreparationMode; // 自动出餐模式
    private int appointmentType; // 预约类型
    private int dishPreparationMode; // 出餐模式
    private int notifyKitchenType; // 通知后厨类型
    private int autoNotifyKitchenType; // 自动通知后厨类型
    private int dishCompleteType; // 出餐完成类型
    private int shippingBusinessType; // 配送托管类型
    private int shippingType; // 配送方式



    /**
     * Creates a new HashMap of ten Integer entries, one per setting; inherited fields such as
     * orderId and wmOrderId are not included.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("platform_type",platformType);
        result.put("confirm_mode",confirmMode);
        result.put("auto_dish_preparation_mode",autoDishPreparationMode);
        result.put("appointment_type",appointmentType);
        result.put("dish_preparation_mode",dishPreparationMode);
        result.put("notify_kitchen_type",notifyKitchenType);
        result.put("auto_notify_kitchen_type",autoNotifyKitchenType);
        result.put("dish_complete_type",dishCompleteType);
        result.put("shipping_business_type",shippingBusinessType);
        result.put("shipping_type",shippingType);
        return result;
    }

    /**
     * Calls toMap() internally, so every toString() allocates a new map and prints each setting
     * twice, once by name and once inside the map. The inherited part covers only the getters
     * listed here.
     */
    @Override
    public String toString() {
        return "WaiMaiOrderReceiveInfo{" +
                "platformType=" + platformType +
                ", confirmMode=" + confirmMode +
                ", autoDishPreparationMode=" + autoDishPreparationMode +
                ", appointmentType=" + appointmentType +
                ", dishPreparationMode=" + dishPreparationMode +
                ", notifyKitchenType=" + notifyKitchenType +
                ", autoNotifyKitchenType=" + autoNotifyKitchenType +
                ", dishCompleteType=" + dishCompleteType +
                ", shippingBusinessType=" + shippingBusinessType +
                ", shippingType=" + shippingType +
                ", toMap=" + toMap() +
                ", dataId='" + getDataId() + '\'' +
                ", moduleType=" + getModuleType() +
                ", orderId='" + getOrderId() + '\'' +
                ", action='" + getAction() + '\'' +
                ", eventTime=" + getEventTime() +
                ", costTime=" + getCostTime() +
                ", errMsg='" + getErrMsg() + '\'' +
                ", desc='" + getDesc() + '\'' +
                ", context=" + getContext() +
                ", businessId='" + getBusinessId() + '\'' +
                ", result=" + getResult() +
                '}';
    }

    /**
     * Plain accessors; the setters store any int, negative included, without validation.
     */
    public int getAppointmentType() {
        return appointmentType;
    }

    public int getAutoDishPreparationMode() {
        return autoDishPreparationMode;
    }

    public int getAutoNotifyKitchenType() {
        return autoNotifyKitchenType;
    }

    public int getConfirmMode() {
        return confirmMode;
    }

    public int getDishCompleteType() {
        return dishCompleteType;
    }

    public int getDishPreparationMode() {
        return dishPreparationMode;
    }

    public int getNotifyKitchenType() {
        return notifyKitchenType;
    }

    public int getPlatformType() {
        return platformType;
    }

    public int getShippingBusinessType() {
        return shippingBusinessType;
    }

    public int getShippingType() {
        return shippingType;
    }

    public void setAppointmentType(int appointmentType) {
        this.appointmentType = appointmentType;
    }

    public void setAutoDishPreparationMode(int autoDishPreparationMode) {
        this.autoDishPreparationMode = autoDishPreparationMode;
    }

    public void setAutoNotifyKitchenType(int autoNotifyKitchenType) {
        this.autoNotifyKitchenType = autoNotifyKitchenType;
    }

    public void setConfirmMode(int confirmMode) {
        this.confirmMode = confirmMode;
    }

    public void setDishCompleteType(int dishCompleteType) {
        this.dishCompleteType = dishCompleteType;
    }

    public void setDishPreparationMode(int dishPreparationMode) {
        this.dishPreparationMode = dishPreparationMode;
    }

    public void setNotifyKitchenType(int notifyKitchenType) {
        this.notifyKitchenType = notifyKitchenType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setShippingBusinessType(int shippingBusinessType) {
        this.shippingBusinessType = shippingBusinessType;
    }

    public void setShippingType(int shippingType) {
        this.shippingType = shippingType;
    }

    /**
     * Collects values in its own fields, so the builder can be reused: each build() makes an
     * independent record from the current field values.
     */
    public static final class WaiMaiOrderReceiveInfoBuilder {
        private int platformType;
        private int confirmMode;
        private int autoDishPreparationMode;
        private int appointmentType;
        private int dishPreparationMode;
        private int notifyKitchenType;
        private int autoNotifyKitchenType;
        private int dishCompleteType;
        private int shippingBusinessType;
        private int shippingType;
        /**
         * The business id is set directly, and build() passes orderId through as given. There is
         * no fallback from businessId as in OrderMainInfoBuilder.
         */
        private String businessId;
        private String action;
        private String orderId;
        private String wmOrderId;
        /**
         * Starts at 0 like any unset long field; only an explicit eventTime(-1) triggers the
         * current-time substitution in build().
         */
        private long eventTime;
        private long costTime;
        private int result;
        private String errMsg;
        private String desc;
        private Map<String,Object> context;

        private WaiMaiOrderReceiveInfoBuilder() {
        }

        /**
         * Copies the twenty buffered values first, then applies the resolved event time and fixed
         * values last, so those win over anything copied before.
         */
        public WaiMaiOrderReceiveInfo build() {
            WaiMaiOrderReceiveInfo waiMaiOrderReceiveInfo = new WaiMaiOrderReceiveInfo();
            waiMaiOrderReceiveInfo.setPlatformType(this.platformType);
            waiMaiOrderReceiveInfo.setConfirmMode(this.confirmMode);
            waiMaiOrderReceiveInfo.setAutoDishPreparationMode(this.autoDishPreparationMode);
            waiMaiOrderReceiveInfo.setAppointmentType(this.appointmentType);
            waiMaiOrderReceiveInfo.setDishPreparationMode(this.dishPreparationMode);
            waiMaiOrderReceiveInfo.setNotifyKitchenType(this.notifyKitchenType);
            waiMaiOrderReceiveInfo.setAutoNotifyKitchenType(this.autoNotifyKitchenType);
            waiMaiOrderReceiveInfo.setDishCompleteType(this.dishCompleteType);
            waiMaiOrderReceiveInfo.setShippingBusinessType(this.shippingBusinessType);
            waiMaiOrderReceiveInfo.setShippingType(this.shippingType);
            waiMaiOrderReceiveInfo.setBusinessId(this.businessId);
            waiMaiOrderReceiveInfo.setAction(this.action);
            waiMaiOrderReceiveInfo.setOrderId(this.orderId);
            waiMaiOrderReceiveInfo.setWmOrderId(this.wmOrderId);
            // This raw write is overwritten further down, where the event time is written again
            // after -1 has been resolved.
            waiMaiOrderReceiveInfo.setEventTime(this.eventTime);
            waiMaiOrderReceiveInfo.setCostTime(this.costTime);
            waiMaiOrderReceiveInfo.setResult(this.result);
            waiMaiOrderReceiveInfo.setErrMsg(this.errMsg);
            waiMaiOrderReceiveInfo.setDesc(this.desc);
            waiMaiOrderReceiveInfo.setContext(this.context);
            // Example: eventTime(-1) replaces the stored -1 with TimeManager's current time, and
            // eventTime(5000) keeps 5000. Never calling eventTime() keeps 0.
            waiMaiOrderReceiveInfo.setEventTime(this.eventTime == -1 ? TimeManager.getInstance().currentTime() : this.eventTime);
            // These fixed values have no builder methods. The expand flag goes through setExpand
            // here, whereas the print builders write the expand field directly.
            waiMaiOrderReceiveInfo.setModuleType(ManageModuleEnum.WAIMAI_MODULE.getType());
            waiMaiOrderReceiveInfo.setReportType(1);
            waiMaiOrderReceiveInfo.setExpand(true);
            // Returns the new instance; the builder keeps no reference to it, so later builder
            // calls do not change it.
            return waiMaiOrderReceiveInfo;
        }

        public static WaiMaiOrderReceiveInfoBuilder newBuilder() {
            return new WaiMaiOrderReceiveInfoBuilder();
        }

        /**
         * Each chained method only stores its argument in the builder and returns this. Nothing
         * reaches a record until build(), and a repeated call for the same field keeps the last
         * value.
         */
        public WaiMaiOrderReceiveInfoBuilder action(String action) {
            this.action = action;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder appointmentType(int appointmentType) {
            this.appointmentType = appointmentType;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder autoDishPreparationMode(int autoDishPreparationMode) {
            this.autoDishPreparationMode = autoDishPreparationMode;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder autoNotifyKitchenType(int autoNotifyKitchenType) {
            this.autoNotifyKitchenType = autoNotifyKitchenType;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder businessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder confirmMode(int confirmMode) {
            this.confirmMode = confirmMode;
            return this;
        }

        /**
         * Stored by reference; edits to the map before build() are visible to build().
         */
        public WaiMaiOrderReceiveInfoBuilder context(Map<String,Object> context) {
            this.context = context;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder costTime(long costTime) {
            this.costTime = costTime;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder dishCompleteType(int dishCompleteType) {
            this.dishCompleteType = dishCompleteType;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder dishPreparationMode(int dishPreparationMode) {
            this.dishPreparationMode = dishPreparationMode;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder errMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        /**
         * Pass -1 to request the current time at build(); other values, 0 included, are stored as
         * given.
         */
        public WaiMaiOrderReceiveInfoBuilder eventTime(long eventTime) {
            this.eventTime = eventTime;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder notifyKitchenType(int notifyKitchenType) {
            this.notifyKitchenType = notifyKitchenType;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder orderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder platformType(int platformType) {
            this.platformType = platformType;
            return this;
        }

        /**
         * Stored through setResult; any int is accepted.
         */
        public WaiMaiOrderReceiveInfoBuilder result(int result) {
            this.result = result;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder shippingBusinessType(int shippingBusinessType) {
            this.shippingBusinessType = shippingBusinessType;
            return this;
        }

        public WaiMaiOrderReceiveInfoBuilder shippingType(int shippingType) {
            this.shippingType = shippingType;
            return this;
        }

        /**
         * Kept separate from orderId; both are copied as given and neither defaults to the other.
         */
        public WaiMaiOrderReceiveInfoBuilder wmOrderId(String wmOrderId) {
            this.wmOrderId = wmOrderId;
            return this;
        }
    }
}
