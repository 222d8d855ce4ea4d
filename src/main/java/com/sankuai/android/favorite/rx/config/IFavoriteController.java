package com.sankuai.android.favorite.rx.config;

import android.app.Activity;

import com.sankuai.android.favorite.rx.model.Favorite;

import java.util.Map;

/**
 * 收藏
 */
public interface IFavoriteController {
    /**
     * 添加收藏
     *
     * @param activity
     * @param listener
     * @param id
     * @param type
     */
    void addFavoriteAsync(Activity activity, OnFavoriteResultListener listener, long id, String type);

    // 旧接口
    @Deprecated
    FavoriteResult addFavoriteById(long id, String type);

    // 旧接口
    @Deprecated
    FavoriteResult addFavorite(Favorite favorite);

    /**
     * 添加多条收藏。
     *
     * @param strings
     * @return
     */
    // 旧接口
    @Deprecated
    FavoriteResult addFavorites(String[] strings);

    /**
     * 取消收藏
     *
     * @param activity
     * @param listener
     * @param type
     * @param ids
     */
    void deleteFavoritesAsync(Activity activity, OnFavoriteResultListener listener, String type, long... ids);

    // 旧接口
    @Deprecated
    FavoriteResult deleteFavorites(String type, long... ids);

    // 旧接口
    @Deprecated
    void deleteFavoriteType(String type);

    /**
     * 是否已经被收藏
     *
     * @param id
     * @param type
     * @param force
     * @return
     */
    boolean isFavorited(long id, String type, boolean force);

    /**
     * Unlike addFavoriteAsync, this takes the id as a String and sends extra key/value pairs with
     * it, reporting through the listener.
     */
    void addFavoriteWithExtras(Activity activity, OnFavoriteResultListener listener, String id, String type, int ver, long l, Map<String, String> hashMap);

    /**
     * Takes no type or ids, unlike deleteFavoriteType and deleteFavoritesAsync.
     */
    void clearFavorites();
}
