/*
 * Reads and deletes rows of the at_me_info table in the personal database, and wraps each
 * operation in a Runnable handed to PersonalDBProxy.executeAsync. queryAll maps every row to an
 * AtMeInfo through TinyORM and hands the list to the callback. The two delete methods remove rows
 * matching a gid or a uuid and report nothing back.
 */
package com.sankuai.xm.group.db;

import android.database.Cursor;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.db.DBDatabase;
import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.monitor.statistics.ExceptionStatisticsContext;

import java.util.ArrayList;
import java.util.List;

public class AtMeInfoDBProxy {
    /**
     * Supplies both the database handle and the async executor; every method calls getDatabase()
     * inside its Runnable instead of caching the handle.
     */
    private PersonalDBProxy mPersonalDB;

    public AtMeInfoDBProxy(PersonalDBProxy personalDB) {
        mPersonalDB = personalDB;
    }

    /**
     * 异步查询全部与“@我Info”数据
     */
    public void queryAll(final Callback<List<AtMeInfo>> callback) {
        mPersonalDB.executeAsync(new Runnable() {
            @Override
            public void run() {
                ResultValue<List<AtMeInfo>> resultValue = new ResultValue<>();
                DBDatabase db = mPersonalDB.getDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.queryColumns("at_me_info", null, null, null, null, null, null);
                    // An empty table leaves the result unset, so the callback then gets the unset
                    // value instead of an empty list.
                    if (cursor != null && cursor.getCount() > 0) {
                        List<AtMeInfo> list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            AtMeInfo info = TinyORM.getInstance().fromCursor(AtMeInfo.class, cursor);
                            list.add(info);
                        }
                        resultValue.setValue(list);
                    }
                } catch (Exception ex) {
                    ExceptionStatisticsContext.report("imui", "AtMeInfoDBProxy::queryAll", ex);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // Runs in finally, so the callback fires even after an exception, only after
                    // the cursor is closed, and always through onSuccess, never onFailure.
                    Callback cb = callback;
                    if (cb != null) {
                        cb.onSuccess(resultValue.getValue());
                    }
                }
            }
        }, callback);
    }

    /**
     * 异步删除gid对应的“@我Info”数据
     */
    public void deleteByGid(final long gid) {
        mPersonalDB.executeAsync(new Runnable() {
            @Override
            public void run() {
                DBDatabase db = mPersonalDB.getDatabase();
                db.delete("at_me_info", "gid=?", new String[]{String.valueOf(gid)});
            }
        }, null);
    }

    /**
     * 异步删除uuid对应的“@我Info”数据
     */
    public void deleteByUuid(final String uuid) {
        // A null uuid returns before anything is scheduled.
        if (uuid == null) {
            return;
        }
        mPersonalDB.executeAsync(new Runnable() {
            @Override
            public void run() {
                DBDatabase db = mPersonalDB.getDatabase();
                db.delete("at_me_info", "uuid=?", new String[]{uuid});
            }
        }, null);
    }
}
