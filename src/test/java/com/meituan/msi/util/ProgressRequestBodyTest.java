/*
 * Writes one progress-reporting request body twice, into two separate buffers, as a retried upload
 * would, and checks that each buffer gets the whole text exactly once.
 */
package com.meituan.msi.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressRequestBodyTest {

    @Test
    public void secondWriteGoesToTheNewSink() throws Exception {
        RequestBody body = new ProgressRequestBody(null,
                RequestBody.create(MediaType.parse("text/plain"), "order-7"),
                new RequestProgressListener("UploadTask.onProgressUpdate", "1", null));
        Buffer first = new Buffer();
        Buffer retry = new Buffer();

        body.writeTo(first);
        body.writeTo(retry);

        // Both buffers are read only after both writes, so a second write landing in the first
        // sink would show here as doubled text in the first buffer and an empty retry.
        assertEquals("order-7", first.readUtf8());
        assertEquals("order-7", retry.readUtf8());
    }
}
