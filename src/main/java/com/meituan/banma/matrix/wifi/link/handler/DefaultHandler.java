/*
 * Saves one data entity under its link. The link is registered with LinkReporter and its id is set
 * on the entity. Real-time links then put the entity on the in-memory board and trigger a send,
 * while other links insert a cached copy into the database.
 */
package com.meituan.banma.matrix.wifi.link.handler;

import android.database.sqlite.SQLiteDiskIOException;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.matrix.wifi.link.report.LinkReporter;
import com.meituan.banma.matrix.wifi.link.storage.IotDataBoard;
import com.meituan.banma.matrix.wifi.link.storage.IotDatabase;
import com.meituan.banma.matrix.wifi.link.storage.entity.DataEntity;
import com.meituan.banma.matrix.wifi.link.storage.entity.LinkInfo;
import com.meituan.banma.matrix.wifi.log.MatrixLog;

public class DefaultHandler implements Handler {
    private static String TAG = "DefaultHandler";

    @Override
    public long save(DataEntity dataEntity, LinkInfo linkInfo) {
        // Returns -1 for a missing link, for real-time data and for any insert error; only a
        // successful insert returns the DAO result.
        if (linkInfo == null) {
            return -1;
        }
        LinkReporter.getInstance().saveLink(linkInfo);
        dataEntity.setLinkId(linkInfo.getId());
        if (linkInfo.isRealTime()) {
            // real-time data is kept in memory and sent right away
            IotDataBoard.getInstance().save(dataEntity);
            LinkReporter.getInstance().sendPending();
            return -1;
        } else {
            try {
                return IotDatabase.getInstance().iotDao().insertData(DataEntity.cacheEntity(dataEntity));
            } catch (SQLiteDiskIOException e) {
                LogUtils.logThrowable(TAG, e);
                return -1;
            } catch (IllegalStateException e) {
                LogUtils.logThrowable(TAG, e);
                MatrixLog.logDebug(TAG, "IllegalStateException DB Status: " + IotDatabase.getInstance().isOpen());
                // After logging whether the database is open, the shared instance is reset; this
                // entity is not retried.
                IotDatabase.resetInstance();
                return -1;
            } catch (Throwable th) {
                MatrixLog.logThrowable(TAG, th);
                return -1;
            }
        }
    }
}
