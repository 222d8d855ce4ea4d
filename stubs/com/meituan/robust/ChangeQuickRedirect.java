// Stand-in for the hot-patch engine's redirect type: a patched class holds one static field of this
// type, and a patch object set there takes over the class's patched methods.
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
