// Stand-in for the hot-patch engine's patch index: a patch lists the classes it patches.
package com.meituan.robust;

import java.util.List;

public interface PatchesInfo {
    List<PatchedClassInfo> getPatchedClassesInfo();
}
