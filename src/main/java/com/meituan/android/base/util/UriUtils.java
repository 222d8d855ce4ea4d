/*
 * Builds app-scheme URIs and ACTION_VIEW intents for in-app navigation, and parses query
 * parameters back out of them. Builder collects the path and query on a Uri.Builder and the extras
 * on an Intent, then joins them in toIntent. Parser wraps a Uri or an intent's data and reads the
 * id and other parameters, with defaults for missing values. The path constants name destinations,
 * and a single matcher entry maps the homeinn reserve-info path to match code 1.
 */
package com.meituan.android.base.util;

import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

public class UriUtils {

  /**
   * Works despite referencing constants declared further down, because those are compile-time
   * String constants inlined by the compiler.
   */
  public static final Uri BASE_URI = new Uri.Builder()
      .scheme(UriUtils.SCHEME_APP)
      .authority(UriUtils.HOST_APP)
      .build();

    public static final String PATH_TRIP_LIST = "trip/list";
    public static final String PATH_TRAVEL_LIST = "travel/list";
    public static final String PATH_TRAVEL_HOTSALE_LIST = "travel/hotsale/list";
    public static final String PATH_TRAVEL_SEARCH_RESULT = "travel/search/result";
    public static final String PATH_HOT_TOPIC = "hottopic";
    public static final String PATH_TAKEOUT_HOME = "takeout/homepage";
    public static final String PATH_HOTEL_HOME = "hotel/homepage";
    public static final String PATH_BEAUTY_HOME = "beauty/homepage";
    public static final String PATH_SHOPPING_HOME = "shopping/homepage";
    public static final String PATH_MOVIE_LIST = "movielist";
    public static final String PATH_ONSITE_ORDER_LIST = "onsite/orderlist";
    public static final String PATH_VOUCHER_LIST = "voucher/list";
    public static final String PATH_COUPON_LIST = "coupon/list";
    public static final String PATH_LOTTERY_LIST = "lottery/list";
    public static final String PATH_REFUND = "refund";

    /**
     * Compares authority and path but not scheme; any other URI yields NO_MATCH.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    public static final int MATCH_CODE_HOMEINN_RESERVEINFO = 1;
    public static final String PATH_HOMEINN_RESERVEINFO = "homeinn/reserveinfo";

    static {

        URI_MATCHER.addURI(UriUtils.HOST_APP, PATH_HOMEINN_RESERVEINFO, MATCH_CODE_HOMEINN_RESERVEINFO);
    }

    public static final String SCHEME_HTTP = "http";
    public static final String PARAM_ID = "id";
    public static final String SCHEME_APP = "iexampleapp";

    public static final String HOST_APP = "www.exampleapp.example";

    /**
     * Returns a fresh builder on each call, so callers cannot alter BASE_URI.
     */
    public static Uri.Builder newBuilder() {
        return BASE_URI.buildUpon();
    }

    public static final String PATH_WEB = "web";
    public static final String PATH_MAP = "map";
    public static final String PATH_MAP_POI = "map/poi";
    public static final String PATH_MAP_SELECT_POINT = "map/selectpoint";

    public static final String PATH_TRAVEL_SEARCH = "travel/search";

    public static final String PATH_SEARCH = "search";
    public static final String PATH_SEARCH_RESULT = "search/result";
    public static final String PATH_DEAL = "deal";
    public static final String PATH_GROUP_DEAL_LIST = "group/deal/list";
    public static final String PATH_CITY_LIST = "city/list";
    public static final String PATH_SUBMIT_ORDER = "submitorder";
    public static final String PATH_DEAL_BRANCHES = "deal/branches";
    public static final String PATH_ORDER = "order";

