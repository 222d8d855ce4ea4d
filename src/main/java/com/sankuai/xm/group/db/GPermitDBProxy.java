/*
 * Stores a group's group_permit rows in the personal database, reading them synchronously and
 * writing them asynchronously. Each method builds a Runnable that fetches the database from
 * PersonalDBProxy. getByGid blocks on executeSync and returns the rows mapped by TinyORM. The
 * write methods run through executeAsync and report through the inherited dispatchResult. Writes
 * start from failure code 10019 and switch to 0 only after every statement has run, so an
 * exception reaches the callback as onFailure.
 */
package com.sankuai.xm.group.db;

import android.database.Cursor;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.db.DBDatabase;
import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.imui.controller.group.bean.GroupPermit;
import com.sankuai.xm.monitor.statistics.ExceptionStatisticsContext;

import java.util.ArrayList;
import java.util.List;

public class GPermitDBProxy extends BaseTableAction {
    private PersonalDBProxy mPersonalDB;

    public GPermitDBProxy(PersonalDBProxy personalDB) {
        mPersonalDB = personalDB;
    }

    /**
     * Returns the rows whose gid equals sid once executeSync has finished; with no matching rows,
     * or after a logged exception, the unset result value is returned instead of a list.
     */
    public List<GroupPermit> getByGid(final long sid) {
        final ResultValue<List<GroupPermit>> resultValue = new ResultValue<>();
        mPersonalDB.executeSync(new Runnable() {
            @Override
            public void run() {
                DBDatabase db = mPersonalDB.getDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.queryColumns("group_permit", null, "gid=?",
                            new String[]{String.valueOf(sid)}, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        List<GroupPermit> data = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            GroupPermit groupPermit = TinyORM.getInstance().fromCursor(GroupPermit.class, cursor);
                            data.add(groupPermit);
                        }
                        resultValue.setValue(data);
                    }
                } catch (Exception ex) {
                    ExceptionStatisticsContext.report("imui", "GPermitDBProxy::get", ex);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }, true, null);
        return resultValue.getValue();
    }

    public void addOrUpdate(final List<GroupPermit> groupPermits, final Callback<Void> callback) {
        mPersonalDB.executeAsync(new Runnable() {
            @Override
            public void run() {
                DBDatabase db = mPersonalDB.getDatabase();
                // Stays 10019 unless setTransactionSuccessful is reached, so a failed insert, or a
                // null list that throws on iteration, is reported as onFailure(10019,
                // "addOrUpdate"); on success the reason string is ignored.
                int code = 10019;
                String reason = "addOrUpdate";
                try {
                    db.beginTransaction();
                    for (GroupPermit groupPermit : groupPermits) {
                        TinyORM.getInstance().insertOrUpdate(db, groupPermit);
                    }
                    db.setTransactionSuccessful();
                    code = 0;
                } catch (Exception e) {
                    ExceptionStatisticsContext.report("imui", "GPermitDBProxy::addOrUpdate", e);
                } finally {
                    // Ends the transaction before dispatching, so the callback runs after this
                    // call's database work is finished.
                    mPersonalDB.endTransaction(db);
                    dispatchResult(callback, null, code, reason);
                }
            }
        }, callback);
    }

    public void deleteByGid(final long gid, final Callback<Void> callback) {
        mPersonalDB.executeAsync(new Runnable() {
            @Override
            public void run() {
                int retCode = 10019;
                String reason = "addOrUpdate";
                // There is no catch here: on a delete error the finally block reports 10019, and
                // the exception then propagates out of run().
                try {
                    DBDatabase db = mPersonalDB.getDatabase();
                    db.delete("group_permit", "gid=?", new String[]{String.valueOf(gid)});
                    retCode = 0;
                } finally {
                    dispatchResult(callback, null, retCode, reason);
                }
            }
        }, callback);
    }

    public void replaceByGid(final long gid, final List<GroupPermit> permitList, final Callback<Void> callback) {
        mPersonalDB.executeAsync(new Runnable() {
            @Override
            public void run() {
                DBDatabase db = mPersonalDB.getDatabase();
                int code = 10019;
                try {
                    // The delete and the inserts share one transaction; if any insert throws, the
                    // transaction ends without being marked successful and the code stays 10019.
                    // An empty permitList just clears the gid's rows and reports code 0.
                    db.beginTransaction();
                    db.delete("group_permit", "gid=?", new String[]{String.valueOf(gid)});
                    for (GroupPermit groupPermit : permitList) {
                        TinyORM.getInstance().insertOrUpdate(db, groupPermit);
                    }
                    db.setTransactionSuccessful();
                    code = 0;
                } catch (Exception e) {
                    ExceptionStatisticsContext.report("imui", "GPermitDBProxy::replaceByGid", e);
                } finally {
                    mPersonalDB.endTransaction(db);
                    dispatchResult(callback, null, code, "replace");
                }
            }
        }, callback);
    }
}
