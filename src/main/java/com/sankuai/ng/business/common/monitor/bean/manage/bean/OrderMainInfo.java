/*
 * Collects one order-level monitoring record on top of the shared fields of CommonBusinessInfo,
 * holding order, discount, payment, checkout and table-clearing figures as plain ints. A caller
 * gets a builder from OrderMainInfoBuilder.newBuilder() and chains setters that write straight
 * into a single OrderMainInfo held by that builder. build() then stamps the order-main module
 * type, report type 1 and the expand flag, and fills in the order id when it is empty and the
 * event time when it is -1. toMap() flattens the fifteen order-specific fields into snake_case
 * keys, while toString() lists order fields together with the inherited values.
 */
package com.sankuai.ng.business.common.monitor.bean.manage.bean;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.business.common.monitor.bean.manage.ManageModuleEnum;
import com.sankuai.ng.common.time.TimeManager;
import com.sankuai.ng.commonutils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *  订单上报
 *
 */
public class OrderMainInfo extends CommonBusinessInfo {

    /**
     * 订单类型
     */
    private int orderType;

    /**
     * 订单状态
     */
    private int orderStatus;

    /**
     * 操作类型
     */
    private int operationType;

    /**
     * 总价
     */
    private int totalPrice;

    /**
     * 改价
     */
    private int discountPrice;

    /**
     * 操作菜品数
     */
    private int dishCount;

    /**
     * 操作折扣次数
     */
    private int discountCount;


    /**
     * 操作折扣类型
     */
    private int discountType;

    /**
     * 操作次级折扣类型
     */
    private int subDiscountType;

    /**
     * 操作折扣动作类型
     */
    private int discountOperationType;

    /**
     * 结账类型
     */
    private int checkoutType;

    /**
     * 支付类型
     */
    private int payType;

    /**
     * 支付费用
     */
    private int payFee;

    /**
     * 支付操作类型
     */
    private int payOperationType;

    /**
     * 清台类型
     */
    private int clearTableType;

    /**
     * 订单上报常量
     */
    public static final class OrderMainInfoConstants {
        /**
         * The private constructor stops this holder from being instantiated; it only groups the
         * OrderType, CheckoutType and ClearTableType constants.
         */
        private OrderMainInfoConstants(){}

        /**
         * 订单类型常量
         */
        public static final class OrderType {
            /**
             * Nothing in the setters restricts orderType to ONE or TWO; any int is stored as
             * given.
             */
            private OrderType(){}

            public static final int ONE = 1;

            public static final int TWO = 2;
        }

        /**
         * 结账类型常量
         */
        public static final class CheckoutType {
            /**
             * Values for checkoutType; like the other groups it only supplies 1 and 2, and
             * setCheckoutType does not check against them.
             */
            private CheckoutType(){}

            public static final int ONE = 1;

            public static final int TWO = 2;
        }

        /**
         * 清台类型常量
         */
        public static final class ClearTableType {
            /**
             * Values for clearTableType, equally unchecked by its setter.
             */
            private ClearTableType(){}

            public static final int ONE = 1;

            public static final int TWO = 2;
        }
    }

    /**
     * Builds a fresh HashMap on every call with one snake_case key per order field, fifteen
     * entries in all. Inherited fields such as order id or action are not added here. Ints are
     * autoboxed, so a field that was never set appears as 0 rather than being left out.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("order_type", orderType);
        result.put("order_status", orderStatus);
        result.put("operation_type", operationType);
        result.put("total_price", totalPrice);
        result.put("discount_price", discountPrice);
        result.put("dish_count", dishCount);
        result.put("discount_count", discountCount);
        result.put("discount_type", discountType);
        result.put("sub_discount_type", subDiscountType);
        result.put("discount_operation_type", discountOperationType);
        result.put("checkout_type", checkoutType);
        result.put("pay_type", payType);
        result.put("pay_fee", payFee);
        result.put("pay_operation_type", payOperationType);
        result.put("clear_table_type", clearTableType);
        return result;
    }

    /**
     * Reads every inherited value through its getter, including checkAvailable(), at the moment of
     * the call, so the text reflects the record's current state rather than the state at build
     * time.
     */
    @Override
    public String toString() {
        return "OrderMainInfo{" +
                "orderType=" + orderType +
                ", orderStatus=" + orderStatus +
                ", operationType=" + operationType +
                ", totalPrice=" + totalPrice +
                ", discountPrice=" + discountPrice +
                ", dishCount=" + dishCount +
                ", discountCount=" + discountCount +
                ", discountType=" + discountType +
                ", subDiscountType=" + subDiscountType +
                ", discountOpdrationType=" + discountOperationType +
                ", checkOutType=" + checkoutType +
                ", payType=" + payType +
                ", payFee=" + payFee +
                ", payOperationType=" + payOperationType +
                ", uniqueKey='" + getUniqueKey() + '\'' +
                ", checkAvailable=" + checkAvailable() +
                ", dataId='" + getDataId() + '\'' +
                ", moduleType=" + getModuleType() +
                ", orderId='" + getOrderId() + '\'' +
                ", traceId='" + getTraceId() + '\'' +
                ", previousTraceId='" + getPreviousTraceId() + '\'' +
                ", nextTraceId='" + getNextTraceId() + '\'' +
                ", seqId='" + getSeqId() + '\'' +
                ", action='" + getAction() + '\'' +
                ", eventTime=" + getEventTime() +
                ", costTime=" + getCostTime() +
                ", result=" + getResultCode() +
                ", errMsg='" + getErrMsg() + '\'' +
                ", desc='" + getDesc() + '\'' +
                ", context=" + getContext() +
                ", expand=" + isExpand() +
                ", netType='" + getNetworkType() + '\'' +
                ", businessId='" + getBusinessId() + '\'' +
                ", wmOrderId='" + getWmOrderId() + '\'' +
                ", result=" + getResult() +
                ", reportType=" + getReportType() +
                '}';
    }

