/*
 * Runnable that holds a fetch callback and a data source, both final and set at construction. When
 * it runs, on whatever thread executes it, it passes them to
 * VodPlayerImpl.DataSourceFetchHandler.dispatchResult. The constructor takes the callback first
 * and the data source second.
 */
package com.kwai.video.ksmediaplayerkit.internal;

import com.kwai.video.waynevod.datasource.DataSourceFetchCallback;

class FetchTask implements Runnable {
    private final com.kwai.video.waynevod.datasource.a_2 dataSource;
    private final DataSourceFetchCallback callback;

    FetchTask(DataSourceFetchCallback fetchCallback, com.kwai.video.waynevod.datasource.a_2 dataSource) {
        this.callback = fetchCallback;
        this.dataSource = dataSource;
    }

    @Override
    public void run() {
        VodPlayerImpl.DataSourceFetchHandler.dispatchResult(this.callback, this.dataSource);
    }
}
