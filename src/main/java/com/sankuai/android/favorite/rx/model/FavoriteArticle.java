/*
 * Public-field data holder for a favorited article; FavoriteIntentUtils opens its uri when
 * non-empty.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class FavoriteArticle {

    public long id;
    public String title;
    public String summary;
    public String imageUrl;
    public String uri;
    public String author;
    public int type;

}
