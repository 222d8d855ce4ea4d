/*
 * Turns JSON text into a Favorite holding only a type and id. parseDeal reads key id and tags the
 * result deal, while parsePoi reads key poiid and tags it poi. The *_TYPE constants are separate
 * values, not the tags these parsers write.
 */
package com.sankuai.android.favorite.rx.util;

import com.sankuai.android.favorite.rx.model.Favorite;

import org.json.JSONObject;

public class FavoriteConvertUtils {

    public static final String DEAL_TYPE = "deal_type";// 团购详情页收藏
    public static final String POI_TYPE = "poi_type";// POI详情页收藏
    public static final String ARTICLE_TYPE = "article_type";// 点评文章列表
    public static final String ALBUM_TYPE = "album_type";// 点评相册列表
    public static final String WAIMAI_TYPE = "waimai_type";// 外卖页面
    public static final String HAIWAI_TYPE = "haiwai_type";// 海外

    public static Favorite parseDeal(String json) {

        JSONObject obj;
        // Malformed JSON or a non-numeric id throws into the empty catch, so the caller gets null,
        // just as it does for a missing key; {"id": 42} gives type deal, id 42.
        try {
            obj = new JSONObject(json);
            if (obj.has("id")) {
                long id = obj.getLong("id");
                Favorite fav = new Favorite();
                fav.type = "deal";
                fav.id = id;
                return fav;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public static Favorite parsePoi(String json) {

        JSONObject obj;
        try {
            obj = new JSONObject(json);
            if (obj.has("poiid")) {
                long id = obj.getLong("poiid");
                Favorite fav = new Favorite();
                fav.type = "poi";
                fav.id = id;
                return fav;
            }
        } catch (Exception e) {
        }

        return null;
    }
}
