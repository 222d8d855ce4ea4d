/*
 * Declares Room access to the LinkInfo table: lookups by id or by type and relative URL, a full
 * listing, and single-row insert and update.
 */
package com.meituan.banma.matrix.wifi.link.storage.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.meituan.banma.matrix.wifi.link.storage.entity.LinkInfo;

import java.util.List;

@Dao
public interface LinkDao {
    /**
     * SQLite ignores case in table names, so linkinfo here names the same table as LinkInfo.
     */
    @Query("select * from linkinfo where linkType =:type AND relativeUrl = :path")
    LinkInfo findByTypeAndUrl(String type, String path);

    @Query("select * from linkinfo where id = :id")
    LinkInfo findById(long id);

    @Query("select * from linkinfo")
    List<LinkInfo> findAllLinks();

    @Insert
    long insertLink(LinkInfo linkInfo);

    @Update
    void updateLink(LinkInfo linkInfo);
}
