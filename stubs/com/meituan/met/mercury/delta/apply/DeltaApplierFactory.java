// Stand-in for the resource SDK's delta-patch engine (binary diff appliers). No such engine is here:
// no bundle is listed as patchable and every applier fails, so callers fetch the whole file instead.
package com.meituan.met.mercury.delta.apply;

import com.meituan.met.mercury.delta.shared.DeltaMethodEnum;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class DeltaApplierFactory {

    private DeltaApplierFactory() {
    }

    /**
     * Names of the bundles that the engine can patch: none.
     */
    public static List<String> getBundleNames() {
        return Collections.emptyList();
    }

    public static DeltaApplier getApplier(final DeltaMethodEnum method) {
        return new DeltaApplier() {
            @Override
            public void apply(String basePath, String patchPath, String outPath) throws IOException {
                throw new IOException("no delta engine for " + method);
            }
        };
    }
}
