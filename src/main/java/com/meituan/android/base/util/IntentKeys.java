/*
 * Holds the string names used as Intent extra keys, Intent action names and path values, together
 * with small int and long constants, all as public static final fields with no methods or state.
 * Top-level fields are shared names, while each static nested class groups values under the name
 * of one screen, fragment or adapter, so code on both sides of an Intent agrees by referring to
 * the same field. Many fields in different groups, and some within one group, hold the same
 * string, so they name one and the same Bundle entry. Every field is a compile-time constant whose
 * value is inlined into the code that uses it, so that code must be recompiled after any value
 * changes.
 */
package com.meituan.android.base.util;

/**
 * Intent extra string keys
 */
public class IntentKeys {
    /**
     * The six search keys share the "search_" prefix but are separate entries; Bundle lookup is by
     * exact, case-sensitive key, with no prefix matching.
     */
    public static final String searchKey = "search_key";
    public static final String searchFrom = "search_from";
    public static final String searchCate = "search_cate";
    public static final String searchSource = "search_source";
    /**
     * "search_cityid" has no underscore before id, unlike "city_id" in KeyDealListActivity and
     * "cityId" in the travel groups; these are three distinct keys, so a value written under one
     * is not found under another.
     */
    public static final String searchCityId = "search_cityid";
    public static final String searchPage = "search_page";
    /**
     * -1 is the only negative int declared anywhere in this class, so it never compares equal to
     * any other int constant here, including valueZero and defaultValue.
     */
    public static final int unsetValue = -1;
    /**
     * These are bare numbers whose names carry their values, so changing a value without renaming
     * leaves the name wrong at every use.
     */
    public static final int valueTwo = 2;
    public static final int valueOne = 1;
    public static final int valueZero = 0;
    public static final int valueFive = 5;
    /**
     * valueSixA and valueSixB are both 6, so they compare equal and cannot both be case labels in
     * one switch, which Java rejects as a duplicate label.
     */
    public static final int valueSixA = 6;
    public static final int valueSixB = 6;

