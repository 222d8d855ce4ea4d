/*
 * Checks PageLoader, which loads the next page of a shared PageIterator off the main thread and
 * hands it to a registered listener. Items serves slices of a fixed five-item list by offset and
 * limit, and throws when told to fail. load registers a listener, starts the loader and idles the
 * main looper until the listener has fired. Each test makes a new loader for every page, which
 * shows that paging progress is kept in the iterator rather than in the loader.
 */
package com.sankuai.android.spawn.task;

import android.location.Location;
import android.os.Looper;

import androidx.loader.content.Loader;

import com.sankuai.model.Request;
import com.sankuai.model.pager.PageIterator;
import com.sankuai.model.pager.PageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageLoaderTest {

    /** Serves a list of five items a page at a time; fails when asked to (also the spawn list screens' tests). */
    public static class Items implements PageRequest<List<String>> {
        /**
         * Fixed source list; every slice d returns is a view of it.
         */
        public final List<String> all = Arrays.asList("a", "b", "c", "d", "e");
        /**
         * Offset and limit are set from outside through the setters below, and d slices by them
         * alone.
         */
        int offset;
        int limit;
        public boolean fail;

        public List<String> d(Request.Origin origin) throws IOException {
            if (fail) {
                throw new IOException("offline");
            }
            // Both ends are clamped to the list size, so a request past the end gives an empty
            // list instead of throwing: offset 4, limit 2 gives subList(4, 5) = [e]; offset 6
            // gives subList(5, 5) = [].
            return all.subList(Math.min(all.size(), offset), Math.min(all.size(), offset + limit));
        }

        public boolean m() {
            return false;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        /**
         * Ignored, so the page number has no effect on the slice.
         */
        public void setPage(int page) {
        }
    }

    private static List<String> load(PageLoader<List<String>> loader) throws InterruptedException {
        // One-element arrays let the anonymous listener write results that the enclosing method
        // reads afterwards.
        final Object[] got = {null};
        final boolean[] done = {false};
        loader.registerListener(0, new Loader.OnLoadCompleteListener<List<String>>() {
            @Override
            public void onLoadComplete(Loader<List<String>> l, List<String> data) {
                got[0] = data;
                done[0] = true;
            }
        });
        // The listener is registered before loading starts, so the delivery cannot be missed.
        loader.startLoading();
        idleUntil(() -> done[0]);
        // idleUntil returns quietly on timeout, so this assert is what turns a delivery that never
        // came into a failure.
        assertTrue(done[0]);
        @SuppressWarnings("unchecked")
        List<String> data = (List<String>) got[0];
        return data;
    }

    /** Idles the main looper while a loader works on its thread, until done holds (ten seconds at most; also the spawn screens' tests). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so the loop returns at once when it already
        // holds; otherwise there are at most 1000 rounds of 10 ms, about ten seconds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs the tasks posted to the main looper, which includes the loader's delivery to
            // its listener.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static PageLoader<List<String>> loader(PageIterator<List<String>> pages) {
        // Passes null for the page adjuster and the location, so pages come back as served.
        return new PageLoader<List<String>>(RuntimeEnvironment.getApplication(), null, null, false, pages);
    }

    @Test
    public void eachLoaderOfTheListLoadsTheNextPageUntilAShortOne() throws Exception {
        PageIterator<List<String>> pages = new PageIterator<List<String>>(new Items(), Request.Origin.NET, 2);

        // With page size 2 the slices are [a, b], [c, d] and then [e]; the last one is shorter
        // than the page size, so hasMore turns false and the page count stops at 3.
        assertEquals(Arrays.asList("a", "b"), load(loader(pages)));
        assertTrue(pages.hasMore());
        assertEquals(Arrays.asList("c", "d"), load(loader(pages)));
        assertEquals(Arrays.asList("e"), load(loader(pages)));
        assertFalse(pages.hasMore());
        assertEquals(3, pages.getPage());
    }

    @Test
    public void theFirstLoadDeliversThePageAsAdjustedToTheKnownLocation() throws Exception {
        PageIterator<List<String>> pages = new PageIterator<List<String>>(new Items(), Request.Origin.NET, 2);
        PageLoader<List<String>> loader = new PageLoader<List<String>>(RuntimeEnvironment.getApplication(),
                (data, location) -> Arrays.asList(data.get(1), data.get(0)), new Location("gps"), false, pages);

        assertEquals(Arrays.asList("b", "a"), load(loader));
    }

    @Test
    public void aFailedLoadDeliversNothingAndKeepsTheException() throws Exception {
        Items items = new Items();
        items.fail = true;
        PageLoader<List<String>> loader = loader(new PageIterator<List<String>>(items, Request.Origin.NET, 2));

        // A throwing request delivers null, keeps the IOException on the loader and leaves the
        // page count at 0, so a failure does not move the iterator on.
        assertNull(load(loader));
        assertTrue(loader.getException() instanceof IOException);
        assertEquals(0, loader.getPageIterator().getPage());
    }
}
