// Stand-in for the Kwai vod player engine's (wayne vod) data-source fetch callback.
package com.kwai.video.waynevod.datasource;

public interface DataSourceFetchCallback {
    void onFetched(a_2 dataSource);
}