    /**
     * categoryType, hasGroup and categoryIdValue hold the same strings as mapCategoryType,
     * mapHasGroup and mapCategoryId, so either set names the same three entries; writing both into
     * one Intent keeps only the last value stored per key.
     */
    public static final String categoryType = "category_type";
    public static final String hasGroup = "has_group";
    /**
     * groupFlagOne and groupFlagTwo equal mapGroupFlagOne and mapGroupFlagTwo (1 and 2), so a flag
     * set from one pair compares equal to the matching field of the other pair.
     */
    public static final int groupFlagOne = 1;
    public static final int groupFlagTwo = 2;
    /**
     * The value "category_id" is the same key as KeyDealListActivity.categoryIdKey and
     * mapCategoryId.
     */
    public static final String categoryIdValue = "category_id";
    /**
     * "deal" is also held by dealKey below and by deal fields in several nested groups; all name
     * one Bundle entry, so an Intent carries at most one value under that key.
     */
    public static final String deal = "deal";
    public static final String hasBuy = "hasBuy";
    public static final String poi = "poi";
    public static final String poiInfo = "poiInfo";
    /**
     * poiId and dealId are camelCase, while KeyBookHotelDetailActivity uses "poi_id" and
     * LotteryReviewActivity uses "poiid" and "dealid"; each spelling is its own key.
     */
    public static final String poiId = "poiId";
    public static final String dealId = "dealId";
    /**
     * These match the checkInDateKey and checkOutDateKey fields of KeyDealDetailFragment,
     * KeyBuyActivity, KeyBookHotelDetailActivity and KeyHotelDealDetailFragment, so a date stored
     * under any of them is read under any other.
     */
    public static final String checkInDate = "checkInDate";
    public static final String checkOutDate = "checkOutDate";
    public static final String refresh = "refresh";
    public static final String fontSize = "font_size";
    public static final String isPrePayOrder = "isPrePayOrder";
    public static final String courierFlag = "courier_flag";
    public static final String isSeatOrder = "isSeatOrder";
    /**
     * As an int, courierFlagValue stored with putExtra becomes an Integer and must be read back
     * with getIntExtra; a getLongExtra read of that entry returns its default instead.
     */
    public static final int courierFlagValue = 2;
    /**
     * When a string of this shape is used as an Intent action, it is matched character for
     * character against intent filters, so a filter declaring the action must carry the identical
     * text.
     */
    public static final String poiMapAction = "com.meituan.android.intent.action.poi_map";
    public static final String oldDealListAction = "com.meituan.android.intent.action.old_deal_list";
    /**
     * poiMapKey is the same "poi" key as poi above, so both names address one entry.
     */
    public static final String poiMapKey = "poi";
    public static final String commonExtraCategoryType = "common_extra_category_type";
    public static final String nearPoiMapAction = "com.meituan.android.intent.action.near_poi_map";
    /**
     * This is a whole separate string rather than a suffix of commonExtraCategoryType's value; a
     * receiver comparing with equals must use this exact constant.
     */
    public static final String commonExtraCategoryTypeValueFood = "common_extra_category_type_value_food";
    public static final String nearDealListMapAction = "com.meituan.android.intent.action.near_deal_list_map";
    public static final String commonExtraId = "common_extra_id";
    public static final String selectPointAction = "com.meituan.android.intent.action.select_point";
    /**
     * defaultValue equals valueZero and valueZeroC, so the three are interchangeable in
     * comparisons; none of them can tell a stored 0 apart from a missing entry, which only
     * unsetValue's -1 can do among these ints.
     */
    public static final int defaultValue = 0;
    public static final String hasBookOrder = "hasBookOrder";
    /**
     * mapAction, poiMapAction, nearPoiMapAction, nearDealListMapAction and
     * merchantLocationErrorMapAction are five distinct action strings, even though several map
     * fields share extra keys.
     */
    public static final String mapAction = "com.meituan.android.intent.action.map";
    public static final String mapCategoryType = "category_type";
    public static final String mapHasGroup = "has_group";
    public static final String mapCategoryId = "category_id";
    public static final int mapGroupFlagOne = 1;
    public static final int mapGroupFlagTwo = 2;
    public static final String merchantLocationErrorMapAction = "com.meituan.android.intent.action.merchant_location_error_map";
    /**
     * A coordinate travels as two separate extras, so both lat and lng must be written; reading
     * one that was never stored yields the getter's default.
     */
    public static final String lat = "lat";
    public static final String lng = "lng";
    public static final String oid = "oid";
    public static final String voucher = "voucher";
    public static final String maxAmount = "maxAmount";
    public static final String maxCount = "maxCount";
    /**
     * "is_prepay" and "isPrePayOrder" differ in both style and text, so they are two unrelated
     * keys.
     */
    public static final String isPrepay = "is_prepay";
    public static final String dealKey = "deal";
    /**
     * Same "id" string as KeyPoiDetailFragment.idLower and KeySecurityInfoActivity.idLower.
     */
    public static final String id = "id";

    /**
     * abtestDeepScan is "abtest_deep_scan", while KeyDealListActivity.abtestScanDeep is
     * "arg_abtest_scan_deep"; with the words swapped and the prefix added they are separate keys.
     */
    public static final class KeySearchResultFragment {
        //AB测试key
        public static final String abtestDeepScan = "abtest_deep_scan";
    }

    public static final class KeyBeauty {
        /**
         * A one-letter value compared by exact text, so "B" in upper case would not equal it.
         */
        public static final String abStrategyB = "b";
        public static final String comprehensiveApiAbKey = "ab_a_630comprehensive_api";
    }

    public static final class KeyFeedbackAlbumActivity {
        public static final String feedbackAlbumAction = "com.meituan.android.intent.action.feedback_album";
        public static final String feedbackImgIntent = "feedbackImgIntent";
        public static final String imageUrls = "imageUrls";
        public static final String currentPosition = "currentPosition";
    }

    public static final class KeyIndexFragment {
        public static final String topicFromOrigin = "topic_from_origin";
    }

    public static final class IndexListFragment {
        /**
         * "fixed_location" is also held by KeyDealListActivity.fixedLocationKey and
         * KeyTravelDealListActivity.fixedLocation, so all three name one entry.
         */
        public static final String fixedLocation = "fixed_location";
        public static final String query = "query";

