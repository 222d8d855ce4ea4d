package com.meituan.android.picassohelper;

import com.meituan.dio.easy.DioFile;
import com.meituan.dio.utils.IOUtil;
import com.squareup.picasso.load.data.DataFetcher;

import java.io.InputStream;

/**
 * Fetches a DioFile's bytes for Picasso. Each instance serves one load, because cleanup() drops the
 * file.
 */
public class DioImageDataFetcher implements DataFetcher<InputStream> {

    protected DioFile file;
    protected InputStream stream;

    public DioImageDataFetcher(DioFile file) {
        this.file = file;
    }

    @Override
    public void cancel() {

    }

    // Closes the opened stream and releases the file.
    @Override
    public void cleanup() {
        if (stream != null) {
            IOUtil.closeQuietly(stream);
        }
        // After this, getId() returns null and loadData() cannot be called again.
        file = null;
    }

    // Opens the stream of the file.
    @Override
    public InputStream loadData() throws Exception {
        // Kept in the field so that cleanup() can close it once Picasso is done.
        stream = file.getInputStream();
        return stream;
    }

    @Override
    public String getId() {
        return file != null ? file.getPath() : null;
    }
}
