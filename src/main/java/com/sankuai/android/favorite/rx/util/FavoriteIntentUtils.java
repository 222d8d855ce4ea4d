/*
 * Turns a favorited item into a view Intent. buildIntent picks the deal, place or article builder
 * by the favorite's type string, and the matching payload must be non-null. The deal and place
 * builders start from the item's stored uri when present, or else build one from a base builder.
 * They then add tracking and type-specific query parameters and wrap the result with
 * IntentUtil.viewIntent. Articles can only be opened through a stored uri. Every path that cannot
 * build a link returns null, which callers must handle.
 */
package com.sankuai.android.favorite.rx.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.base.util.IntentUtil;
import com.sankuai.android.favorite.rx.model.Favorite;
import com.sankuai.android.favorite.rx.model.FavoriteArticle;
import com.sankuai.android.favorite.rx.model.FavoriteDeal;
import com.sankuai.android.favorite.rx.model.FavoritePoi;

public class FavoriteIntentUtils {

    /**
     * Type and payload must agree: type "poi" with a null poi returns null even if deal is set,
     * and an unknown type returns null too.
     */
    public static Intent buildIntent(Favorite favorite) {
        if (favorite == null) {
            return null;
        }
        if (TextUtils.equals("deal", favorite.type) && favorite.deal != null) {
            return buildDealIntent(favorite.deal);

        } else if (TextUtils.equals("poi", favorite.type) && favorite.poi != null) {
            return buildPoiIntent(favorite.poi);
        } else if (TextUtils.equals("article", favorite.type) && favorite.article != null) {
            return buildArticleIntent(favorite.article);
        }
        return null;
    }

    private static Intent buildDealIntent(FavoriteDeal deal) {
        Uri.Builder builder;
        if (!TextUtils.isEmpty(deal.uri)) {
            builder = Uri.parse(deal.uri).buildUpon();
        } else {
            // The builder comes from the fully qualified base-util UriUtils, while DEAL_PATH and
            // ID_PARAM come from this package's UriUtils. The built link carries did, category
            // always, and channel and optional_attrs only when non-empty.
            builder = com.meituan.android.base.util.UriUtils.newBuilder().appendPath(UriUtils.DEAL_PATH).appendQueryParameter("did", String.valueOf(deal.dealId));
            if (!TextUtils.isEmpty(deal.channel)) {
                builder.appendQueryParameter("channel", deal.channel);
            }
            builder.appendQueryParameter("category", String.valueOf(deal.category));
            if (!TextUtils.isEmpty(deal.optionalAttrs)) {
                builder.appendQueryParameter("optional_attrs", deal.optionalAttrs);
            }
        }
        // Added after either branch, so it goes on top of whatever query a stored uri already
        // carries.
        if (!TextUtils.isEmpty(deal.stid)) {
            builder.appendQueryParameter("stid", deal.stid);
        }
        return IntentUtil.viewIntent(builder.build());
    }

    private static Intent buildPoiIntent(FavoritePoi poi) {
        Uri.Builder builder;
        if (!TextUtils.isEmpty(poi.uri)) {
            builder = Uri.parse(poi.uri).buildUpon();
        } else {
            builder = com.meituan.android.base.util.UriUtils.newBuilder().appendPath("merchant").appendQueryParameter(UriUtils.ID_PARAM, String.valueOf(poi.poiId));
        }
        if (!TextUtils.isEmpty(poi.stid)) {
            builder.appendQueryParameter("stid", poi.stid);
        }
        builder.appendQueryParameter("ct_poi", poi.stid);
        if (!TextUtils.isEmpty(poi.category)) {
            builder.appendQueryParameter("category", poi.category);
        }
        builder.appendQueryParameter("showtype", poi.showType);
        // showType picks at most one extra group. cinema, hotel and travel each add "<type>=true".
        // mall adds shopping-center id, name and cate id -1, e.g. poiId 42 gives
        // shopping_center_id=42&shopping_center_cate_id=-1. Any other value adds nothing.
        if (TextUtils.equals("cinema", poi.showType)) {
            builder.appendQueryParameter("cinema", String.valueOf(true));
        } else if (TextUtils.equals("hotel", poi.showType)) {
            builder.appendQueryParameter("hotel", String.valueOf(true));
        } else if (TextUtils.equals("travel", poi.showType)) {
            builder.appendQueryParameter("travel", String.valueOf(true));
        } else if (TextUtils.equals("mall", poi.showType)) {
            builder.appendQueryParameter("shopping_center_id", String.valueOf(poi.poiId));
            builder.appendQueryParameter("shopping_center_name", poi.name);
            builder.appendQueryParameter("shopping_center_cate_id", String.valueOf(-1));
        }
        return IntentUtil.viewIntent(builder.build());
    }

    private static Intent buildArticleIntent(FavoriteArticle article) {
        // No fallback link is built for articles; an empty uri gives null, just like an unmatched
        // favorite.
        if (!TextUtils.isEmpty(article.uri)) {
            return IntentUtil.viewIntent(Uri.parse(article.uri));
        }
        return null;
    }
}
