/*
 * The test turns off cache sending, initialises the singleton cache manager and adds one log. It
 * then polls the database handler until queryByDay returns rows, since the row may appear only
 * later. It checks that the row reads back with its url, data, count and prefix, and that the raw
 * url and body columns differ from those values while the url decrypts back with AES.KEY.
 */
package com.soldedor.ad.feedback.cache;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MidasCacheMangerTest {

    /** An ad log handed to the cache is kept in its database, url and body encrypted, and reads back. */
    @Test
    public void cachedLogIsStoredEncryptedAndReadsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sending is switched off before init so the log can still be found in the cache.
        CacheHornConfig.enableCacheSend = false;
        MidasCacheManger manager = MidasCacheManger.getInstance();
        manager.init(context);
        manager.addCacheLog("https://ad.example/report", 2, "data=", "data=%5B%22a%3Fx%3D1%22%5D");

        MidasDBHandler db = MidasDBHandler.getInstance(context);
        List<MidasCacheModel> rows = null;
        // Each try waits 50 ms, so 100 tries bound the wait at roughly five seconds. If no row
        // ever shows up, the size assert fails.
        for (int i = 0; i < 100 && (rows == null || rows.isEmpty()); i++) {
            Thread.sleep(50);
            rows = db.queryByDay(5, 0);
        }
        assertEquals(1, rows.size());
        MidasCacheModel row = rows.get(0);
        assertEquals("https://ad.example/report", row.url);
        assertEquals("data=%5B%22a%3Fx%3D1%22%5D", row.data);
        // A raw query skips the handler's decoding, so it sees the values exactly as they are
        // stored in the table.
        try (Cursor raw = db.getReadableDatabase().rawQuery("SELECT url, body FROM midas_cache", null)) {
            assertTrue(raw.moveToFirst());
            assertNotEquals(row.url, raw.getString(0));
            assertEquals(row.url, AES.decrypt(AES.KEY, raw.getString(0)));
            assertNotEquals(row.data, raw.getString(1));
        }
        // The count and prefix given to addCacheLog come back unchanged, and autoKey, set for the
        // stored row, must be positive.
        assertEquals(2, row.count);
        assertEquals("data=", row.prefix);
        assertTrue(row.autoKey > 0);
    }
}
