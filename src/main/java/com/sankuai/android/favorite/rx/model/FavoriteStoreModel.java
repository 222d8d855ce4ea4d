/*
 * Id, type and optional detail for one stored favorite; the two-argument constructor leaves detail
 * null, while the three-argument one also sets it.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class FavoriteStoreModel {
    public long id;
    public String type;
    public CollectDetail detail;

    public FavoriteStoreModel(long id, String type) {
        this.id = id;
        this.type = type;
    }

    public FavoriteStoreModel(long id, String type, CollectDetail detail) {
        this.id = id;
        this.type = type;
        this.detail = detail;
    }
}