        /**
         * Same string as KeyDealListActivity.groupCategoryIdKey.
         */
        public static final String groupCategoryId = "group_category_id";
        public static final String groupSubcategoryId = "group_subcategory_id";
        public static final String extraSelectSubway = "extra_select_subway";
    }
    public static final class KeyDealDetailFragment {
        /**
         * The "arg_" prefix is part of the key text, as in the two abtest keys of
         * KeyDealListActivity; dropping it gives a different key.
         */
        public static final String requestArea = "arg_request_area";
        public static final String dealKey = "deal";
        public static final String dealCourier = "deal_courier";
        public static final String dealIdKey = "dealId";
        /**
         * did matches KeyDealDetailActivity.didKey, and stid matches
         * KeyHotelDealDetailFragment.stid, so these groups share those entries.
         */
        public static final String did = "did";
        public static final String hasBuyKey = "hasBuy";
        public static final String stid = "stid";
        public static final String poiKey = "poi";
        public static final String checkInDateKey = "checkInDate";
        public static final String checkOutDateKey = "checkOutDate";
        public static final String district = "district";
        public static final String channel = "channel";
        public static final String category = "category";
        public static final String optionalAttrs = "optional_attrs";
    }
    public static final class KeyDealDetailActivity {
        /**
         * The bare class-style name with no package, in the same style as poiDetailActivityName
         * and waimaiCashierActivity.
         */
        public static final String dealDetailActivityName = "DealDetailActivity";
        public static final String deal = "deal";
        /**
         * Slash-separated values such as this, dealListPath, shoppingMallDetailPath and
         * beautyHomepagePath form two path segments when joined onto a URI.
         */
        public static final String dealAbout = "deal/about";
        public static final String didKey = "did";
        public static final int valueOneHundred = 100;
        /**
         * This valueOne is a separate field from IntentKeys.valueOne though both are 1; inside
         * this nested class an unqualified valueOne resolves to this one.
         */
        public static final int valueOne = 1;
    }
    public static final class KeyDealListActivity {
        /**
         * requestOne to requestThree are the distinct values 1, 2 and 3 and can be switch labels
         * together; KeyBuyActivity.requestCodeBuy is 1001 and does not overlap them.
         */
        public static final int requestOne = 1;
        public static final int requestTwo = 2;
        public static final int requestThree = 3;
        /**
         * Both hold lowercase text, the same keys as the top-level poi and deal fields.
         */
        public static final String poiKeyUpper = "poi";
        public static final String dealKeyUpper = "deal";
        public static final String multi = "multi";
        public static final String abtestScanDeep = "arg_abtest_scan_deep";
        public static final String abtestTabContainer = "arg_abtest_tab_container";
        public static final String dealListSte = "deal_list_ste";
        public static final String dealListPath = "deal/list";

        public static final String category = "category";
        public static final String area = "area";
        public static final String subway = "subway";
        /**
         * Contains '&', which separates parameters in a URI query, so it needs percent-encoding if
         * put in one; as a plain Bundle string it needs no escaping.
         */
        public static final String areaAndSubway = "area&subway";
        /**
         * sortOrderKey and sortTypeKey both hold "sort", as does
         * KeyTravelDealListActivity.sortKey; in one Intent they are a single entry, so two
         * different sort values cannot be carried side by side under them.
         */
        public static final String sortOrderKey = "sort";

        public static final String filter = "filter";
        public static final String cityIdKey = "city_id";
        public static final String categoryIdKey = "category_id";
        public static final String groupCategoryIdKey = "group_category_id";
        public static final String buildMainActivity = "build_main_activity";
        public static final String categoryNameKey = "category_name";
        public static final String sortTypeKey = "sort";
        public static final String dataType = "data_type";
        public static final String areaName = "area_name";
        public static final String areaType = "area_type";
        public static final String areaGroupId = "area_group_id";
        public static final String areaIdKey = "area_id";
        public static final String range = "range";
        public static final String skipInit = "skip_init";
        public static final String fixedLocationKey = "fixed_location";
        public static final String showFilter = "show_filter";

        public static final String subwayLine = "subway_line";
        public static final String subwayStation = "subway_station";

        /**
         * Declared long, so it goes into a Bundle as a Long and must be read with a long getter;
         * Bundle's getInt on a stored Long returns the default.
         */
        public static final long valueLong99 = 99;
        public static final int valueZeroC = 0;

    }

    //电影选择列表
    public static final class KeyMoviePickListActivity {
        public static final String moviePickAction = "com.meituan.android.intent.action.movie_pick";
    }

    public static final class KeyMultiPoiReservationActivity {
        public static final String multiBranchReservationAction = "com.meituan.android.intent.action.multi_branch_reservation";
    }

    public static final class KeyMultiPoiReservationFragment {
        public static final String dealKey = "deal";
    }

