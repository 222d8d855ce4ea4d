// Stand-in for the resource SDK's delta-patch applier: writes base + patch to out.
package com.meituan.met.mercury.delta.apply;

import java.io.IOException;

public interface DeltaApplier {
    void apply(String basePath, String patchPath, String outPath) throws IOException;
}
