/*
 * Favorite record; FavoriteConvertUtils fills only type and id and leaves the detail, deal, poi
 * and article parts null.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class Favorite {
    public String type;
    public long id;
    public CollectDetail detail;
    public FavoriteDeal deal;
    public FavoritePoi poi;
    public FavoriteArticle article;
}
