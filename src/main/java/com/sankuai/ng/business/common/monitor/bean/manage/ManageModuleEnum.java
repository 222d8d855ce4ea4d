/*
 * Lists the monitoring modules and pairs each with a numeric type code and a Chinese description.
 * The builders in this package stamp that code on CommonBusinessInfo through getType, and fromType
 * maps a code back to its constant. The codes run from 6001001 to 6001035 with no repeats, but the
 * declaration order does not follow the numeric order (the first constant is 6001010).
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

public enum ManageModuleEnum {
    /**
     * 下单
     */
    ORDER_BOOKING_MODULE(6001010, "下单"),
    /**
     * 打印
     */
    ORDER_PRINTER_MODULE(6001011, "打印"),
    /**
     * 支付
     */
    ORDER_PAY_MODULE(6001009, "支付"),
    /**
     * 算价
     */
    ORDER_CALCULATE_MODULE(6001008, "算价"),
    /**
     * 扫码点餐
     */
    ORDER_TAKING_MODULE(6001001, "扫码点餐"),
    /**
     * 消息中心
     */
    MESSAGE_MODULE(6001002, "消息中心"),
    /**
     * 报表
     */
    REPORT_MODULE(6001003, "报表"),
    /**
     * 外卖
     */
    WAIMAI_MODULE(6001004, "外卖"),
    /**
     * 团购核销
     */
    GROUP_COUPON_MODULE(6001005, "团购核销"),
    /**
     * 会员核销
     */
    MEMBER_PAY_MODULE(6001007, "会员核销"),
    /**
     * 会员管理
     */
    MEMBER_MANAGE_MODULE(6001006, "会员管理"),

    /**
     * 配置更新
     */
    CONFIG_UPDATE_MODULE(6001012, "配置更新"),
    /**
     * 打印调度
     */
    PRINT_JOB_SCHEDULE(6001013, "打印调度"),
    /**
     * 非订单打印
     */
    PRINT_JOB_NO_ORDER(6001014, "非订单打印"),
    /**
     * 会员储值
     */
    MEMBER_STORE_VALUE(6001015, "会员储值"),
    /**
     * 提权
     */
    PERMISSION_MODULE(6001016, "提权"),
    /**
     * 智能版_预点餐
     */
    SMART_PRE_BOOKING(6001017, "智能版_预点餐"),
    /**
     * 智能版在线支付
     */
    ONLINE_PAY(6001018, "智能版在线支付"),
    /**
     * 登陆
     */
    LOGIN_MODULE(6001019, "智能版登陆"),
    /**
     * 配置上报
     */
    CONFIG_REPORT(6001020, "配置上报"),
    /**
     * 升级监控
     */
    CHECK_UPDATE_MODULE(6001021, "智能版升级监控"),
    /**
     * 点餐主流程
     */
    ORDER_MAIN_MODULE(6001022, "智能版点餐主流程"),
    /**
     * 交班
     */
    ROTA_MODULE(6001023, "智能版交班"),

    /**
     * 快餐取单列表
     */
    GET_ORDER_LIST_MODULE(6001024, "快餐取单列表"),

    /**
     * 定金
     */
    SMAR_DEPOSIT(6001025, "定金"),

    /**
     * 挂账
     */
    SMAR_ONACCOUNT(6001026, "挂账"),

    /**
     * 管控
     */
    SMART_CONTORAL(6001027, "管控"),

    /**
     * 支付语音播报
     */
    SMART_PAY_VOICE(6001028, "支付语音播报"),


    /**
     * 通用系统
     */
    SMART_COMMON_SYSTEM(6001029, "通用系统"),

    /**
     * 订单管理
     */
    SMART_ORDER_MANAGER(6001030, "订单管理"),
    /**
     * 宴会
     */
    SMART_BANQUET(6001031, "宴会"),
    /**
     * 正餐预定
     */
    SMART_DINNER(6001032, "正餐预定"),
    /**
     * KDS
     */
    SMART_KDS_VOUCHER(6001033, "KDS"),

    /**
     * LS 启动监控
     */

    SMART_LS_START(6001034, "LS启动监控"),
    /**
     * 打印机管理
     */
    SMART_PRINT_MANAGER(6001035, "打印机管理")
    
    ;
    /**
     * Numeric module code, unique across the constants, which is why fromType can return the first
     * match it finds.
     */
    private int type;
    /**
     * Human-readable label in Chinese, used by toString and getDesc.
     */
    private String desc;

    ManageModuleEnum(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * Scans values() in declaration order and compares codes, so each lookup costs one pass over
     * all constants. For example, 6001005 yields GROUP_COUPON_MODULE.
     */
    public static ManageModuleEnum fromType(int type) {
        for (ManageModuleEnum manageModuleEnum : values()) {
            if (manageModuleEnum.getType() == type) {
                return manageModuleEnum;
            }
        }
        // Any code outside the listed set, such as 6001036, yields null rather than an exception,
        // so callers must check the result.
        return null;
    }


    /**
     * Prints both the code and the label, for example ManageModuleEnum{type=6001012, desc='配置更新'},
     * in place of the default constant name.
     */
    @Override
    public String toString() {
        return "ManageModuleEnum{" +
                "type=" + type +
                ", desc='" + desc + '\'' +
                '}';
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returns the code that build methods pass to setModuleType.
     */
    public int getType() {
        return type;
    }
}
