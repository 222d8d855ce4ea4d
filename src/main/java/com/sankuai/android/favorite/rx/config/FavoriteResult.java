package com.sankuai.android.favorite.rx.config;

/**
 * The outcome of a favourites call, handed to its OnFavoriteResultListener.
 */
public class FavoriteResult {
}