    public static final class KeyTakeout {
        public static final String waimai = "waimai";
        /**
         * "origin" is also KeyBranchActivity.origin and KeyTicketBookDetailActivity.originKey, so
         * these share one entry.
         */
        public static final String origin = "origin";
        public static final String waimaiCashierActivity = "WaimaiCashierActivity";
    }

    //菜品特色
    public static final class KeyFoodFeature {
        public static final String foodFeatureItemId = "foodFeatureItemId";
        public static final String foodFeatureItemName = "foodFeatureItemName";
        public static final String foodFeatureDetail = "foodFeatureDetail";
        public static final String foodFeatureItemPosition = "foodFeatureItemPosition";
    }

    public static final class CityActivity {
        public static final String extraIsTravel = "extra_is_travel";
    }

    public static final class KeyCouponWalletActivity {
        /**
         * Unlike most action strings here this one has no "action." segment, as with
         * movieCinemaListAction, bindPhoneWebAction and seatVoucherSelectAction; the exact text,
         * not the pattern, is what must match.
         */
        public static final String couponWalletAction = "com.meituan.android.intent.coupon_wallet";
        public static final String from = "from";
        /**
         * The pair of key "from" with int 1 is the same here, in KeyBindPhoneWebActiviy and in
         * KeyBindPhoneActivity, so the value alone does not show which of these groups set it.
         */
        public static final int couponWalletValue = 1;
    }

    public static final class KeyTopicActivity {
        public static final String targetCityId = "target_city_id";
        /**
         * "type" is shared with KeyHotelReviewActivity.typeKey, and travel and hotel equal the
         * matching KeyPoiDetailActivity values; title and share equal CommonWebViewActivity's
         * title and share.
         */
        public static final String typeKey = "type";
        public static final String travel = "travel";
        public static final String hotel = "hotel";
        public static final String tid = "tid";
        public static final String title = "title";
        public static final String topicList = "topicList";
        public static final String detailType = "detailType";
        public static final String share = "share";
    }

    public static final class KeyOrderDetailFragment {
        public static final String channel = "channel";
        /**
         * stateOne to stateFive run 1 to 5 with no zero, while KeyAppointmentStatus starts at
         * statusZero; the two sets overlap on 1 to 5, so a number alone does not say which set it
         * came from.
         */
        public static final int stateOne = 1;
        public static final int stateTwo = 2;
        public static final int stateThree = 3;
        public static final int stateFour = 4;
        public static final int stateFive = 5;
    }

    public static final class KeyUserMainHeaderFragment {
        /**
         * String.format puts its first argument in place of %1$s, so an argument of 42 gives
         * "key_favorite_loaded_42"; without the specifier format returns the text unchanged and
         * ignores the argument, and any other literal % would need writing as %%.
         */
        public static final String favoriteLoadedKeyFormat = "key_favorite_loaded_%1$s";
    }

    public static final class KeyPoiDetailActivity {
        public static final String poiDetailActivityName = "PoiDetailActivity";
        /**
         * cinemaKey, hotelKey and travelKey equal cinemaType, hotelType and travelType below, so
         * the two sets compare equal pairwise.
         */
        public static final String cinemaKey = "cinema";
        public static final String hotelKey = "hotel";
        public static final String travelKey = "travel";
        public static final String channel = "channel";
        public static final String category = "category";
        public static final String hotelExt = "hotel_ext";
        public static final String isHourRoom = "isHourRoom";
        public static final String fromBottomTopic = "from_bottom_topic";
        /**
         * "showtype" and "deallistjson" are written without underscores, and "deallistjson"
         * differs from KeyPoiDetailFragment.dealList ("deallist"), so each is a distinct key.
         */
        public static final String showType = "showtype";
        public static final String mall = "mall";
        public static final String bookOnline = "book_online";
        public static final String dealListJson = "deallistjson";

        public static final String hotelType = "hotel";
        public static final String travelType = "travel";
        public static final String cinemaType = "cinema";
        public static final String innType = "inn";
        public static final String groupType = "group";
        public static final String foodType = "food";
        public static final String flagship = "flagship";
    }

