package com.sankuai.xm.base.db;

/** used to handle db error
 *
 */
public interface DBErrorHandler {
    /**
     * invoked when the database is corrupted,
     * you can do some recovery operation or simply delete the corrupted database file
     *
     * @param db the corrupted db
     */
    void onCorrupt(DBDatabase db);
}
