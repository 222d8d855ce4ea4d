/*
 * Has exactly one abstract method, so a lambda or method reference can implement it.
 */
package com.sankuai.android.favorite.rx.config;

/**
 * 收藏结果给外面处理的接口
 */
public interface OnFavoriteResultListener {
    void onResult(FavoriteResult result);
}
