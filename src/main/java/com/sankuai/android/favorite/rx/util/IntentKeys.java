/*
 * String and int constants naming Intent extras and actions, grouped into one nested class per
 * activity name. Each is a compile-time constant, so javac copies its value into every class that
 * reads it. After a change, those classes must be recompiled to see the new value.
 */
package com.sankuai.android.favorite.rx.util;

/**
 * 所有关于共用参数的Intent Key
 */
public class IntentKeys {

    /**
     * Extras are looked up by exact key, so sender and reader must use the same constant; a
     * mismatched key makes the reader get null or its default value rather than an error.
     */
    public static final class KeyDealDetailActivity {
        /**
         * The int constants in this file are inlined the same way as the strings.
         */
        public static final int MAX_COUNT = 100;

        public static final String DEAL = "deal";

        public static final String DID = "did";

        public static final String ACTIVITY_NAME = "DealDetailActivity";

        public static final String DEAL_ABOUT_PATH = "deal/about";

        public static final int PAGE_TYPE = 1;
    }

    /**
     * The keys are plain strings, so two constants with the same value would overwrite each other
     * in one Intent; SCANCODE_URL and FROM_SCANCODE are distinct values.
     */
    public static final class KeyBuyActivity {
        /**
         * 需要处理的来自scanCode的url
         */
        public static final String SCANCODE_URL = "scancodeurl";

        /**
         * 不可售时门店是否支持预约
         */
        public static final String CALL_FOR_BOOK = "callForBook";

        /**
         * 带入的poi
         */
        public static final String POI = "poi";

        /**
         * dealId 团购ID
         */
        public static final String DEAL_ID = "dealId";

        /**
         * poiId 门店ID
         */
        public static final String POI_ID = "poiId";

        /**
         * 单订单
         */
        public static final String ORDER_ID = "orderId";

        /**
         * dealSlug
         */
        public static final String DEAL_SLUG = "dealSlug";


        /**
         * 是否是第三方交易
         */
        public static final String DEAL_IS_THIRD = "dealIsThird";

        /**
         * pt是否带了image链接
         */
        public static final String DEAL_IMAGE = "dealImage";


        /**
         * 带入的deal
         */
        public static final String DEAL_BEAN = "dealBean";

        /**
         * 是否间接购买
         */
        public static final String INDIRECT = "indirect";

        public static final int REQUEST_CODE = 1001;


        /**
         * 是否有代金券
         */
        public static final String HAS_DEPOSIT = "hasDeposit";

        /**
         * 是否是整单购买来源
         */
        public static final String WHOLE_PRICE = "wholePrice";

        public static final String FROM = "from";

        /**
         * 团购日历
         */
        public static final String PRICE_CALENDAR = "priceCalendar";

        /**
         * 是否需要到店购买
         */
        public static final String NEED_RESERVATION = "needReservation";

        /**
         * 是否是酒店预约单
         */
        public static final String IS_RESERVATION_DEAL = "isReservationDeal";


        /**
         * 保存起来预定时选定的房型
         */

        public static final String RESERVATION_DEAL_ROOM_NAME = "reservationDealRoomName";

        public static final String TRAVEL_TICKET_BOOK_CONTINUE = "travelTicketBookContinue";

        /**
         * 开始日期
         */
        public static final String CHECK_IN_DATE = "checkInDate";
        /**
         * 结束日期
         */
        public static final String CHECK_OUT_DATE = "checkOutDate";

        /**
         * 团购分类ID
         */
        public static final String CATE_ID = "cateId";

        /**
         * Its value has the intent.action form, so it names an action rather than an extra key.
         */
        public static final String ACTION_BUY = "com.meituan.android.intent.action.buy";

        public static final String SUBMIT_ORDER = "submitorder";
        public static final String ORDER = "order";

        public static final String FROM_SCANCODE = "fromscancode";
    }

    /**
     * 跳转相册
     */
    public static final class KeyCommentAlbumActivity {
        /**
         * Matched as a whole string, so a change here must also be made wherever this action is
         * declared or sent.
         */
        public static final String ACTION = "com.meituan.android.intent.action.comment_album";
        public static final String FROM_ACTIVITY = "from_activity";
        public static final String ALBUM_INDEX = "album_index";
        public static final String COMMENT_BEAN = "comment_bean";

    }

}
