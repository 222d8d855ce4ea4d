package com.sankuai.scsx.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * The host's data dir for the app, laid out as on a device: files, shared_prefs, databases and
 * cache all lie in it, and the app can't read the dir above it (Robolectric's temp dirs are
 * readable all the way up). With {@code -Dstart.keep=DIR} (relative to the project) it is DIR
 * and survives between runs, as on a device; otherwise it is new for each run, as after a fresh
 * install, under the tests' working directory, target/.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowDeviceFilesDir extends ShadowContextImpl {

    private static final File DATA_DIR = dataDir(System.getProperty("start.keep", ""));

    static File dataDir(String keep) {
        if (keep.isEmpty()) {
            return new File("app-data-" + System.currentTimeMillis()).getAbsoluteFile();
        }
        File dir = new File(keep);
        return dir.isAbsolute() ? dir : new File(System.getProperty("basedir", ".."), keep).getAbsoluteFile();
    }

    /** Where the app's data lies on the host. */
    protected File dataDir() {
        return DATA_DIR;
    }

    @Implementation
    protected File getDataDir() {
        File dir = dataDir();
        dir.mkdirs();
        return new DeviceDir(dir.getPath(), new DeviceDir(dir.getParent(), null, false), true);
    }

    @Implementation
    protected File getFilesDir() {
        File dir = new DeviceDir(new File(dataDir(), "files").getPath(), getDataDir(), true);
        dir.mkdirs();
        return dir;
    }

    /** A dir as the app sees it on a device: its parent as given, readable or not. */
    private static final class DeviceDir extends File {
        private final File parent;
        private final boolean readable;

        DeviceDir(String path, File parent, boolean readable) {
            super(path);
            this.parent = parent;
            this.readable = readable;
        }

        @Override
        public File getParentFile() {
            return parent;
        }

        @Override
        public boolean canRead() {
            return readable && super.canRead();
        }
    }
}
