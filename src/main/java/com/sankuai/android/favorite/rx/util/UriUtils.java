/*
 * Holds the app's path constants, used under one fixed scheme and host, plus two helpers. Builder
 * assembles a view Intent whose data URI comes from a path or an existing Uri, with query
 * parameters and extras added along the way. Parser reads query values, the id and a match code
 * back from a Uri or an Intent. Only the homeinn reserve-info path is registered with the static
 * UriMatcher, so getMatchCode returns HOMEINN_RESERVE_INFO_CODE for it and NO_MATCH for everything
 * else.
 */
package com.sankuai.android.favorite.rx.util;

import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sankuai.meituan.model.GsonProvider;

import java.io.Serializable;

public class UriUtils {

    public static final String GROUP_DEAL_LIST_PATH = "group/deal/list";

    public static final String DEAL_PATH = "deal";

    public static final String SURVEY_PATH = "survey";

    public static final String ORDER_PATH = "order";

    public static final String REFUND_PATH = "refund";

    public static final String CITY_LIST_PATH = "city/list";

    public static final String SUBMIT_ORDER_PATH = "submitorder";

    public static final String SEARCH_PATH = "search";

    public static final String SEARCH_RESULT_PATH = "search/result";

    public static final String DEAL_BRANCHES_PATH = "deal/branches";

    public static final String MAP_PATH = "map";

    public static final String MAP_POI_PATH = "map/poi";

    public static final String MAP_SELECT_POINT_PATH = "map/selectpoint";

    public static final String TRAVEL_SEARCH_PATH = "travel/search";

    public static final String TRAVEL_SEARCH_RESULT_PATH = "travel/search/result";

    public static final String TRAVEL_LIST_PATH = "travel/list";

    public static final String TRAVEL_HOTSALE_LIST_PATH = "travel/hotsale/list";

    public static final String HTTP_SCHEME = "http";

    public static final String SCHEME = "imeituan";

    public static final String HOST = "www.app.example";

    public static final String WEB_PATH = "web";

    public static final String ID_PARAM = "id";

    public static final String LOTTERY_LIST_PATH = "lottery/list";

    public static final String COUPON_LIST_PATH = "coupon/list";

    //酒店预订入口
    public static final String BOOKING_HOTEL_PATH = "booking/hotel";

    //酒店订单创建
    public static final String BOOKING_ORDER_CREATE_PATH = "booking/order/create";

    // 酒店订单支付
    public static final String BOOKING_ORDER_PAY_PATH = "booking/order/pay";

    //酒店订单支付结果
    public static final String BOOKING_ORDER_PAY_RESULT_PATH = "booking/order/pay/result";

    // 宾馆详情
    public static final String HOMEINN_RESERVE_INFO_PATH = "homeinn/reserveinfo";

    /**
     * Returned by Parser.getMatchCode for URIs whose host is HOST and whose path is
     * HOMEINN_RESERVE_INFO_PATH, once the static block below has registered it.
     */
    public static final int HOMEINN_RESERVE_INFO_CODE = 1;

    //更多代金券
    public static final String VOUCHER_LIST_PATH = "voucher/list";

    // 门票预定
    public static final String TOUR_TICKET_BOOK_PATH = "tour/ticket/book";

    /**
     * Built once when the class loads. baseUriBuilder hands out a fresh builder through buildUpon
     * on each call, so edits never reach this shared Uri.
     */
    public static final Uri BASE_URI = new Uri.Builder().scheme(SCHEME).authority(HOST).build();

    public static final String ONSITE_ORDER_LIST_PATH = "onsite/orderlist";

    //电影院电影列表
    public static final String MOVIE_LIST_PATH = "movielist";

    //美容到店
    public static final String BEAUTY_HOMEPAGE_PATH = "beauty/homepage";
    //购物中心首页
    public static final String SHOPPING_HOMEPAGE_PATH = "shopping/homepage";
    public static final String TAKEOUT_HOMEPAGE_PATH = "takeout/homepage";
    public static final String HOTEL_HOMEPAGE_PATH = "hotel/homepage";
    public static final String TRIP_HOMEPAGE_PATH = "trip/homepage";
    public static final String TRAVEL_HOMEPAGE_PATH = "travel/homepage";

    // 专题列表
    public static final String HOT_TOPIC_PATH = "hottopic";

    public static final String TRIP_LIST_PATH = "trip/list";

