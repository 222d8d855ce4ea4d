/*
 * Builds the Intents that route to in-app screens: merchant and mall details, review editing, a
 * user's homepage and hotel booking. Most builders add a path and query parameters to a URI
 * builder and finish in viewIntent, which wraps the URI in an ACTION_VIEW intent. The detail
 * builders that take a Poi also serialise the whole object to JSON with the shared GsonProvider
 * and attach it as the "merchant" extra, so the receiving screen gets the object alongside the
 * URI.
 */
package com.meituan.android.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.text.TextUtils;

import com.sankuai.meituan.model.GsonProvider;
import com.sankuai.meituan.model.dao.Poi;

public class IntentUtil {

    /**
     * Always adds CATEGORY_DEFAULT. A null extras bundle leaves the intent with no extras;
     * otherwise every entry of the bundle is added as an extra.
     */
    public static Intent viewIntentWithExtras(Uri data, Bundle extras) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, data);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public static Intent viewIntent(Uri data) {
        return viewIntentWithExtras(data, null);
    }

    public static final class EditPoiReviewJump {

        /**
         * Unlike most builders here, this returns a bare ACTION_VIEW intent without the default
         * category. The path is appended already encoded, so its slash stays a separator, while
         * the name goes through appendQueryParameter and is percent-encoded: id 12 and name "A B"
         * give id=12&poi_title=A%20B.
         */
        public static Intent poiReview(long poiId, String poiName) {
            final Builder builder = UriUtils.newBuilder();
            builder.appendEncodedPath("poi/review");
            builder.appendQueryParameter("id", String.valueOf(poiId));
            builder.appendQueryParameter("poi_title", poiName);
            return new Intent(Intent.ACTION_VIEW, builder.build());
        }
    }

    public static final class UserHomepageJump {

        /**
         * A non-positive uid leaves out the uid parameter, so uid 0 yields just the userreview
         * path, while uid 5 adds uid=5.
         */
        public static Intent userHomepage(long uid) {
            final Builder builder = UriUtils.newBuilder().appendEncodedPath("userreview");
            if (uid > 0) {
                builder.appendQueryParameter("uid", String.valueOf(uid));
            }
            return IntentUtil.viewIntent(builder.build());
        }
    }

    public static final class BookHotelDetailJump {

        /**
         * Targets the screen by a custom action string rather than by URI, so it resolves only
         * through a matching intent filter; the id and name travel as extras.
         */
        public static Intent bookHotelDetail(Context context, long poiId, String poiName) {
            Intent intent = new Intent("com.meituan.android.intent.action.book_hotel_detail");
            intent.putExtra("poi_id", poiId);
            intent.putExtra("poi_name", poiName);
            return intent;
        }

        /**
         * Same action and extras as bookHotelDetail, plus the full Poi serialised to a JSON string
         * under "poi", which a receiver must parse to rebuild the object.
         */
        public static Intent bookHotelDetailForPoi(Context context, Poi poi) {
            Intent intent = new Intent("com.meituan.android.intent.action.book_hotel_detail");
            intent.putExtra("poi_id", poi.getId());
            intent.putExtra("poi_name", poi.getName());
            intent.putExtra("poi", GsonProvider.getInstance().getGson().toJson(poi));
            return intent;
        }
    }

    public static final class PoiDetailJump {

        /**
         * Passes the POI's own show type, which decides the flag parameters added in poiDetail.
         */
        public static Intent poi(Poi poi) {
            return poiDetail(poi, poi.getShowType());
        }

        public static Intent movieDetail(Poi poi, long movieId) {
            return movieMerchant(poi, poi.getShowType(), movieId);
        }

        /**
         * Always opens the merchant path by id, even when the Poi has a detail URL, and only
         * cinema and hotel get a flag. Example: id 42, showType "cinema", movieId 7 gives
         * merchant?id=42&showtype=cinema&cinema=true&movie_id=7. Here the channel travels only as
         * an extra, not in the query.
         */
        public static Intent movieMerchant(Poi poi, String showType, long movieId) {
            Builder builder = UriUtils.newBuilder()
                    .appendPath("merchant")
                    .appendQueryParameter("id", String.valueOf(poi.getId()));
            builder.appendQueryParameter("showtype", showType);
            if (TextUtils.equals("cinema", showType)) {
                builder.appendQueryParameter("cinema", String.valueOf(true));
            }
            if (TextUtils.equals("hotel", showType)) {
                builder.appendQueryParameter("hotel", String.valueOf(true));
            }
            builder.appendQueryParameter("movie_id", String.valueOf(movieId));
            Intent intent = IntentUtil.viewIntent(builder.build());
            intent.putExtra("merchant", GsonProvider.getInstance().getGson().toJson(poi));
            if (!TextUtils.isEmpty(poi.getChannel())) {
                intent.putExtra("channel", poi.getChannel());
            }

            return intent;
        }

        /**
         * A non-empty detail URL becomes the base and keeps its existing query, with these
         * parameters added after it; otherwise the base is the merchant path with the POI id. The
         * channel goes both into the query and into an extra. Since the four show-type checks
         * compare against distinct strings, at most one of cinema, hotel, travel or mall adds its
         * parameters.
         */
        public static Intent poiDetail(Poi poi, String showtype) {

            Builder builder;
            if (!TextUtils.isEmpty(poi.getDetailUrl())) {
                builder = Uri.parse(poi.getDetailUrl()).buildUpon();
            } else {
                builder = UriUtils.newBuilder().appendPath("merchant")
                        .appendQueryParameter("id", String.valueOf(poi.getId()));
            }

            builder.appendQueryParameter("ct_poi", poi.getCtPoi());
            if (!TextUtils.isEmpty(poi.getChannel())) {
                builder.appendQueryParameter("channel", poi.getChannel());
            }

            builder.appendQueryParameter("showtype", showtype);
            if (TextUtils.equals("cinema", showtype)) {
                builder.appendQueryParameter("cinema", String.valueOf(true));
            }
            if (TextUtils.equals("hotel", showtype)) {
                builder.appendQueryParameter("hotel", String.valueOf(true));
            }
            if (TextUtils.equals("travel", showtype)) {
                builder.appendQueryParameter("travel", String.valueOf(true));
            }
            if (TextUtils.equals("mall", showtype)) {
                //详情页相关信息传递
                builder.appendQueryParameter("shopping_center_id", String.valueOf(poi.getId()));
                // The category id is fixed at -1 here; poiDetailWithSource sends the POI's own
                // category instead.
                builder.appendQueryParameter("shopping_center_name", poi.getName());
                builder.appendQueryParameter("shopping_center_cate_id", String.valueOf(-1));
                //ct_poi本身
                builder.appendQueryParameter("ct_poi", poi.getCtPoi());
            }
            // The whole POI is serialised by the shared Gson instance and attached as "merchant";
            // the channel extra is added only when it is non-empty.
            Intent intent = IntentUtil.viewIntent(builder.build());
            intent.putExtra("merchant", GsonProvider.getInstance().getGson().toJson(poi));
            if (!TextUtils.isEmpty(poi.getChannel())) {
                intent.putExtra("channel", poi.getChannel());
            }

            return intent;
        }

        /**
         * Mirrors poiDetail with three differences: the channel is not put in the query, only in
         * the extra; the mall case sends poi.getCateId() instead of -1; and it adds scfrom as
         * shopping_center_from. A mall POI with category 3 and scfrom 2 gets
         * shopping_center_cate_id=3 and shopping_center_from=2.
         */
        public static Intent poiDetailWithSource(Poi poi, String showtype, int scfrom) {

            Builder builder;
            if (!TextUtils.isEmpty(poi.getDetailUrl())) {
                builder = Uri.parse(poi.getDetailUrl()).buildUpon();
            } else {
                builder = UriUtils.newBuilder().appendPath("merchant")
                        .appendQueryParameter("id", String.valueOf(poi.getId()));
            }

            builder.appendQueryParameter("ct_poi", poi.getCtPoi());
            builder.appendQueryParameter("showtype", showtype);
            if (TextUtils.equals("cinema", showtype)) {
                builder.appendQueryParameter("cinema", String.valueOf(true));
            }
            if (TextUtils.equals("hotel", showtype)) {
                builder.appendQueryParameter("hotel", String.valueOf(true));
            }
            if (TextUtils.equals("travel", showtype)) {
                builder.appendQueryParameter("travel", String.valueOf(true));
            }
            if (TextUtils.equals("mall", showtype)) {
                //详情页相关信息传递
                builder.appendQueryParameter("shopping_center_id", String.valueOf(poi.getId()));
                builder.appendQueryParameter("shopping_center_name", poi.getName());
                builder.appendQueryParameter("shopping_center_cate_id", "" + poi.getCateId());
                //ct_poi本身
                builder.appendQueryParameter("ct_poi", poi.getCtPoi());
                builder.appendQueryParameter("shopping_center_from",String.valueOf(scfrom));
            }
            Intent intent = IntentUtil.viewIntent(builder.build());
            intent.putExtra("merchant", GsonProvider.getInstance().getGson().toJson(poi));
            if (!TextUtils.isEmpty(poi.getChannel())) {
                intent.putExtra("channel", poi.getChannel());
            }

            return intent;
        }

        /**
         * Builds from an id alone, so it attaches no Poi JSON and no channel extra. Only cinema,
         * hotel and travel add a flag here.
         */
        public static Intent merchant(long id, String showType) {
            Builder builder = UriUtils.newBuilder().appendPath("merchant")
                    .appendQueryParameter("id", String.valueOf(id));
            builder.appendQueryParameter("showtype", showType);
            if (TextUtils.equals("cinema", showType)) {
                builder.appendQueryParameter("cinema", String.valueOf(true));
            }
            if (TextUtils.equals("hotel", showType)) {
                builder.appendQueryParameter("hotel", String.valueOf(true));
            }
            if (TextUtils.equals("travel", showType)) {
                builder.appendQueryParameter("travel", String.valueOf(true));
            }
            return IntentUtil.viewIntent(builder.build());
        }

        /**
         * The cinema_detail string is attached unchanged on top of the full poiDetail intent.
         */
        public static Intent cinemaDetail(Poi poi, String showType, String cinemaDetailJson) {
            Intent intent = poiDetail(poi, showType);
            intent.putExtra("cinema_detail", cinemaDetailJson);
            return intent;
        }

        /**
         * A non-positive itemId is sent as id=0, but shopping_center_id keeps the raw value:
         * itemId -5 gives id=0 and shopping_center_id=-5. The ct_poi parameter carries cateName
         * here.
         */
        public static Intent mall(long itemId, String itemName, long cateId, String cateName) {
            Builder builder = UriUtils.newBuilder().appendPath("merchant");
            if (itemId <= 0) {
                builder.appendQueryParameter("id", "0");
            } else {
                builder.appendQueryParameter("id", String.valueOf(itemId));
            }
            builder.appendQueryParameter("showtype", "mall");

            //详情页相关信息传递
            builder.appendQueryParameter("shopping_center_id", itemId + "");
            builder.appendQueryParameter("shopping_center_name", itemName);
            builder.appendQueryParameter("shopping_center_cate_id", cateId + "");
            //ct_poi本身
            builder.appendQueryParameter("ct_poi", cateName);
            return IntentUtil.viewIntent(builder.build());
        }
    }
}
