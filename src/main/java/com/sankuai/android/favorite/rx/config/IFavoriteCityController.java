/*
 * Supplies the current and located city ids, and whether the city is usable.
 */
package com.sankuai.android.favorite.rx.config;

public interface IFavoriteCityController {
    long getCityId();

    long getLocateCityId();

    boolean isCityAvailable();
}
