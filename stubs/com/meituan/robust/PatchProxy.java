// Stand-in for the hot-patch engine's call hook, which patched methods enter through its isSupport; extensions find their caller's frame by its name.
package com.meituan.robust;

public final class PatchProxy {

    private PatchProxy() {
    }
}
