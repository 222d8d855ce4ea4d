// Stand-in for the React Native host's first-screen time logger of a root view. Its two members
// keep the names the callers use (the host's own names are not known): g is told a laid-out tag,
// d is handed the root view when the laid-out tags are reported.
package com.facebook.react.log;

import android.view.View;

import com.facebook.react.uimanager.NativeViewHierarchyManager;

public interface IReactFsTimeLogger {

    void d(View rootView, NativeViewHierarchyManager nativeViewHierarchyManager);

    void g(int tag, NativeViewHierarchyManager nativeViewHierarchyManager);
}