    public static final class KeyPoiDetailFragment {
        public static final String idLower = "id";
        public static final String merchant = "merchant";
        public static final String merchantCourier = "merchant_courier";
        public static final String poiTitle = "poi_title";
        public static final String poiName = "poi_name";
        public static final String dealList = "deallist";
        public static final String normal = "normal";
        public static final String ctPoi = "ct_poi";
        /**
         * cinema, hotel, food and travel hold the same strings as cinemaType, hotelType, foodType
         * and travelType in KeyPoiDetailActivity.
         */
        public static final String cinema = "cinema";
        public static final String hotel = "hotel";
        public static final String food = "food";
        public static final String travel = "travel";
        public static final String dealPoiStrategy = "deal_poi_strategy";
        public static final String dealPoiQuery = "deal_poi_query";
        public static final String popQueue = "pop_queue";
        public static final String cinemaDetail = "cinema_detail";
        /**
         * Begins with the text of cinemaDetail but is a separate key; exact matching never treats
         * one as the other.
         */
        public static final String cinemaDetailJumpToFeature = "cinema_detail_jump_to_feature";
    }

    public static final class KeyReservationActivity {
        /**
         * "orderId" here, in KeyBuyActivity, KeySeatVoucherSelectActivity and
         * HotelBookingBranchListFragment differs from the "order_id" used by every review group,
         * so the two families do not share an entry.
         */
        public static final String orderIdKey = "orderId";
        public static final String hotelId = "hotelId";
        public static final String dealIdKey = "dealId";
        public static final String refresh = "refresh";
        public static final String dealKey = "deal";
        /**
         * Mixed case matters: "hotelsku" or "hotelSku" would be different keys.
         */
        public static final String hotelSku = "hotelSKU";
    }

    public static final class KeyBuyActivity {
        /**
         * Lowercase "order", the same key as KeyTicketBookDetailActivity.orderKey and
         * ShareSeatOrderActivity.order.
         */
        public static final String orderKeyUpper = "order";
        public static final String fromScanCode = "fromscancode";
        public static final String scanCodeUrl = "scancodeurl";
        public static final String callForBook = "callForBook";
        public static final String poiKey = "poi";
        public static final String dealIdKey = "dealId";
        public static final String poiIdKey = "poiId";
        public static final String orderIdKey = "orderId";
        public static final String dealSlug = "dealSlug";
        public static final String dealIsThird = "dealIsThird";
        public static final String dealImage = "dealImage";
        public static final String dealBean = "dealBean";
        public static final String indirect = "indirect";
        public static final String hasDeposit = "hasDeposit";
        public static final String wholePrice = "wholePrice";
        public static final String fromKey = "from";
        public static final String cate = "cate";
        public static final String subcate = "subcate";
        public static final String priceCalendar = "priceCalendar";
        public static final String needReservation = "needReservation";
        public static final String isReservationDeal = "isReservationDeal";
        public static final String reservationDealRoomName = "reservationDealRoomName";
        public static final String travelTicketBookContinue = "travelTicketBookContinue";
        public static final String checkInDateKey = "checkInDate";
        public static final String checkOutDateKey = "checkOutDate";
        /**
         * "cateId" equals the cateIdKey fields of the two travel groups, but differs from cate
         * ("cate") just above.
         */
        public static final String cateId = "cateId";
        public static final String buyAction = "com.meituan.android.intent.action.buy";
        /**
         * Non-negative, as startActivityForResult returns a result only for a request code of zero
         * or more.
         */
        public static final int requestCodeBuy = 1001;
        public static final String submitOrder = "submitorder";
    }

    public static final class KeyAppointmentStatus {
        /**
         * Eight consecutive values 0 to 7; an int outside that range matches none of them.
         */
        public static final int statusZero = 0;
        public static final int statusOne = 1;
        public static final int statusTwo = 2;
        public static final int statusThree = 3;
        public static final int statusFour = 4;
        public static final int statusFive = 5;
        public static final int statusSix = 6;
        public static final int statusSeven = 7;
    }

    public static final class KeyMovieCinemaListActivity {
        public static final String movieCinemaListAction = "com.meituan.android.intent.movie_cinema_list";
        public static final String movie = "movie";
    }

    public static final class KeyTravelSearchResultAcitvity {
        public static final String searchQuery = "q";
        public static final String source = "source";
        public static final String from = "from";
        public static final String cityIdKey = "cityId";
        public static final String cateIdKey = "cateId";
    }

    public static final class KeyTravelDealListActivity {
        public static final String cityIdKey = "cityId";
        public static final String cityNameKey = "cityName";
        public static final String toPlace = "to_place";
        public static final String toCityId = "toCityId";
        public static final String toCityName = "toCityName";