    /**
     * Plain accessors with no validation: every setter stores the int as given, zero or negative
     * included, and every getter returns it unchanged.
     */
    public int getCheckoutType() {

        return checkoutType;
    }

    public int getClearTableType() {

        return clearTableType;
    }

    public int getDiscountCount() {

        return discountCount;
    }

    public int getDiscountOperationType() {

        return discountOperationType;
    }

    public int getDiscountPrice() {

        return discountPrice;
    }

    public int getDiscountType() {

        return discountType;
    }

    public int getDishCount() {

        return dishCount;
    }

    public int getOperationType() {

        return operationType;
    }

    public int getOrderStatus() {

        return orderStatus;
    }

    public int getOrderType() {

        return orderType;
    }

    public int getPayFee() {

        return payFee;
    }

    public int getPayOperationType() {

        return payOperationType;
    }

    public int getPayType() {

        return payType;
    }

    public int getSubDiscountType() {

        return subDiscountType;
    }

    public int getTotalPrice() {

        return totalPrice;
    }

    public void setCheckoutType(int checkoutType) {

        this.checkoutType = checkoutType;
    }

    public void setClearTableType(int clearTableType) {

        this.clearTableType = clearTableType;
    }

    public void setDiscountCount(int discountCount) {

        this.discountCount = discountCount;
    }

    public void setDiscountOperationType(int discountOperationType) {

        this.discountOperationType = discountOperationType;
    }

    public void setDiscountPrice(int discountPrice) {

        this.discountPrice = discountPrice;
    }

    public void setDiscountType(int discountType) {

        this.discountType = discountType;
    }

    public void setDishCount(int dishCount) {

        this.dishCount = dishCount;
    }

    public void setOperationType(int operationType) {

        this.operationType = operationType;
    }

    public void setOrderStatus(int orderStatus) {

        this.orderStatus = orderStatus;
    }

    public void setOrderType(int orderType) {

        this.orderType = orderType;
    }

    public void setPayFee(int payFee) {

        this.payFee = payFee;
    }

    public void setPayOperationType(int payOperationType) {

        this.payOperationType = payOperationType;
    }

    public void setPayType(int payType) {

        this.payType = payType;
    }

    public void setSubDiscountType(int subDiscountType) {

        this.subDiscountType = subDiscountType;
    }

    public void setTotalPrice(int totalPrice) {

        this.totalPrice = totalPrice;
    }

    /**
     * A fluent builder that wraps one OrderMainInfo created in its constructor.
     * OrderPrintJobInfoBuilder works differently: it buffers values and copies them across at
     * build time.
     */
    public static final class OrderMainInfoBuilder {
        /**
         * This is the single instance that every builder method writes into and that build()
         * returns. Calling build() twice yields the same reference, and setter calls made after
         * build() change a record already handed out.
         */
        private OrderMainInfo orderMainInfo;

        /**
         * Because the target is created here, one builder produces one record; a new record needs
         * a new newBuilder() call.
         */
        private OrderMainInfoBuilder() {
            orderMainInfo = new OrderMainInfo();
        }

        /**
         * The constructor is private, so this is the only way to obtain a builder.
         */
        public static OrderMainInfoBuilder newBuilder() {
            return new OrderMainInfoBuilder();
        }

        /**
         * Each chained method forwards straight to the matching setter on the wrapped instance and
         * returns the builder; a repeated call for the same field overwrites the earlier value.
         */
        public OrderMainInfoBuilder action(String action) {
            orderMainInfo.setAction(action);
            return this;
        }

