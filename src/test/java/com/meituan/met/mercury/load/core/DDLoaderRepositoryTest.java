/*
 * Drives a real DDLoader for the business navi against files in the app's files directory. Two
 * versions of one resource are cached and loaded with LOCAL_ONLY, then the newer one is released
 * and the load repeated, and finally the load runs after the last file is gone. A second test
 * checks DDDProcessLock on the store's lock file: after one holder releases and another acquires,
 * a channel opened earlier in the same process may not lock it.
 */
package com.meituan.met.mercury.load.core;

import android.app.Application;

import com.meituan.met.mercury.load.bean.ResourceNameVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * A business's loader keeps the resources that reach the device in its resource store
 * (DDLoader.db) and loads the newest present one from there; a released version is marked
 * deleted and its file goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DDLoaderRepositoryTest {

    @Test
    public void aResourceLoadsFromTheStoreNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Init runs before getLoader, with null as its second argument.
        DDLoaderManager.init(app, null);
        DDLoader loader = DDLoaderManager.getLoader("navi");
        File v1 = write(app, "plugin-1.0.zip");
        File v2 = write(app, "plugin-2.0.zip");
        // Each resource names the business other, yet the loads below report navi and the other
        // loader has none. The loader that adds a resource therefore decides its business.
        loader.addCachedResource(new DDResource("other", "plugin", "1.0", v1.getPath(), v1.length()));
        loader.addCachedResource(new DDResource("other", "plugin", "2.0", v2.getPath(), v2.length()));

        // The store file is expected under files/ddd once a resource has been added.
        assertTrue(new File(app.getFilesDir(), "ddd/DDLoader.db").exists());
        // With 1.0 and 2.0 both present, LOCAL_ONLY must return 2.0, the higher version.
        assertEquals("2.0", load(loader, "plugin", DDLoadStrategy.LOCAL_ONLY).getVersion());
        assertEquals("navi", load(loader, "plugin", DDLoadStrategy.LOCAL_ONLY).getBusiness());
        assertTrue(DDLoaderManager.getLoader("other").getCachedResources(app, "plugin").isEmpty());

        // Releasing 2.0 removes its file and leaves 1.0 as the newest present version, with a
        // single cached entry left.
        loader.releaseResources(Collections.singletonList(new ResourceNameVersion("plugin", "2.0")));
        assertFalse(v2.exists());
        assertEquals("1.0", load(loader, "plugin", DDLoadStrategy.LOCAL_ONLY).getVersion());
        assertEquals(1, loader.getCachedResources(app, "plugin").size());

        // Deleting 1.0's file outside the loader leaves no present version, so a local-only load
        // must fail with ERROR_CODE_NO_LOCAL_RESOURCE.
        v1.delete();
        List<Object> results = new ArrayList<>();
        loader.load("plugin", DDLoadStrategy.LOCAL_ONLY, new DDLoadParams(1), callback(results));
        // results.get(0) exists only if the callback ran before load returned. The cast fails if a
        // resource came back instead of an exception.
        assertEquals(DDLoaderException.ERROR_CODE_NO_LOCAL_RESOURCE, ((DDLoaderException) results.get(0)).getErrCode());
    }

    @Test
    public void aWaiterAndALaterAcquirerLockTheSameFile() throws Exception {
        File path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ddd/DDLoader.lock");
        // Two separate lock objects are created on one path.
        DDDProcessLock holder = DDDProcessLock.create(path.getPath());
        holder.acquire();
        // The waiter opened the lock file while the holder had it locked.
        try (FileOutputStream waiter = new FileOutputStream(path, true)) {
            holder.release();
            DDDProcessLock next = DDDProcessLock.create(path.getPath());
            next.acquire();
            // Java file locks are held per JVM, so while next holds the file, tryLock on any other
            // channel to it in this process throws OverlappingFileLockException. That throw shows
            // next locks the same file the waiter opened before the release.
            assertThrows(OverlappingFileLockException.class, () -> waiter.getChannel().tryLock());
            next.release();
        }
    }

    private static File write(Application app, String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    /**
     * Assumes load reports synchronously; a failure result would make the cast throw
     * ClassCastException.
     */
    private static DDResource load(DDLoader loader, String name, DDLoadStrategy strategy) {
        List<Object> results = new ArrayList<>();
        loader.load(name, strategy, new DDLoadParams(1), callback(results));
        return (DDResource) results.get(0);
    }

    /**
     * Collects either the resource or the exception into one list, so a test can tell which
     * callback ran from the element's type.
     */
    private static LoadCallback callback(List<Object> results) {
        return new LoadCallback() {
            @Override
            public void onSuccess(DDResource resource) {
                results.add(resource);
            }

            @Override
            public void onFail(Exception e) {
                results.add(e);
            }
        };
    }
}
