/*
 * Supplies Glide with image bytes decoded from a Base64 string held in memory, with nothing to
 * fetch, clean up or cancel.
 */
package com.meituan.epassport.manage.utils.imageloader.loader;

import android.util.Base64;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

class Base64StreamDataFetcher implements DataFetcher<InputStream> {

    private final String data;

    public Base64StreamDataFetcher(String data) {
        this.data = data;
    }


    @Override
    public InputStream loadData(Priority priority) throws Exception {
        // NO_WRAP decoding; malformed Base64 makes Base64.decode throw IllegalArgumentException.
        byte[] encodeByte = Base64.decode(data, Base64.NO_WRAP);
        return new ByteArrayInputStream(encodeByte);
    }

    @Override
    public void cleanup() { /* nothing to cleanup */ }

    @Override
    public void cancel() { /* can't cancel */ }

    @Override
    public String getId() {
        return data;
    }
}
