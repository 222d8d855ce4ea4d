package com.dianping.diting;

/**
 * DTUserInfo的设置key
 */
public enum DTInfoKeys {
    /** 订单id */
    ORDER_ID("order_id"),
    /** 品类id */
    CAT_ID("cat_id"),
    /** 商户id */
    POI_ID("poi_id"),
    /** 团单id */
    DEAL_ID("deal_id"),
    /** 电影id */
    MOVIE_ID("movie_id"),
    /** 商品id */
    GOODS_ID("goods_id"),
    /** maiton id */
    MAITON_ID("maiton_id"),
    /** 抵用券id */
    COUPON_ID("coupon_id"),
    /** 城市id */
    REGION_ID("region_id"),
    /** 搜索结果tid */
    STID("stid"),
    /** 搜索结果 Poi id */
    CTPOI("ctpoi"),
    /** 本次请求trace id */
    TRACE_ID("trace_id"),
    /** 搜索关键词 */
    KEYWORD("keyword"),
    /** 活动id */
    ACTIVITY_ID("activity_id"),
    /** 电影院id */
    CINEMA_ID("cinema_id"),
    /** 团单排序id */
    SORT_ID("sort_id"),
    /** 条件筛选id */
    SELECT_ID("select_id"),
    /** 搜索id */
    SEARCH_ID("search_id"),
    /** 详情页入参id */
    QUERY_ID("query_id"),
    /** dealgroup id */
    DEALGROUP_ID("dealgroup_id"),
    /** checkin_id*/
    CHECKIN_ID("checkin_id"),
    /** book_id*/
    BOOK_ID("book_id"),
    /** 会员卡id*/
    MEMBER_CARD_ID("member_card_id"),
    /** 分层实验中模块排序*/
    SECTION_INDEX("section_index"),
    /** 控件索引*/
    INDEX("index"),
    /**
     * 统一广告id
     */
    AD_ID("ad_id"),
    /** prepay_info*/
    PREPAY_INFO("prepay_info"),

    /** 评论id*/
    REVIEW_ID("review_id"),
    /** 业务id*/
    BU_ID("bu_id"),
    /** title*/
    TITLE("title"),
    /** biz_id*/
    BIZ_ID("biz_id");

    /**
     * 构建DTInfoKeys，指定key字符串
     * @param value key字符串
     */
    DTInfoKeys(String value) {
        // Keys built by this constructor are not sensitive. Every constant above uses it, so
        // isSensitive is false for all of them.
        this.value = value;
        this.sensitive = false;
    }

    /**
     * 构建DTInfoKeys，key字符串，同时表示是否为敏感字段
     * @param value key字符串
     * @param sensitive 是否敏感字段
     */
    DTInfoKeys(String value, boolean sensitive) {
        this.value = value;
        this.sensitive = sensitive;
    }

    /**
     * This returns the reported key, not the constant name. DTUserInfo.fromJson maps back with
     * valueOf(key.toUpperCase()), so each value must equal its constant name in lower case.
     */
    @Override
    public String toString() {
        return value;
    }

    /**
     * DTUserInfo.setInfo sends sensitive keys to the custom map instead of the info map.
     */
    public final boolean isSensitive() {
        return sensitive;
    }

    private final String value;
    private final boolean sensitive;
}