        /**
         * "travelCityId" is separate from cityIdKey's "cityId", so the two city values can be
         * carried side by side.
         */
        public static final String travelCityId = "travelCityId";

        public static final String gcateId = "gcateId";
        public static final String cateIdKey = "cateId";
        public static final String cateNameKey = "cateName";

        /**
         * areaId and areaName are camelCase, while KeyDealListActivity uses "area_id" and
         * "area_name"; the travel and deal list groups therefore never read each other's area
         * entries.
         */
        public static final String areaId = "areaId";
        public static final String landMarkId = "landMarkId";
        public static final String areaName = "areaName";
        public static final String sortKey = "sort";
        public static final String fixedLocation = "fixed_location";
        public static final long valueLong78 = 78;
    }

    public static final class KeyTravelOrderReviewActivity {
        public static final String travelOrderReviewAction = "com.meituan.android.intent.action.travel_order_review";
        public static final String orderIdKey = "order_id";
        public static final String orderDealId = "order_deal_id";
        public static final String orderType = "order_type";
        public static final String orderCommentPres = "order_comment_pres";

        /**
         * These four equal the first four fields of KeyOrderReviewSuccessActivity, which adds
         * sucIsReport.
         */
        public static final String sucOrder = "suc_order";
        public static final String sucReview = "suc_review";
        public static final String sucResult = "suc_result";
        public static final String sucShare = "suc_share";

        /**
         * "oid" is also the top-level oid and the oidKey of KeyOrderReviewActivity and
         * KeyBillReviewActivity; typeIdKey's "typeid" differs from KeyHotelReviewActivity.typeId
         * ("type_id").
         */
        public static final String oidKey = "oid";
        public static final String typeIdKey = "typeid";
    }

    public static final class KeyTicketBookActivity {
        public static final String ticketBookAction = "com.meituan.android.intent.action.ticket_book";
    }

    public static final class KeyMovieReviewActivity {
        public static final String movieReviewAction = "com.meituan.android.intent.action.movie_review";
        public static final String orderIdKey = "order_id";
        /**
         * Same "movie_id" key as KeyCinemaDetailFragment.movieIdKey.
         */
        public static final String movieIdKey = "movie_id";
        public static final String comment = "comment";
        public static final String score = "score";
    }

    public static final class KeyOrderReviewActivity {
        public static final String orderReviewAction = "com.meituan.android.intent.action.order_review";
        public static final String orderIdKey = "order_id";
        public static final String oidKey = "oid";
    }

    public static final class KeyOrderReviewSuccessActivity {
        public static final String sucOrder = "suc_order";
        public static final String sucReview = "suc_review";
        public static final String sucResult = "suc_result";
        public static final String sucShare = "suc_share";
        public static final String sucIsReport = "suc_isreport";
    }

    public static final class KeyCouponListAdapter {
        /**
         * Five distinct values in steps of 10 from 10 to 50.
         */
        public static final int valueTen = 10;
        public static final int valueTwenty = 20;
        public static final int valueThirty = 30;
        public static final int valueForty = 40;
        public static final int valueFifty = 50;
    }

    public static final class KeyHomeinnsBookActivity {
        public static final String homeinnsBookAction = "com.meituan.android.intent.action.homeinns_book";
        /**
         * valueOneB equals valueOneC and valueTwoC equals valueTwoD, so each pair compares equal
         * and cannot share one switch.
         */
        public static final int valueOneB = 1;
        public static final int valueTwoC = 2;
        public static final int valueOneC = 1;
        public static final int valueTwoD = 2;
        public static final int valueThree = 3;
        public static final int valueFour = 4;
    }

    public static final class KeyTicketBookDetailActivity {
        public static final String ticketBookDetailAction = "com.meituan.android.intent.action.ticket_book_detail";
        public static final String bookingId = "booking_id";
        public static final String bookingInfo = "booking_info";
        public static final String dealName = "deal_name";
        public static final String originKey = "origin";
        public static final String coupon = "coupon";
        public static final String orderKey = "order";
        public static final String book = "book";
    }

    public static final class KeyBookHotelDetailActivity {
        public static final String bookHotelDetailAction = "com.meituan.android.intent.action.book_hotel_detail";
        public static final String poiKey = "poi";
        /**
         * "poi_id", "poiID" and the top-level "poiId" differ in case or underscores, and since
         * Bundle keys are case-sensitive they are three separate entries.
         */
        public static final String poiIdKey = "poi_id";
        public static final String poiName = "poi_name";
        public static final String poiIdUpper = "poiID";
        public static final String checkInDateKey = "checkInDate";
        public static final String checkOutDateKey = "checkOutDate";
    }

