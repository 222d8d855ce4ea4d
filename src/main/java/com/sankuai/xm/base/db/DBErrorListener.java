package com.sankuai.xm.base.db;

/** used to handle database errors,
 * e.g. record the detail information of the {@link DBException} into a log file
 */
public interface DBErrorListener {
    /**
     * receive the database exception
     */
    void onError(DBException e);
}
