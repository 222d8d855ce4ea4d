// Stand-in for the dynamic loader's download callback.
package com.meituan.android.loader;

public interface DynLoaderDownloadCallBack {
    void onDynDownloadSuccess();

    void onDynDownloadFailure();
}
