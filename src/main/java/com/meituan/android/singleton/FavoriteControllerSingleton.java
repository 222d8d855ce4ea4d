/*
 * Assembles one FavoriteController from the shared context, a UserCenter, the city controller, the
 * account provider, the location cache and the locked-user exception object. The city controller
 * reaches it through FavoriteCityController, which maps the ICityController calls onto the
 * IFavoriteCityController methods the favorite module uses.
 */
package com.meituan.android.singleton;

import android.content.Context;

import com.meituan.android.base.ICityController;
import com.meituan.android.privacy.locate.MtLocationCache;
import com.meituan.passport.UserCenter;
import com.sankuai.android.favorite.rx.config.FavoriteController;
import com.sankuai.android.favorite.rx.config.IFavoriteCityController;

public class FavoriteControllerSingleton {

    private static final LazySingletonProvider<FavoriteController> favoriteControllerProvider =
            new LazySingletonProvider<FavoriteController>() {
                @Override
                protected FavoriteController createInstance() {
                    Context context = ContextSingleton.getContext();
                    UserCenter userCenter = UserCenter.getInstance(context);
                    // The city controller is fetched at build time and kept by the adapter for as
                    // long as the favorite controller lives.
                    FavoriteCityController cityController = new FavoriteCityController(CityControllerSingleton.getCityController());
                    // GroupUserLockedExceptionUtilSingleton returns null while no provider is
                    // registered, and that null is passed on as is.
                    return new FavoriteController(context, userCenter, cityController,AccountProviderSingleton.getAccountProvider(),
                            MtLocationCache.getInstance(), GroupUserLockedExceptionUtilSingleton.getException());
                }
            };

    public static FavoriteController getFavoriteController() {
        return favoriteControllerProvider.get();
    }

    /**
     * Forwards each call without caching; a city counts as available exactly when isCityLocated
     * reports it located.
     */
    private static class FavoriteCityController implements IFavoriteCityController {
        private ICityController cityController;

        public FavoriteCityController(ICityController cityController) {
            this.cityController = cityController;
        }

        @Override
        public boolean isCityAvailable() {
            return cityController.isCityLocated();
        }

        @Override
        public long getCityId() {
            return cityController.getCityId();
        }

        @Override
        public long getLocateCityId() {
            return cityController.getLocateCityId();
        }
    }
}
