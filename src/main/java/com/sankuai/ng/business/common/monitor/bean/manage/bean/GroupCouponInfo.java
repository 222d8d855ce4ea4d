/*
 * Holds group-coupon monitoring data: an order type and seven lists of coupon entries, one per
 * payment state, each entry being a result code and a coupon code. The nested builder creates one
 * instance and appends entries to its lists through the live list getters. Before stamping module
 * type, report type, event time and the expand flag, build() trims the paid list and then the
 * cancel list so that all seven lists together hold at most 200 entries where possible. toMap()
 * serializes each list to a JSON string and nests them under "pay_list" next to "order_type".
 */
package com.sankuai.ng.business.common.monitor.bean.manage.bean;

import com.google.gson.annotations.SerializedName;
import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;
import com.sankuai.ng.business.common.monitor.bean.manage.ManageModuleEnum;
import com.sankuai.ng.business.common.monitor.bean.utls.MonitorGsonUtils;
import com.sankuai.ng.common.time.TimeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团券日志信息
 */
public final class GroupCouponInfo extends CommonBusinessInfo {

    /**
     * One coupon entry. Instances are appended to the outer lists and serialized by Gson inside
     * toMap().
     */
    public static class GroupCouponInfoDetail {
        /**
         * The Gson key is set explicitly, so renaming the Java fields does not change the JSON
         * output.
         */
        @SerializedName("result")
        private int result;
        @SerializedName("coupon_code")
        private String couponCode;

        public GroupCouponInfoDetail(int result, String couponCode) {
            this.result = result;
            this.couponCode = couponCode;
        }

        public String getCouponCode() {
            return couponCode;
        }

        public int getResult() {
            return result;
        }

        public void setCouponCode(String couponCode) {
            this.couponCode = couponCode;
        }

        public void setResult(int result) {
            this.result = result;
        }

        @Override
        public String toString() {
            return "GroupCouponInfoDetail{" +
                    "result=" + result +
                    ", couponCode='" + couponCode + '\'' +
                    '}';
        }
    }

    /**
     * Defaults to 0 when orderType() is never called on the builder.
     */
    private int orderType = 0;
    /**
     * All seven lists start empty and are final in practice, because the builder only adds to
     * them, clears them or refills them and never replaces them.
     */
    private List<GroupCouponInfoDetail> unPaidList = new ArrayList<>();
    private List<GroupCouponInfoDetail> paidList = new ArrayList<>();
    private List<GroupCouponInfoDetail> cancelList = new ArrayList<>();
    private List<GroupCouponInfoDetail> payingList = new ArrayList<>();
    private List<GroupCouponInfoDetail> refundingList = new ArrayList<>();
    private List<GroupCouponInfoDetail> payFailList = new ArrayList<>();
    private List<GroupCouponInfoDetail> refundFailList = new ArrayList<>();

    /**
     * Builds a new two-level map on each call. The inner map holds one JSON string per list, for
     * example "[]" for an empty list, so the receiver gets strings rather than nested objects.
     */
    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> payList = new HashMap<>();
        payList.put("un_paid_list", MonitorGsonUtils.toJson(unPaidList));
        payList.put("paid_list", MonitorGsonUtils.toJson(paidList));
        payList.put("cancel_list", MonitorGsonUtils.toJson(cancelList));
        payList.put("paying_list", MonitorGsonUtils.toJson(payingList));
        payList.put("refunding_list", MonitorGsonUtils.toJson(refundingList));
        payList.put("pay_fail_list", MonitorGsonUtils.toJson(payFailList));
        payList.put("refund_fail_list", MonitorGsonUtils.toJson(refundFailList));

        // The outer map has exactly two keys. The common business fields are not included here.
        Map<String, Object> result = new HashMap<>();
        result.put("pay_list", payList);
        result.put("order_type", orderType);

