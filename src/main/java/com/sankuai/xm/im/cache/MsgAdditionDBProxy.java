/*
 * Reads, writes and trims the "addition" table of MsgAddition rows through the shared DBProxy.
 * Writes and cleanup are queued with execute and return at once, while lookups block on runSync
 * and hand their rows back through a ResultValue. getByMsgId and addOrUpdate are single-item
 * wrappers over queryByMsgIds and saveAll.
 */
package com.sankuai.xm.im.cache;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.sankuai.xm.base.db.DBDatabase;
import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.utils.IMLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MsgAdditionDBProxy {
    private static final String TAG = "MsgAdditionDBProxy";
    private DBProxy dbProxy;

    /**
     * Row count at or above which cleanAsync empties the table.
     */
    private static final int MAX_COUNT = 3000;

    public MsgAdditionDBProxy() {
        dbProxy = DBProxy.getInstance();
    }

    public void addOrUpdate(final MsgAddition addition) {
        // Invalid additions are only logged and never queued for writing.
        if (addition == null || !addition.valid()) {
            IMLog.logWarnTagged(TAG, "addOrUpdate", "addition invalid,%s", addition);
        } else {
            saveAll(Collections.singletonList(addition));
        }
    }

    public void saveAll(final Collection<MsgAddition> additions) {

        if (CollectionUtils.isEmpty(additions)) {
            return;
        }

        // The runnable keeps a reference to the caller's collection and iterates it later on the
        // database thread, so changes made to it after this call can still be written.
        dbProxy.execute(Tracing.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                final DBDatabase db = dbProxy.getDatabase();
                try {
                    // All rows go in one transaction; success is marked only after every
                    // insertOrReplace returns, and endTransaction runs even when an insert throws.
                    db.beginTransaction();
                    for (MsgAddition addition : additions) {
                        TinyORM.getInstance().insertOrReplace(db, addition);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }), null);
    }

    public MsgAddition getByMsgId(long msgId) {
        List<MsgAddition> additions = queryByMsgIds(Collections.singletonList(msgId));
        if (!CollectionUtils.isEmpty(additions)) {
            // queryByMsgIds returns null for no matches, which this method passes on as null.
            return additions.get(0);
        }
        return null;
    }

    @Nullable
    public List<MsgAddition> queryByMsgIds(final Collection<Long> msgIds) {
        if (CollectionUtils.isEmpty(msgIds)) {
            return null;
        }

        final ResultValue<List<MsgAddition>> result = new ResultValue<>();
        dbProxy.runSync(Tracing.wrapRunnable(new Runnable() {
            @Override
            public void run() {

                // Ids are converted to strings for the SQL "in" clause; the set also drops
                // duplicate ids.
                Set<String> msgIdStrs = new HashSet<>(msgIds.size());
                for (Long msgId : msgIds) {
                    msgIdStrs.add(msgId.toString());
                }
                List<MsgAddition> additionList = new ArrayList<>();
                SQLParam sqlParam = SQLParam.of("msgid",
                        msgIdStrs, "in", false);

                DBDatabase db = dbProxy.getDatabase();
                Cursor c = null;
                try {
                    c = db.queryColumns(
                            "addition",
                            null,
                            sqlParam.getSql(),
                            sqlParam.getArgs(), null, null,
                            "msgid desc");
                    if (c != null && c.getCount() > 0) {
                        for (; c.moveToNext(); ) {
                            MsgAddition addition = TinyORM.getInstance().fromCursor(MsgAddition.class, c);
                            additionList.add(addition);
                        }
                        // The result is set only when the cursor has rows, so a query with no
                        // matches returns null rather than an empty list.
                        result.set(additionList);
                    }
                } finally {
                    IOUtils.closeQuietly(c);
                }
            }
        }));

        // runSync has finished the runnable by this point, so the result is already filled in or
        // still null.
        return result.get();
    }

    public void cleanAsync() {
        dbProxy.execute(Tracing.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                DBDatabase db = dbProxy.getDatabase();
                Cursor c = null;
                int count = 0;
                try {
                    // The table is counted by querying every row and reading the cursor's row
                    // count.
                    c = db.queryColumns("addition", null,
                            null, null, null, null, null);
                    if (c != null) {
                        count = c.getCount();
                    }

                    if (count < MAX_COUNT) {
                        IMLog.logDebugTagged(TAG, "cleanAsync", "no need clean, count=%d", count);
                        // Returning inside the try still reaches the finally block, which closes
                        // the cursor.
                        return;
                    }

                    // Once the threshold is reached every row is deleted, not only the excess, and
                    // count is reused to hold the number of rows removed.
                    count = db.delete("addition", null, null);

                    IMLog.logDebugTagged(TAG, "cleanAsync", "count=%d", count);
                } finally {
                    IOUtils.closeQuietly(c);
                }
            }
        }),null);
    }
}
