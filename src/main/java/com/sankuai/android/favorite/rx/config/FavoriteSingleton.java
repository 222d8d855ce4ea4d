/*
 * Mutable static slots that stay null until some code assigns them. TokenAsyncTask reads
 * userLockedExceptionHandler, so that slot must be set before a locked-user error arrives.
 */
package com.sankuai.android.favorite.rx.config;

import com.meituan.android.privacy.locate.MtLocationCache;
import com.sankuai.android.spawn.utils.IUserLockedExceptionHandler;

public class FavoriteSingleton {
    public static FavoriteController favoriteController;
    public static IFavoriteCityController favoriteCityController;
    public static MtLocationCache locationCache;
    public static IUserLockedExceptionHandler userLockedExceptionHandler;
}
