package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

/**
 * A favourite's detail as the favourites service stores it.
 */
@NoProguard
public class CollectDetail {
}