    public static final class KeyPoiInfoErrorActivity {
        public static final String poiInfoErrorAction = "com.meituan.android.intent.action.poi_info_error";
        public static final String phone = "phone";
        /**
         * Same "address" key as WaimaiTipActivity.addressKey.
         */
        public static final String addressKey = "address";
        public static final String pointName = "pointName";
        public static final String openInfo = "openInfo";
        public static final String menuInfo = "menuInfo";
        public static final String parkingInfo = "parkingInfo";
        public static final String wifi = "wifi";
        public static final String withIntegrityConstraint = "withIntegrityConstraint";
    }

    public static final class KeyPoiAlbumGridActivity {
        public static final String poiAlbumGridAction = "com.meituan.android.intent.action.poi_album_grid";
        public static final String poiAlbum = "poi_album";
        /**
         * "poi_name" matches KeyBookHotelDetailActivity.poiName, KeyPoiDetailFragment.poiName and
         * WaimaiTipActivity.poiName, and poiIdLowerKey matches
         * KeyBookHotelDetailActivity.poiIdKey.
         */
        public static final String poiNameKey = "poi_name";
        public static final String poiAlbumPosition = "poi_album_position";
        public static final String poiIdLowerKey = "poi_id";
        public static final String isTravelAlbum = "is_travel_album";
    }

    public static final class KeyCommentAlbumActivity {
        public static final String commentAlbumAction = "com.meituan.android.intent.action.comment_album";
        public static final String commentBean = "comment_bean";
        public static final String fromActivity = "from_activity";
        /**
         * Same "album_index" key as KeyAbstractAlbumActivity.albumIndex.
         */
        public static final String albumIndexKey = "album_index";
    }

    public static final class KeyBaseOrderInfoFragment {
        public static final String buyInfo = "buyInfo";
        public static final String multiBuyInfo = "multiBuyInfo";
        public static final String poiIdKey = "poiId";
        public static final String bindPhone = "bindPhone";
    }

    public static final class KeyAbstractAlbumActivity {
        public static final String albumIndex = "album_index";
    }

    public static final class KeyBranchActivity {
        public static final String branchAction = "com.meituan.android.intent.action.branch";
        public static final String origin = "origin";
        public static final String booking = "booking";
    }

    public static final class KeyBranchListFragment {
        public static final String dealIdKey = "dealId";
        public static final String params = "params";
        public static final String poiCount = "poi_count";
        public static final String curCityRdCount = "curcityrd_count";
        public static final String fromErrorReport = "from_error_report";
        public static final String isTravelSupplier = "is_travel_supplier";
        public static final String isTravelCate = "is_travel_cate";//旅游
        public static final String onlyCurCityPois = "only_curcity_pois";
    }

    public static final class KeyKtvReviewActivity {
        public static final String orderIdKey = "order_id";
    }

    public static final class KeyBillReviewActivity {
        public static final String orderIdKey = "order_id";
        /**
         * priceKey and priceValueKey both hold "price", so they are a single entry and storing
         * under one replaces what the other stored.
         */
        public static final String priceKey = "price";
        public static final String oidKey = "oid";
        public static final String priceValueKey = "price";
    }

    public static final class KeyHotelReviewActivity {
        public static final String orderIdKey = "order_id";
        public static final String goodsId = "goods_id";
        /**
         * "type_id" and "type" are distinct keys, so both can be present at once.
         */
        public static final String typeId = "type_id";
        public static final String typeKey = "type";
    }

    public static final class KeySecurityInfoActivity {
        public static final String idLower = "id";
        public static final String name = "name";
        public static final String alias = "alias";
        public static final String desc = "desc";
        public static final int valueOneD = 1;
        public static final int valueTwoE = 2;
        public static final int valueThreeA = 3;
        public static final String info = "info";
    }

    public static final class KeyHotelDealDetailFragment {
        /**
         * Every key here except poiIdKey has the same string as the like-named field of
         * KeyDealDetailFragment, so values written for one fragment are readable by the other.
         */
        public static final String dealKey = "deal";
        public static final String dealIdKey = "dealId";
        public static final String hasBuyKey = "hasBuy";
        public static final String poiKey = "poi";
        public static final String stid = "stid";
        public static final String poiIdKey = "poiId";
        public static final String checkInDateKey = "checkInDate";
        public static final String checkOutDateKey = "checkOutDate";
    }

