/*
 * Supplies an InputStream over a raw Android resource. loadData opens the stream and keeps it so
 * that cleanup can close it later, and getId returns the resource id as text.
 */
package com.bumptech.glide.load.data;

import android.content.res.Resources;

import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;

public class StreamResourceFetcher implements DataFetcher<InputStream> {
    private final Resources resources;
    private final int resourceId;
    /**
     * Set by loadData and null until then, so cleanup before loading does nothing.
     */
    private InputStream stream;

    public StreamResourceFetcher(Resources resources, int resourceId) {
        this.resourceId = resourceId;
        this.resources = resources;
    }

    @Override
    public InputStream loadData(Priority priority) {
        return this.stream = resources.openRawResource(resourceId);
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                // A failed close is ignored, so cleanup never throws.
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public String getId() {
        return String.valueOf(resourceId);
    }

    /**
     * Cancelling does nothing; the stream is closed only by cleanup.
     */
    @Override
    public void cancel() {
    }
}