        return result;
    }

    /**
     * Private so that instances come only from GroupCouponInfoBuilder.
     */
    private GroupCouponInfo() {
    }

    /**
     * Returns the live list rather than a copy. The builder and trimToLimit add to it and clear it
     * through this reference.
     */
    public List<GroupCouponInfoDetail> getCancelList() {
        return cancelList;
    }

    public int getOrderType() {
        return orderType;
    }

    public List<GroupCouponInfoDetail> getPaidList() {
        return paidList;
    }

    public List<GroupCouponInfoDetail> getPayFailList() {
        return payFailList;
    }

    public List<GroupCouponInfoDetail> getPayingList() {
        return payingList;
    }

    public List<GroupCouponInfoDetail> getRefundingList() {
        return refundingList;
    }

    public List<GroupCouponInfoDetail> getRefundFailList() {
        return refundFailList;
    }

    public List<GroupCouponInfoDetail> getUnPaidList() {
        return unPaidList;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Wraps one GroupCouponInfo. Every add method appends to that instance's lists, and build()
     * returns the same object, so adding after build() changes the already returned record.
     */
    public static final class GroupCouponInfoBuilder {
        private GroupCouponInfo info;

        private GroupCouponInfoBuilder() {
            info = new GroupCouponInfo();
        }

        // 总条数超过上限时裁剪已支付列表和取消列表
        private void trimToLimit() {
            // The cap counts all seven lists together, but entries are removed only from the paid
            // list and then the cancel list.
            int SIZE_LIMIT = 200;
            int totalSize = info.cancelList.size() +
                    info.paidList.size() +
                    info.payFailList.size() +
                    info.payingList.size() +
                    info.refundFailList.size() +
                    info.unPaidList.size() +
                    info.refundingList.size();

            // Nothing is trimmed at or below the cap, for example a total of exactly 200.
            if (totalSize <= SIZE_LIMIT) {
                return;
            }
            int diff = totalSize - SIZE_LIMIT;
            // Example: a total of 230 gives a difference of 30. With exactly 30 paid entries, the
            // whole paid list goes and the cancel list is untouched.
            if (diff == info.getPaidList().size()) {
                info.getPaidList().clear();
                return;
            }

            // Keeps the first entries and drops the tail. Example: a difference of 50 with 80 paid
            // entries keeps paid entries 0 to 29.
            if (diff < info.getPaidList().size()) {
                List<GroupCouponInfoDetail> temp = new ArrayList<>(info.getPaidList());
                info.getPaidList().clear();
                // Copies the list before clearing it, because the subList view would be invalid
                // once the backing list is cleared.
                info.getPaidList().addAll(temp.subList(0, temp.size() - diff));
                return;
            }

            // From here the difference is larger than the paid list, so all paid entries are
            // dropped and the rest is taken from the cancel list.
            int paidListSize = info.getPaidList().size();
            info.getPaidList().clear();
            // Example: a difference of 50 with 30 paid entries leaves 20 entries to remove from
            // the cancel list.
            int cancelDiff = diff - paidListSize;
            if (cancelDiff == info.getCancelList().size()) {
                info.getCancelList().clear();
                return;
            }

            // Same tail trim as for the paid list. Example: 20 to remove from 40 cancel entries
            // keeps the first 20.
            if (cancelDiff < info.getCancelList().size()) {
                List<GroupCouponInfoDetail> temp = new ArrayList<>(info.getCancelList());
                info.getCancelList().clear();
                info.getCancelList().addAll(temp.subList(0, temp.size() - cancelDiff));
                return;
            }

            // Reached when the paid and cancel lists together hold fewer entries than the
            // difference. Both end up empty, and the remaining five lists are never trimmed, so
            // the total can still be above 200.
            info.getCancelList().clear();
        }

        /**
         * Each code is added with result 0. A null collection makes the for-each loop throw
         * NullPointerException, and a null code is added as an entry with a null code.
         */
        public GroupCouponInfoBuilder addCancelCodes(Collection<String> couponCodes) {
            for (String couponCode : couponCodes) {
                info.getCancelList().add(new GroupCouponInfoDetail(0, couponCode));
            }
            return this;
        }

        /**
         * Adds each code with result 0, keeping the collection's iteration order. These entries
         * are the first to be cut by trimToLimit.
         */
        public GroupCouponInfoBuilder addPaidCodes(Collection<String> couponCodes) {
            for (String couponCode : couponCodes) {
                info.getPaidList().add(new GroupCouponInfoDetail(0, couponCode));
            }
            return this;
        }

        /**
         * Adds each code with result 0. This list is never trimmed.
         */
        public GroupCouponInfoBuilder addPayFailCodes(Collection<String> couponCodes) {
            for (String couponCode : couponCodes) {
                info.getPayFailList().add(new GroupCouponInfoDetail(0, couponCode));
            }
            return this;
        }

        public GroupCouponInfoBuilder addPayingCodes(Collection<String> couponCodes) {
            for (String couponCode : couponCodes) {
                info.getPayingList().add(new GroupCouponInfoDetail(0, couponCode));
            }
            return this;
        }

        public GroupCouponInfoBuilder addRefundingCodes(Collection<String> couponCodes) {
            for (String couponCode : couponCodes) {
                info.getRefundingList().add(new GroupCouponInfoDetail(0, couponCode));
            }
            return this;
        }

        public GroupCouponInfoBuilder addRefundFailCodes(Collection<String> couponCodes) {
            for (String couponCode : couponCodes) {
                info.getRefundFailList().add(new GroupCouponInfoDetail(0, couponCode));
            }
            return this;
        }

        public GroupCouponInfoBuilder addUnPaidCodes(Collection<String> couponCodes) {
            for (String couponCode : couponCodes) {
                info.getUnPaidList().add(new GroupCouponInfoDetail(0, couponCode));
            }
            return this;
        }

        /**
         * The trim runs before the fields are stamped. Calling build() again trims the same lists
         * again and resets the same fields.
         */
        public GroupCouponInfo build() {
            trimToLimit();
            info.setModuleType(ManageModuleEnum.GROUP_COUPON_MODULE.getType());
            info.setReportType(1);
            // The builder has no eventTime setter, so this checks the value the instance held from
            // construction. If it reads -1, the current time from TimeManager is used.
            info.setEventTime(info.getEventTime() == -1 ? TimeManager.getInstance().currentTime() : info.getEventTime());
            info.setExpand(true);
            return info;
        }

        public static GroupCouponInfoBuilder create() {
            return new GroupCouponInfoBuilder();
        }

        /**
         * Unlike addCancelCodes, this records the caller's result code for the single coupon.
         */
        public GroupCouponInfoBuilder addCancelCoupon(String couponCode, int result) {
            info.getCancelList().add(new GroupCouponInfoDetail(result, couponCode));
            return this;
        }

        public GroupCouponInfoBuilder addPaidCoupon(String couponCode, int result) {
            info.getPaidList().add(new GroupCouponInfoDetail(result, couponCode));
            return this;
        }

        public GroupCouponInfoBuilder addPayFailCoupon(String couponCode, int result) {
            info.getPayFailList().add(new GroupCouponInfoDetail(result, couponCode));
            return this;
        }

        public GroupCouponInfoBuilder addPayingCoupon(String couponCode, int result) {
            info.getPayingList().add(new GroupCouponInfoDetail(result, couponCode));
            return this;
        }

        public GroupCouponInfoBuilder addRefundingCoupon(String couponCode, int result) {
            info.getRefundingList().add(new GroupCouponInfoDetail(result, couponCode));
            return this;
        }

        public GroupCouponInfoBuilder addRefundFailCoupon(String couponCode, int result) {
            info.getRefundFailList().add(new GroupCouponInfoDetail(result, couponCode));
            return this;
        }

        public GroupCouponInfoBuilder addUnPaidCoupon(String couponCode, int result) {
            info.getUnPaidList().add(new GroupCouponInfoDetail(result, couponCode));
            return this;
        }

        /**
         * The remaining setters write straight into the shared instance through the inherited
         * setters, so the last call for a field wins.
         */
        public GroupCouponInfoBuilder action(String action) {
            info.setAction(action);
            return this;
        }

        public GroupCouponInfoBuilder businessId(String businessId) {
            info.setBusinessId(businessId);
            return this;
        }

        public GroupCouponInfoBuilder context(Map<String, Object> context) {
            info.setContext(context);
            return this;
        }

        public GroupCouponInfoBuilder costTime(long costTime) {
            info.setCostTime(costTime);
            return this;
        }

        public GroupCouponInfoBuilder desc(String desc) {
            info.setDesc(desc);
            return this;
        }

        public GroupCouponInfoBuilder errMsg(String errMsg) {
            info.setErrMsg(errMsg);
            return this;
        }

        public GroupCouponInfoBuilder orderId(String orderId) {
            info.setOrderId(orderId);
            return this;
        }

        public GroupCouponInfoBuilder orderType(int orderType) {
            info.setOrderType(orderType);
            return this;
        }

        public GroupCouponInfoBuilder result(int result) {
            info.setResult(result);
            return this;
        }
    }
}
