/*
 * Wraps a Loader of MtLocation so callers can start, stop and listen to location loads through a
 * listener that receives only the location.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.MtLocation;

@Keep
public class LocationLoaderProxy {


    private final Loader<MtLocation> mLoader2;

    public LocationLoaderProxy(Loader<MtLocation> loder){
        mLoader2 = loder;
    }

    public void registerListener(int id, final OnLoadCompleteListener onLoadCompleteListener) {
        // The adapter drops the Loader argument and hands the location, which may be null, to the
        // caller's listener registered under the given id.
        mLoader2.registerListener(id, new Loader.OnLoadCompleteListener<MtLocation>() {
            @Override
            public void onLoadComplete(Loader<MtLocation> loader, MtLocation mtLocation) {
                onLoadCompleteListener.onLoadComplete(mtLocation);
            }
        });
    }

    public void startLoading() {
        mLoader2.startLoading();
    }

    public void stopLoading() {
        mLoader2.stopLoading();
    }

    @Keep
    public interface OnLoadCompleteListener {
        void onLoadComplete(@Nullable MtLocation l);
    }
}
