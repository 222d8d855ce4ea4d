// Stand-in for the app-update service's state listener: download progress and flow states.
package com.meituan.android.uptodate.interfac;

import com.meituan.android.uptodate.model.VersionInfo;

public interface OnViewStateChangeListener {

    void onProgressUpdate(long currentDownloadSize, long totalSize);

    void onViewStateChange(int state, VersionInfo info, Exception exception);

    boolean checkSign();
}
