/*
 * Gives Picasso a new DioImageDataFetcher for every request on a DioFile model, so each load gets
 * its own one-shot fetcher whose cleanup drops the file.
 */
package com.meituan.android.picassohelper;

import com.meituan.dio.easy.DioFile;
import com.squareup.picasso.load.data.DataFetcher;
import com.squareup.picasso.load.data.ModelLoader;

import java.io.InputStream;

public class DioImageModelLoader implements ModelLoader<DioFile, InputStream>{

    @Override
    public DataFetcher<InputStream> getResourceFetcher(DioFile model, int width, int height) {
        return new DioImageDataFetcher(model);
    }
}
