// Stand-in for the MRN engine's bundle updater: it asks the bundle update server for new versions
// of the installed bundles. The update server is not part of this build: a check hands the installed
// bundles' names to the engine stand-in's pre-download list.
package com.meituan.android.mrn.update;

import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNManager;

import java.util.ArrayList;
import java.util.List;

public class MRNUpdater {

    private static final MRNUpdater INSTANCE = new MRNUpdater();

    public static MRNUpdater getInstance() {
        return INSTANCE;
    }

    /** Checks every installed bundle for a new version. */
    public void checkUpdateAll() {
        List<String> names = new ArrayList<>();
        for (MRNBundle bundle : MRNBundleManager.sharedInstance().getAllBundles()) {
            if (!names.contains(bundle.name)) {
                names.add(bundle.name);
            }
        }
        MRNManager.preDownload(MRNManager.getContext(), names);
    }

    /** The bundle environment (its update server) changed; this stand-in holds no connection to it. */
    public void onEnvironmentChanged() {
    }
}
