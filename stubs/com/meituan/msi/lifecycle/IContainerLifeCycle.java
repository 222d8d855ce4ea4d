// Stand-in for the API bridge's container lifecycle: the container's create/pause/resume/destroy.
package com.meituan.msi.lifecycle;

public interface IContainerLifeCycle {
    void onCreate();

    void onPause();

    void onResume();

    void onDestroy();
}