    public static final String PATH_BOOKING_HOTEL = "booking/hotel";
    public static final String PATH_BOOKING_ORDER_CREATE = "booking/order/create";
    public static final String PATH_BOOKING_ORDER_PAY = "booking/order/pay";
    public static final String PATH_BOOKING_ORDER_PAY_RESULT = "booking/order/pay/result";
    public static final String PATH_TOUR_TICKET_BOOK= "tour/ticket/book";
    public static final String PATH_SURVEY = "survey";
    public static final String PATH_TRIP_HOME = "trip/homepage";
    public static final String PATH_TRAVEL_HOME = "travel/homepage";

  /**
   * Extras go into the Intent as they are added; the URI is built and attached only when toIntent
   * is called.
   */
  public static class Builder {
      private Uri.Builder builder;
      private Intent intent;

      public Builder(String path) {
        builder = new Uri.Builder();
        builder.scheme(SCHEME_APP);
        builder.authority(HOST_APP);
        // The encoded path is appended as given, so "deal/branches" becomes two segments and
        // nothing is percent-encoded.
        builder.appendEncodedPath(path);
        intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
      }

      /**
       * Keeps the given URI's scheme, host, path and query, and adds to them.
       */
      public Builder(Uri uri) {
          intent = new Intent();
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.setAction(Intent.ACTION_VIEW);
          builder = uri.buildUpon();
      }

      public Builder putIntExtra(String name, int value) {
          intent.putExtra(name, value);
          return this;
      }

      public Builder putSerializableExtra(String name, Serializable value) {
          intent.putExtra(name, value);
          return this;
      }

      public Builder putStringExtra(String name, String value) {
          intent.putExtra(name, value);
          return this;
      }

      public Builder putIntArrayExtra(String name, int[] value) {
          intent.putExtra(name, value);
          return this;
      }

      public Builder putCharSequenceArrayExtra(String name, CharSequence[] value) {
          intent.putExtra(name, value);
          return this;
      }

      public Builder putBooleanArrayExtra(String name, boolean[] value) {
          intent.putExtra(name, value);
          return this;
      }

      public Builder appendId(long id) {
          // For example, appendId(42) adds id=42 to the query.
          builder.appendQueryParameter(PARAM_ID, String.valueOf(id));
          return this;
      }

      public Builder appendParam(String key, Object value) {
          // String.valueOf turns a null value into the text "null".
          builder.appendQueryParameter(key, String.valueOf(value));
          return this;
      }

      public Uri build2() {
          return builder.build();
      }

      @Override
      public String toString() {
          return builder.toString();
      }

      public Intent toIntent() {
          // Sets the data on the same intent each time, so repeated calls return one intent
          // carrying the latest URI.
          return intent.setData(builder.build());
      }
  }

  public static class Parser {

      private Uri uri;

      public Parser(Uri uri) {
          this.uri = uri;
      }

      public Parser(Intent intent) {
          // A null intent, or one without data, leaves the parser empty, and every reader then
          // returns its default.
          uri = intent == null ? null : intent.getData();
      }

      private boolean hasUri() {
          return uri != null;
      }

      public int getMatchCode() {
          // Without a URI the result is NO_MATCH, the same as for an unregistered path.
          return hasUri() ? URI_MATCHER.match(uri) : UriMatcher.NO_MATCH;
      }

      public boolean hasQueryParam(String name) {
        // Blank or absent parameters count as missing, so they read back as "".
        return hasUri() && !TextUtils.isEmpty(uri.getQueryParameter(name));
      }

      public long getId() {
          try {
              // Reads the trimmed id: "?id=15" gives 15, a missing id gives 0, and a non-numeric
              // one such as "abc" prints the exception and gives 0.
              return !TextUtils.isEmpty(getQueryParam(PARAM_ID)) ? Long.parseLong(getQueryParam(PARAM_ID)) : 0L;
          } catch (Exception e) {
              e.printStackTrace();
          }
          return 0L;
      }

      public String getQueryParam(String key) {
        // Trimming means " 7 " is returned as "7".
        return hasQueryParam(key) ? uri.getQueryParameter(key).trim() : "";
      }

      public Uri getUri() {
        return uri;
      }
  }
}
