// Stand-in for the React Native runtime: the callback a permission request reports its result to.
package com.facebook.react.modules.core;

public interface PermissionListener {

    /** True when the listener is done and can be dropped. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
