/*
 * Public-field data holder for a favorited deal. FavoriteIntentUtils opens uri when present,
 * otherwise builds a deal link from dealId, channel, category and optionalAttrs, and adds stid
 * either way.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class FavoriteDeal {
    public long dealId;
    public String title;
    public String imageUrl;
    public String region;
    public double price;
    public String validTime;
    public String address;
    public String uri;
    public String channel;
    public int dealType;
    public String category;
    public String optionalAttrs;
    public int reviewCount;
    public int flags;
    public String shopName;
    public int status;
    public long expireTime;
    public String couponInfo;
    public String stid;
    public int saleCount;
    public int extraCode;
}
