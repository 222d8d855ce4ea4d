/*
 * Declares Room access to the iot_data table: inserting rows, updating and deleting them by
 * entity, fetching rows whose status is 0, and purging rows older than a timestamp.
 */
package com.meituan.banma.matrix.wifi.link.storage.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.meituan.banma.matrix.wifi.link.storage.entity.DataEntity;

import java.util.List;

@Dao
public interface IotDao {
    @Query("SELECT * FROM iot_data WHERE status = 0 AND linkId in (:linkIds) ORDER BY time DESC LIMIT :limit")
    List<DataEntity> queryPendingByLinkIds(Long[] linkIds, int limit);

    @Update
    void updateData(List<DataEntity> list);

    @Query("DELETE FROM iot_data WHERE time < :time")
    int deleteBefore(long time);

    /**
     * A row counts as pending here only if its link's LinkInfo row has realTime 0, so rows whose
     * linkId has no LinkInfo row are never returned.
     */
    @Query("SELECT * FROM iot_data WHERE status = 0 AND linkId in (SELECT id from LinkInfo where realTime = 0)")
    List<DataEntity> queryPendingNonRealTime();

    @Insert
    long[] insertAll(DataEntity[] entities);

    @Delete
    int deleteData(List<DataEntity> list);

    @Insert
    long insertData(DataEntity dataEntity);
}
