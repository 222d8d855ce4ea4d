/*
 * Turns a finished system download into a traffic record: the id from the broadcast finds the
 * download's row, whose uri and downloaded bytes fill the record, which goes to the intercept
 * manager tagged with the tag and source set beforehand.
 */
package com.meituan.metrics.traffic.trace;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.meituan.metrics.traffic.TrafficInterceptedManager;
import com.meituan.metrics.traffic.TrafficRecord;

/**
 * Hears the system download manager's finished downloads and reports each one's received bytes as
 * a record of its tag's category.
 */
public class DownloadReceiver extends BroadcastReceiver {

    private String tag;

    private String source;

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The records' type (the background traces match it, e.g. "downloadManager"). */
    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 marks a broadcast without a download id, and nothing is recorded then.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (id == -1 || manager == null) {
            return;
        }
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            TrafficRecord record = new TrafficRecord(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
            record.rxBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // Only received bytes are known for a download, so the total equals them.
            record.total = record.rxBytes;
            TrafficRecord.Detail detail = new TrafficRecord.Detail();
            detail.category = tag;
            detail.type = source;
            record.setDetail(detail);
            // 1000 is the value the per-host and per-page traces accept, so they book this
            // download too; any failure above, such as a missing column, drops it silently.
            TrafficInterceptedManager.getInstance().onTrafficIntercepted(context, record, 1000);
        } catch (Throwable ignored) {
        }
    }
}
