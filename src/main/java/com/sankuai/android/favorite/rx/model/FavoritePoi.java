/*
 * Public-field data holder for a favorited place, with nested KTV and extra-tag objects.
 * FavoriteIntentUtils reads uri, poiId, stid, category, showType and name to build the link that
 * opens it.
 */
package com.sankuai.android.favorite.rx.model;

import com.google.gson.annotations.SerializedName;
import com.sankuai.model.NoProguard;

import java.util.List;

@NoProguard
public class FavoritePoi {

    /**
     * Gson reads and writes this field under the lowercase JSON key "poiid"; the other fields keep
     * their own names.
     */
    @SerializedName("poiid")
    public long poiId;
    public String name;
    public String picture;
    public double avgPrice;
    public double rating;
    public String branch;
    public String district;
    public double latitude;
    public double longitude;
    public int level;
    public String uri;
    public String showType;
    public String category;
    public String phone;
    public boolean open;
    public int status;
    public String address;
    public KTV ktv;
    public FavoriteExtra extra;
    public String ctPoi;
    public String stid;
    public int reviewCount;

    /**
     * KTV and FavoriteExtra are inner (non-static) classes, so creating one in code needs an
     * enclosing FavoritePoi instance.
     */
    @NoProguard
    public class KTV {
        public int roomCount;
    }

    @NoProguard
    public class FavoriteExtra {
        public List<String> tags;
    }
}
