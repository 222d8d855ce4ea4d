package com.sankuai.android.favorite.rx.config;

import android.content.Context;

import com.meituan.android.privacy.locate.MtLocationCache;
import com.meituan.passport.UserCenter;
import com.sankuai.android.favorite.rx.util.FavoriteUtils;
import com.sankuai.android.spawn.utils.IUserLockedExceptionHandler;
import com.sankuai.model.AccountProvider;

import java.io.File;

/**
 * The favourites controller: built once (FavoriteControllerSingleton), it hands its hooks to
 * FavoriteSingleton and keeps the user's favourites under its cache folder.
 */
public class FavoriteController {

    private final Context context;

    public FavoriteController(Context context, UserCenter userCenter, IFavoriteCityController cityController,
                              AccountProvider accountProvider, MtLocationCache locationCache, Object userLockedExceptionHandler) {
        this.context = context;
        FavoriteSingleton.favoriteController = this;
        FavoriteSingleton.favoriteCityController = cityController;
        FavoriteSingleton.locationCache = locationCache;
        FavoriteSingleton.userLockedExceptionHandler = (IUserLockedExceptionHandler) userLockedExceptionHandler;
    }

    /**
     * Drops every favourite kept on the device (at logout).
     */
    public void clearFavorites() {
        FavoriteUtils.deleteRecursively(new File(context.getFilesDir(), "favorite"));
    }
}
