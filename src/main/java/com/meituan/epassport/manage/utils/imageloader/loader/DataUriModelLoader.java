/*
 * Lets Glide load images from PNG data-URI strings. Strings with the exact prefix go to a
 * Base64StreamDataFetcher holding the text after the prefix; all others go to the wrapped string
 * loader. The Factory builds one around Glide's StreamStringLoader.
 */
package com.meituan.epassport.manage.utils.imageloader.loader;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.model.stream.StreamStringLoader;

import java.io.InputStream;

public class DataUriModelLoader implements StreamModelLoader<String> {

    private final ModelLoader<String, InputStream> delegate;

    /**
     * Matched case-sensitively and only for PNG, so "data:image/jpeg;base64,..." goes to the
     * delegate.
     */
    private static final String DATA_URI_PREFIX = "data:image/png;base64,";


    public DataUriModelLoader(ModelLoader<String, InputStream> delegate) {
        this.delegate = delegate;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        // For example, "data:image/png;base64,XYZ" gives a fetcher holding "XYZ". A null model
        // throws NullPointerException here.
        if (model.startsWith(DATA_URI_PREFIX)) {
            return new Base64StreamDataFetcher(model.substring(DATA_URI_PREFIX.length()));
        }
        return delegate.getResourceFetcher(model, width, height);
    }


    public static class Factory implements ModelLoaderFactory<String, InputStream> {

        @Override
        public ModelLoader<String, InputStream> build(Context context,
                                                  GenericLoaderFactory factories) {
            // Wrapping StreamStringLoader keeps Glide's usual handling for non-data-URI strings.
            return new DataUriModelLoader(new StreamStringLoader(context));
        }

        @Override
        public void teardown() {
        }
    }

}
