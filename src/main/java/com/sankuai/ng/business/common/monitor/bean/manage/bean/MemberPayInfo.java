/*
 * Describes a member payment monitoring event. It sorts coupon codes into seven outcome lists:
 * unpaid, paid, cancelled, paying, refunding, pay failed and refund failed. Each entry is a
 * MemberPayInfoDetail that pairs a code with an int result. The nested builder writes straight
 * into one MemberPayInfo it creates up front, and build() first trims the lists to a 200-entry
 * budget, then fixes the module type, report type, event time and expand flag. toMap turns each
 * list into a JSON string and nests them under pay_list next to order_type.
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

public final class MemberPayInfo extends CommonBusinessInfo {
    private int orderType = 0;
    /**
     * All seven lists start empty and the getters hand out these same list objects. The builder
     * fills them through those getters, and callers holding a returned list see later changes.
     */
    private List<MemberPayInfoDetail> unPaidList = new ArrayList<>();
    private List<MemberPayInfoDetail> paidList = new ArrayList<>();
    private List<MemberPayInfoDetail> cancelList = new ArrayList<>();
    private List<MemberPayInfoDetail> payingList = new ArrayList<>();
    private List<MemberPayInfoDetail> refundingList = new ArrayList<>();
    private List<MemberPayInfoDetail> payFailList = new ArrayList<>();
    private List<MemberPayInfoDetail> refundFailList = new ArrayList<>();

    @Override
    public Map<String, Object> toMap() {
        // Each list becomes its own JSON string via MonitorGsonUtils.toJson, so an empty list is
        // still reported under its key rather than omitted.
        Map<String, Object> list = new HashMap<>();
        list.put("un_paid_list", MonitorGsonUtils.toJson(unPaidList));
        list.put("paid_list", MonitorGsonUtils.toJson(paidList));
        list.put("cancel_list", MonitorGsonUtils.toJson(cancelList));
        list.put("paying_list", MonitorGsonUtils.toJson(payingList));
        list.put("refunding_list", MonitorGsonUtils.toJson(refundingList));
        list.put("pay_fail_list", MonitorGsonUtils.toJson(payFailList));
        list.put("refund_fail_list", MonitorGsonUtils.toJson(refundFailList));
        // The outer map has exactly two entries: the inner map of JSON strings under pay_list, and
        // the order type.
        Map<String, Object> map = new HashMap<>();
        map.put("pay_list", list);
        map.put("order_type", orderType);
        return map;
    }

    /**
     * Private, so only the nested builder can create instances.
     */
    private MemberPayInfo() {

    }

    public List<MemberPayInfoDetail> getCancelList() {
        return cancelList;
    }

    public int getOrderType() {
        return orderType;
    }

    public List<MemberPayInfoDetail> getPaidList() {
        return paidList;
    }

    public List<MemberPayInfoDetail> getPayFailList() {
        return payFailList;
    }

    public List<MemberPayInfoDetail> getPayingList() {
        return payingList;
    }

    public List<MemberPayInfoDetail> getRefundingList() {
        return refundingList;
    }

    public List<MemberPayInfoDetail> getRefundFailList() {
        return refundFailList;
    }

    public List<MemberPayInfoDetail> getUnPaidList() {
        return unPaidList;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }


    public static final class MemberPayInfoBuilder {
        /**
         * One instance is created with the builder and build() returns that same object, so later
         * add calls on the builder change an instance that was already returned.
         */
        private MemberPayInfo info = new MemberPayInfo();

        private MemberPayInfoBuilder() {
        }

        // Limits the total number of reported items to 200 by trimming the paid and cancel lists
        private void trimExcess() {
            // Counts the entries across all seven lists, but the code below removes entries only
            // from the paid and cancel lists, in that order.
            int count = info.cancelList.size() + info.paidList.size() + info.payFailList.size() + info.payingList.size()
                    + info.refundFailList.size() + info.unPaidList.size() + info.refundingList.size();
            if (count <= 200) {
                return;
            }

            // For example, 230 entries give an excess of 30, the number of entries to drop.
            int excess = count - 200;
            // The excess equals the whole paid list, so clearing the paid list brings the total to
            // exactly 200.
            if (excess == info.getPaidList().size()) {
                info.getPaidList().clear();
            } else if (excess < info.getPaidList().size()) {
                // Copies the paid list, then keeps only its first size-minus-excess entries and
                // drops the newest ones. With 50 paid entries and an excess of 30, entries 0 to 19
                // stay.
                List<MemberPayInfoDetail> out = new ArrayList<>(info.getPaidList());
                info.getPaidList().clear();
                info.getPaidList().addAll(out.subList(0, out.size() - excess));
            } else {
                // The paid list alone cannot cover the excess, so it is emptied and the remainder
                // is taken from the cancel list. With 10 paid entries and an excess of 30, the
                // remainder is 20.
                excess -= info.getPaidList().size();
                info.getPaidList().clear();

                if (excess == info.getCancelList().size()) {
                    info.getCancelList().clear();
                    return;
                }

                if (excess < info.getCancelList().size()) {
                    // Keeps the first cancel entries in the same way. With 30 cancel entries and a
                    // remainder of 20, the first 10 stay.
                    List<MemberPayInfoDetail> out = new ArrayList<>(info.getCancelList());
                    info.getCancelList().clear();
                    info.getCancelList().addAll(out.subList(0, out.size() - excess));
                } else {
                    // The paid and cancel lists together are smaller than the excess, so both end
                    // up empty. The other five lists keep every entry, and the total then stays
                    // above 200.
                    info.getCancelList().clear();
                }

            }

        }


        /**
         * Each code in the collection is recorded with result 0. A null collection makes the
         * for-each loop throw NullPointerException.
         */
        public MemberPayInfoBuilder addCancelList(Collection<String> cancelList) {
            for (String s : cancelList) {
                info.getCancelList().add(new MemberPayInfoDetail(0, s));
            }
            return this;
        }

        public MemberPayInfoBuilder addPaidList(Collection<String> paidList) {
            for (String s : paidList) {
                info.getPaidList().add(new MemberPayInfoDetail(0, s));
            }
            return this;
        }

        public MemberPayInfoBuilder addPayFailList(Collection<String> payFailList) {
            for (String s : payFailList) {
                info.getPayFailList().add(new MemberPayInfoDetail(0, s));
            }
            return this;
        }

        public MemberPayInfoBuilder addPayingList(Collection<String> payingList) {
            for (String s : payingList) {
                info.getPayingList().add(new MemberPayInfoDetail(0, s));
            }
            return this;
        }

        public MemberPayInfoBuilder addRefundingList(Collection<String> refundingList) {
            for (String s : refundingList) {
                info.getRefundingList().add(new MemberPayInfoDetail(0, s));
            }
            return this;
        }

        public MemberPayInfoBuilder addUnPaidList(Collection<String> unPaidList) {
            for (String s : unPaidList) {
                info.getUnPaidList().add(new MemberPayInfoDetail(0, s));
            }
            return this;
        }

        /**
         * Trimming runs before the fixed fields are set. Because the same instance is reused, a
         * second build() trims again whatever was added since the first one.
         */
        public MemberPayInfo build() {
            trimExcess();
            info.setModuleType(ManageModuleEnum.MEMBER_PAY_MODULE.getType());
            info.setReportType(1);
            // The event time is replaced by the TimeManager current time only when the inherited
            // getter returns -1. The builder has no eventTime setter, so that depends on the base
            // class's stored value.
            info.setEventTime(info.getEventTime() == -1 ? TimeManager.getInstance().currentTime() : info.getEventTime());
            info.setExpand(true);

            return info;
        }


        public static MemberPayInfoBuilder builder() {
            return new MemberPayInfoBuilder();
        }

        /**
         * Unlike the collection adders, these single-item adders store the caller's result
         * alongside the code.
         */
        public MemberPayInfoBuilder addCancelItem(String cancelItem, int result) {
            info.getCancelList().add(new MemberPayInfoDetail(result, cancelItem));
            return this;
        }

        public MemberPayInfoBuilder addPaidItem(String paidItem, int result) {
            info.getPaidList().add(new MemberPayInfoDetail(result, paidItem));
            return this;
        }

        public MemberPayInfoBuilder addPayFailItem(String payFailItem, int result) {
            info.getPayFailList().add(new MemberPayInfoDetail(result, payFailItem));
            return this;
        }

        public MemberPayInfoBuilder addPayingItem(String payItem, int result) {
            info.getPayingList().add(new MemberPayInfoDetail(result, payItem));
            return this;
        }

        public MemberPayInfoBuilder addRefundingItem(String refundItem, int result) {
            info.getRefundingList().add(new MemberPayInfoDetail(result, refundItem));
            return this;
        }

        public MemberPayInfoBuilder addRefundFailItem(String refundFailItem, int result) {
            info.getRefundFailList().add(new MemberPayInfoDetail(result, refundFailItem));
            return this;
        }

        public MemberPayInfoBuilder addUnPaidItem(String unPaidItem, int result) {
            info.getUnPaidList().add(new MemberPayInfoDetail(result, unPaidItem));
            return this;
        }
        /**
         * Adds every code to the refund-failed list with result 0. This list is never trimmed by
         * trimExcess.
         */
        public MemberPayInfoBuilder addRefundFailList(Collection<String> refundFailList) {
            for (String s : refundFailList) {
                info.getRefundFailList().add(new MemberPayInfoDetail(0, s));
            }
            return this;
        }

        public MemberPayInfoBuilder action(String s) {
            info.setAction(s);
            return this;
        }

        public MemberPayInfoBuilder businessId(String businessId) {
            info.setBusinessId(businessId);
            return this;
        }

        public MemberPayInfoBuilder context(Map<String, Object> context) {
            info.setContext(context);
            return this;
        }

        public MemberPayInfoBuilder costTime(long costTime) {
            info.setCostTime(costTime);
            return this;
        }

        public MemberPayInfoBuilder desc(String desc) {
            info.setDesc(desc);
            return this;
        }

        public MemberPayInfoBuilder errMsg(String errMsg) {
            info.setErrMsg(errMsg);
            return this;
        }

        public MemberPayInfoBuilder orderId(String orderId) {
            info.setOrderId(orderId);
            return this;
        }

        /**
         * Stored directly on the shared instance and emitted by toMap under order_type.
         */
        public MemberPayInfoBuilder orderType(int orderType) {
            info.setOrderType(orderType);
            return this;
        }

        public MemberPayInfoBuilder result(int result) {
            info.setResult(result);
            return this;
        }
    }

    /**
     * A single reported coupon entry. Gson writes it with the keys result and coupon_code, as set
     * by the SerializedName annotations.
     */
    public static class MemberPayInfoDetail {

        @SerializedName("result")
        private int result;
        @SerializedName("coupon_code")
        private String couponCode;

        public MemberPayInfoDetail(int result, String couponCode) {
            this.result = result;
            this.couponCode = couponCode;
        }

        @Override
        public String toString() {
            // Labels couponCode as tradeNo in the text, so log output shows a different name from
            // the serialized key.
            return "MemberPayInfoDetail{" +
                    "result=" + result +
                    ", tradeNo='" + couponCode + '\'' +
                    '}';
        }

        public int getResult() {
            return result;
        }

        public String getCouponCode() {
            return couponCode;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public void setCouponCode(String couponCode) {
            this.couponCode = couponCode;
        }
    }
}