    public static final class KeyCinemaDetailFragment {
        public static final String movieIdKey = "movie_id";
        public static final String date = "date";
    }

    public static final class KeyBindPhoneWebActiviy {
        public static final String bindPhoneWebAction = "com.meituan.android.intent.bind_phone_web";
        public static final String from = "from";
        public static final int valueOneE = 1;
    }

    public static final class KeyBindPhoneActivity {
        /**
         * Differs from bindPhoneWebAction by more than a suffix, since that string lacks the
         * "action." segment.
         */
        public static final String bindPhoneAction = "com.meituan.android.intent.action.bind_phone";
        public static final String from = "from";
        public static final int valueOneF = 1;
        public static final int valueTwoF = 2;
        public static final String oldPhone = "oldPhone";
    }

    public static final class KeySeatVoucherSelectActivity {
        public static final String seatVoucherSelectAction = "com.meituan.android.intent.seat_voucher_select";
        public static final String orderIdKey = "orderId";
        public static final String vouchers = "vouchers";
        public static final String canUseCodeNum = "canUseCodeNum";
    }

    public static final class Movie {
        /**
         * Eight fields with only four values: A, D and G are 1, B, C and H are 0, E is 2 and F is
         * 3.
         */
        public static final int movieValueA = 1;
        public static final int movieValueB = 0;
        public static final int movieValueC = 0;
        public static final int movieValueD = 1;
        public static final int movieValueE = 2;
        public static final int movieValueF = 3;
        public static final int movieValueG = 1;
        public static final int movieValueH = 0;
    }

    public static final class WaimaiTipActivity {
        public static final String addressKey = "address";
        public static final String restCount = "rest_count";
        public static final String poiName = "poi_name";
    }

    public static final class LotteryReviewActivity {
        /**
         * All-lowercase keys, distinct from the camelCase "dealId" and "poiId".
         */
        public static final String dealIdLower = "dealid";
        public static final String poiIdLower = "poiid";
        public static final String lotteryId = "lotteryid";
    }

    public static final class ShareSeatOrderActivity {
        public static final String order = "order";
    }

    public static final class ShoppingCenterDetailFragment {
        public static final String shoppingMallDetailPath = "shoppingmall/detail";
        public static final String shoppingCenterId = "shopping_center_id";
        public static final String smid = "smid";
        public static final String shoppingCenterCateId = "shopping_center_cate_id";
        public static final String defaultCategory = "defaultcategory";
        public static final String shoppingCenterName = "shopping_center_name";
        public static final String shoppingCenterFrom = "shopping_center_from";
        public static final int detailValueOne = 1;
    }

    public static final class CommonWebViewActivity {
        /**
         * The only field holding a full URI with scheme and host; web below is a separate plain
         * string.
         */
        public static final String webSchemeUrl = "examplescheme://www.shop.example/web";
        public static final String web = "web";
        public static final String title = "title";
        public static final String url = "url";
        public static final String share = "share";
    }

    public static final class BeautyActivity {
        public static final String beautyHomepagePath = "beauty/homepage";
    }

    public static final class ReviewCommentActivity {
        public static final String editReviewCommentAction = "com.meituan.android.intent.action.edit_review_comment";
        /**
         * contentKey and contentText both hold "content", so they address one entry.
         */
        public static final String contentKey = "content";
        public static final String imageKey = "image";
        public static final String inputType = "input_type";
        /**
         * Same field name as KeyPoiDetailActivity.foodType but a different value ("food_type"
         * against "food"), so the qualified class name decides which key is used.
         */
        public static final String foodType = "food_type";
        public static final String contentText = "content";
        public static final String reference = "reference";
        public static final String rewardParams = "reward_params";
        public static final String rewardPush = "reward_push";
        public static final String rewardPoint = "reward_point";
        public static final String qualifiedLimit = "qualified_limit";
    }

    public static final class CommentContainerFragment {
        public static final String itemParams = "item_params";
    }

    public static final class HotelBookingBranchListFragment {
        public static final String orderIdKey = "orderId";
        public static final String analyzer = "analyzer";
    }

    public static final class LoginActivity {
        public static final String loginAction = "com.meituan.android.intent.action.login";
    }

}