        /**
         * businessId doubles as the fallback order id: build() copies it into orderId when the
         * order id is empty.
         */
        public OrderMainInfoBuilder businessId(String businessId) {
            orderMainInfo.setBusinessId(businessId);
            return this;
        }

        public OrderMainInfoBuilder checkoutType(int checkoutType) {
            orderMainInfo.setCheckoutType(checkoutType);
            return this;
        }

        public OrderMainInfoBuilder clearTableType(int clearTableType) {
            orderMainInfo.setClearTableType(clearTableType);
            return this;
        }

        public OrderMainInfoBuilder context(Map<String, Object> context) {
            orderMainInfo.setContext(context);
            return this;
        }

        public OrderMainInfoBuilder costTime(long costTime) {
            orderMainInfo.setCostTime(costTime);
            return this;
        }

        public OrderMainInfoBuilder desc(String desc) {
            orderMainInfo.setDesc(desc);
            return this;
        }

        public OrderMainInfoBuilder discountCount(int discountCount) {
            orderMainInfo.setDiscountCount(discountCount);
            return this;
        }

        public OrderMainInfoBuilder discountOperationType(int discountOperationType) {
            orderMainInfo.setDiscountOperationType(discountOperationType);
            return this;
        }

        public OrderMainInfoBuilder discountPrice(int discountPrice) {
            orderMainInfo.setDiscountPrice(discountPrice);
            return this;
        }

        public OrderMainInfoBuilder discountType(int discountType) {
            orderMainInfo.setDiscountType(discountType);
            return this;
        }

        public OrderMainInfoBuilder dishCount(int dishCount) {
            orderMainInfo.setDishCount(dishCount);
            return this;
        }

        public OrderMainInfoBuilder errMsg(String errMsg) {
            orderMainInfo.setErrMsg(errMsg);
            return this;
        }

        public OrderMainInfoBuilder networkType(String networkType) {
            orderMainInfo.setNetworkType(networkType);
            return this;
        }

        public OrderMainInfoBuilder operationType(int operationType) {
            orderMainInfo.setOperationType(operationType);
            return this;
        }

        /**
         * A non-empty orderId set here stops build() from replacing it with the business id.
         */
        public OrderMainInfoBuilder orderId(String orderId) {
            orderMainInfo.setOrderId(orderId);
            return this;
        }

        public OrderMainInfoBuilder orderStatus(int orderStatus) {
            orderMainInfo.setOrderStatus(orderStatus);
            return this;
        }

        public OrderMainInfoBuilder orderType(int orderType) {
            orderMainInfo.setOrderType(orderType);
            return this;
        }

        public OrderMainInfoBuilder payFee(int payFee) {
            orderMainInfo.setPayFee(payFee);
            return this;
        }

        public OrderMainInfoBuilder payOperationType(int payOperationType) {
            orderMainInfo.setPayOperationType(payOperationType);
            return this;
        }

        public OrderMainInfoBuilder payType(int payType) {
            orderMainInfo.setPayType(payType);
            return this;
        }

        /**
         * The value goes to setResult. The builder has no method for the report type, which
         * build() fixes at 1.
         */
        public OrderMainInfoBuilder result(int result) {
            orderMainInfo.setResult(result);
            return this;
        }

        public OrderMainInfoBuilder subDiscountType(int subDiscountType) {
            orderMainInfo.setSubDiscountType(subDiscountType);
            return this;
        }

        public OrderMainInfoBuilder totalPrice(int totalPrice) {
            orderMainInfo.setTotalPrice(totalPrice);
            return this;
        }

        /**
         * Finalizes the wrapped record in place. Module type, expand flag and report type are
         * fixed here and have no builder methods; the order-id and event-time fallbacks run after
         * them.
         */
        public OrderMainInfo build() {
            orderMainInfo.setModuleType(ManageModuleEnum.ORDER_MAIN_MODULE.getType());
            orderMainInfo.setExpand(true);
            orderMainInfo.setReportType(1);
            // Example: with orderId never set or set to "" and businessId "B1", the order id
            // becomes "B1". If both are empty, the order id takes the empty business id.
            if(StringUtils.isEmpty(orderMainInfo.getOrderId())){
                orderMainInfo.setOrderId(orderMainInfo.getBusinessId());
            }
            // The builder has no eventTime method, so the current time from TimeManager is used
            // only when the inherited event time still reads -1; any other value, 0 included, is
            // kept.
            orderMainInfo.setEventTime(orderMainInfo.getEventTime() == -1 ? TimeManager.getInstance().currentTime() : orderMainInfo.getEventTime());
            // Returns the wrapped instance itself, not a copy.
            return orderMainInfo;
        }
    }
}