    /**
     * UriMatcher compares only the authority and path segments, so a URI with another scheme but
     * the same host and path still gets code 1.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(HOST, HOMEINN_RESERVE_INFO_PATH, HOMEINN_RESERVE_INFO_CODE);
    }

    public static Uri.Builder baseUriBuilder() {
        return BASE_URI.buildUpon();
    }

    public static class Builder {

        /**
         * Shared by every Builder and used only by putJsonExtra.
         */
        private static final Gson GSON = GsonProvider.getInstance().get();

        private Uri.Builder uriBuilder;

        private Intent intent;

        /**
         * The path is appended encoded, so reserved characters must be encoded by the caller. Each
         * builder gets a new Intent with the VIEW action and DEFAULT category.
         */
        public Builder(String path) {
            uriBuilder = new Uri.Builder();
            uriBuilder.scheme(SCHEME);
            uriBuilder.authority(HOST);
            uriBuilder.appendEncodedPath(path);
            intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_VIEW);
        }

        /**
         * Keeps the scheme, host, path and query of data; appendParam adds parameters after the
         * existing ones.
         */
        public Builder(Uri data) {
            intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_VIEW);
            uriBuilder = data.buildUpon();
        }

        /**
         * String.valueOf turns null into "null" and numbers into decimal text, e.g.
         * appendParam("cityId", 10) adds cityId=10, and appendQueryParameter encodes the value.
         */
        public Builder appendParam(String key, Object val) {
            uriBuilder.appendQueryParameter(key, String.valueOf(val));
            return this;
        }

        /**
         * Uses the same key as ID_PARAM, so Parser.getId reads this value back.
         */
        public Builder appendId(long id) {
            uriBuilder.appendQueryParameter("id", String.valueOf(id));
            return this;
        }

        public Builder putStringExtra(String key, String val) {
            intent.putExtra(key, val);
            return this;
        }

        public Builder putCharSequenceArrayExtra(String key, CharSequence[] value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putIntExtra(String key, int val) {
            intent.putExtra(key, val);
            return this;
        }

        public Builder putIntArrayExtra(String key, int[] val) {
            intent.putExtra(key, val);
            return this;
        }

        public Builder putBooleanArrayExtra(String key, boolean[] val) {
            intent.putExtra(key, val);
            return this;
        }

        public Builder putSerializableExtra(String key, Serializable val) {
            intent.putExtra(key, val);
            return this;
        }

        /**
         * Stores o as a JSON string extra, which the receiver has to parse itself.
         */
        public Builder putJsonExtra(String key, Object o) {
            return putStringExtra(key, GSON.toJson(o));
        }

        /**
         * Sets data on the builder's single Intent and returns that same instance, so a second
         * call reuses the Intent with the builder's latest URI.
         */
        public Intent toIntent() {
            return intent.setData(uriBuilder.build());
        }

        public Uri buildUri() {
            return uriBuilder.build();
        }

        @Override
        public String toString() {
            return uriBuilder.toString();
        }
    }

    public static class Parser {

        private Uri uri;

        public Parser(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return this.uri;
        }

        /**
         * A null intent, or one with no data, leaves uri null, and every query method then returns
         * its default.
         */
        public Parser(Intent intent) {
            this.uri = intent == null ? null : intent.getData();
        }

        /**
         * Without a uri this returns UriMatcher.NO_MATCH (-1) rather than calling the matcher.
         */
        public int getMatchCode() {
            return hasUri() ? URI_MATCHER.match(uri) : UriMatcher.NO_MATCH;
        }

        /**
         * A parameter that is present but empty counts as absent.
         */
        public boolean hasQueryParam(String key) {
            return hasUri() && !TextUtils.isEmpty(uri.getQueryParameter(key));
        }

        /**
         * Never returns null: the value comes back trimmed, and a missing or empty parameter gives
         * "".
         */
        public String getQueryParam(String key) {
            return hasQueryParam(key) ? uri.getQueryParameter(key).trim() : "";
        }

        /**
         * Parses the trimmed id parameter: "12" gives 12, a missing id gives 0, and a non-numeric
         * value such as "abc" throws NumberFormatException, which is printed and turned into 0.
         */
        public long getId() {
            long id = 0;
            try {
                return !TextUtils.isEmpty(getQueryParam(ID_PARAM)) ? Long.parseLong(getQueryParam(ID_PARAM)) : id;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        private boolean hasUri() {
            return uri != null;
        }
    }
}
