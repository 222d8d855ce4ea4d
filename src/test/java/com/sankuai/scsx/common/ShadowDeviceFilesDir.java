package com.sankuai.scsx.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * The host's files dir for the app, laid out as on a device: the app can't look above its own
 * data dir (Robolectric's temp dirs are readable all the way up). Relative to the tests' working
 * directory, target/, and new for each run, as after a fresh install.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowDeviceFilesDir extends ShadowContextImpl {

    private static final String DATA_DIR = "app-data-" + System.currentTimeMillis();

    @Implementation
    protected File getFilesDir() {
        File dir = new File(DATA_DIR, "files");
        dir.mkdirs();
        return dir;
    }
}
