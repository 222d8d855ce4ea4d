/*
 * Process-wide entry point to the trace log database. It owns the DBHandler, forwards saves and
 * direct queries to it, and turns results into JSON inside a Data of type "trace". JSON queries go
 * through dispatchQuery: with no OnTraceListener they run at once; otherwise their QueryParam is
 * parked under a numeric token, the listener is asked through onQuery, and the work runs when
 * runPendingQuery is called with that token. The synchronous JSON methods wait a bounded time for
 * that callback and query the handler themselves if it does not come. init must run first; before
 * that most methods return null, 0 or do nothing.
 */
package com.meituan.android.common.holmes.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.util.GsonUtil;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TraceDBManager {

    public static final int TASKTYPE_METHOD = 0;
    public static final int TASKTYPE_TIME = 1;
    public static final int TASKTYPE_PROCESS = 2;

    /**
     * Both synchronous JSON queries wait at most 800 ms for the callback before querying directly.
     */
    public static final int QUERY_TIMEOUT_MS = 800;
    public static final int DIRECTION_NEWEST = 1;
    public static final int DIRECTION_OLDEST = 2;
    public static final int DIRECTION_RANDOM = 3;
    //specific id range
    public static final int DIRECTION_RANGE = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TASKTYPE {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DIRECTION {
    }

    private static final int MODE_PUSH = 0;
    private static final int MODE_PULL = 1;
    //AppContext
    private Context appContext;
    //DB handler
    private DBHandler dbHandler;
    //Listener for queries and error reporting
    private OnTraceListener traceListener;
    //incremental
    private int requestCounter = 0;
    //key: requestId, value: query parameters
    private SparseArray<QueryParam> pendingQueries = new SparseArray<>();

    private static final class SubHolder {
        private static final TraceDBManager INSTANCE = new TraceDBManager();
    }

    public static TraceDBManager getInstance() {
        return TraceDBManager.SubHolder.INSTANCE;
    }

    /**
     * Initialize the context, the listener and the DB handler
     * @param context
     * @param traceListener
     */
    public void init(Context context, OnTraceListener traceListener) {
        // Only the first call takes effect: once appContext is set, later calls keep the earlier
        // listener and handler, even if they pass a different context.
        if (appContext == null) {
            this.appContext = context.getApplicationContext();
            this.traceListener = traceListener;
            if (dbHandler == null) {
                dbHandler = new DBHandler(context);
            }
        }
    }

    public String getDbInfo() {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.getDbInfo();
    }

    public int getTraceCount() {
        if (dbHandler == null) {
            return 0;
        }
        return dbHandler.getCount();
    }

    /**
     * Query record:latest n
     * @param num
     * @return
     */
    private List<TraceLog> queryLogsByCount(int num) {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.queryLatest(num);
    }

    /**
     * Query record by method number
     */
    private List<TraceLog> queryLogsByMethod(String methodNumber, int num, int lastTime) {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.queryByMethod(methodNumber, num, lastTime);
    }

    /**
     * Query TraceLogs by id
     */
    private List<TraceLog> queryLogsById(long lastId, int batchSize) {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.queryById(lastId, batchSize);
    }

    /**
     * Query trace data grouped by methodNumber
     */
    public List<List<TraceLog>> queryTraceGroups(String methodNumber, int num, int startTime, int maxSizePerType) {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.queryGroups(methodNumber, num, startTime, maxSizePerType);
    }
    /**
     * Query latest traceLogs of a process
     */
    private List<TraceLog> queryLogs(int lastTime, int num) {
        if (dbHandler == null) {
            return null;
        }
        return dbHandler.queryByProcess(lastTime, num);
    }

    /**
     * Empty input and a manager without a handler are both ignored without any report.
     */
    public void saveLogs(Collection<TraceLog> traceLogs) {
        if (traceLogs == null || traceLogs.isEmpty()) {
            return;
        }
        if (dbHandler == null) {
            return;
        }
        dbHandler.insertAll(traceLogs);
    }

    public void saveLog(TraceLog traceLog) {
        if (traceLog == null) {
            return;
        }
        if (dbHandler == null) {
            return;
        }
        dbHandler.insert(traceLog);
    }

    public int getMaxTraceCount() {
        // A limit of zero or below counts as unset and gives -1; getLimit is called twice, so it
        // must return the same value both times.
        if (traceListener != null && traceListener.getLimit() > 0) {
            return traceListener.getLimit();
        }
        return -1;
    }

    public void reportError(Throwable e, boolean intercepted) {
        if (traceListener != null) {
            traceListener.onError(e, intercepted);
        }
    }

    public interface OnTraceListener {

        public void onError(Throwable t, boolean intercepted);

        /**
         * Query interceptor
         *
         * @param requestId requestId
         * @param mode      mode
         * @return Whether to expect the return
         */
        public boolean onQuery(int requestId, int mode);

        public int getLimit();
    }

    /**
     * Query TraceLogs of a process, read-only from the database file when not initialized
     */
    public List<TraceLog> queryTraceLogs(Context context, int lastTime, int num) {
        // Without init there is no handler, so the file is opened read-only straight from the
        // given context's database path, and nothing is created when it is missing.
        if (dbHandler == null) {
            if (context == null) {
                return null;
            }
            File databaseFile = context.getDatabasePath(DBHelper.DATABASE_NAME);
            if (!databaseFile.exists()) {
                return null;
            }
            SQLiteDatabase sqLiteDatabase = null;
            try {
                sqLiteDatabase = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                if (sqLiteDatabase == null) {
                    return null;
                }
                // The value passed as lastTime is compared with process_id, rows come with the
                // highest seq first, and the limit is capped at 2000, so num 5000 reads 2000 rows;
                // they are then reversed into ascending seq.
                String handleSql = "select * from " + DBHelper.TABLE_NAME + " where " + DBHelper.COLUMN_PROCESS_ID + " = " + lastTime + " order by " + DBHelper.COLUMN_SEQ + " desc limit " + (num >= 2000 ? 2000 : num);
                Cursor cursor = sqLiteDatabase.rawQuery(handleSql, null);
                List<TraceLog> traceLogs = DBHandler.parseCursor(cursor);
                if (traceLogs != null) {
                    //ascending by seq
                    Collections.reverse(traceLogs);
                }
                return traceLogs;
            } catch (Exception e) {
                // Any failure to open or query gives null instead of an exception, and finally
                // still closes the database.
                return null;
            } finally {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.close();
                }
            }
        }
        // Once initialised, the same two values go to DBHandler.queryByProcess in the same order.
        return queryLogs(lastTime, num);
    }

    public interface OnTraceTaskListener {
        /**
         *
         * @param result may be null.
         */
        void onResult(@Nullable String result);
    }

    /**
     * Synchronous return trace string
     *
     * @param methodNumber target method number
     * @param num range number
     * @return
     */
    @Nullable
    public String queryTraceJsonByMethod(@NonNull final String methodNumber, final int num, final int timeout) {
        // A one-element array lets the anonymous callback hand its value back to this thread.
        final String[] result = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        // num fills submitMethodQuery's lastTime slot and timeout its num slot; these become
        // QueryParam.count and QueryParam.processId, then the second and third arguments of
        // queryLogsByMethod, and the fallback below passes them in that same order.
        submitMethodQuery(methodNumber, num, timeout, new OnTraceTaskListener() {
            @Override
            public void onResult(String json) {
                result[0] = json;
                latch.countDown();
            }
        });
        try {
            // Without a listener, or before init, the callback already ran inside the submit call,
            // so this returns at once; with a listener it waits for runPendingQuery or a refusal
            // from onQuery, and an interrupt ends the wait early and leads to the direct query.
            latch.await(QUERY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        //If it times out, retrieve the data directly.
        if (latch.getCount() > 0) {
            // The fallback query runs on the calling thread and blocks it for as long as DBHandler
            // takes.
            List<TraceLog> traceLogs = queryLogsByMethod(methodNumber, num, timeout);
            result[0] = toJson3(traceLogs);
        }
        return result[0];
    }

    /**
     * Synchronously queries trace data by id
     */
    @Nullable
    public String queryTraceJsonById(long timeout, final int num) {
        // timeout is passed on as the starting id for queryLogsById, not as a duration; the wait
        // itself always uses QUERY_TIMEOUT_MS.
        final String[] result = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        submitIdQuery(timeout, num, new OnTraceTaskListener() {
            @Override
            public void onResult(String json) {
                result[0] = json;
                latch.countDown();
            }
        });
        try {
            latch.await(QUERY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        //If it times out, retrieve the data directly.
        if (latch.getCount() > 0) {
            List<TraceLog> traceLogs = queryLogsById(timeout, num);
            // The list is reversed before encoding, as dispatchQuery and runPendingQuery also do
            // for id queries.
            if (traceLogs != null) {
                Collections.reverse(traceLogs);
                result[0] = toJson3(traceLogs);
            }
        }
        return result[0];
    }

    private void submitMethodQuery(@NonNull String methodNumber, int lastTime, final int num, OnTraceTaskListener listener) {
        // Holding this lock keeps building the parameters and the counter and pendingQueries
        // updates in dispatchQuery in step with runPendingQuery; an immediate query also runs its
        // callback while the lock is held.
        synchronized (this) {
            QueryParam param = new QueryParam();
            param.type = TASKTYPE_METHOD;
            if (!TextUtils.isEmpty(methodNumber)) {
                param.methodNumber = methodNumber;
            }
            // A value of 0 or less leaves count at its default of 0.
            if (lastTime > 0) {
                param.count = lastTime;
            }
            param.processId = num;
            param.listener = listener;
            dispatchQuery(param, listener);
        }
    }

    private void submitIdQuery(long lastTime, int num, OnTraceTaskListener listener) {
        synchronized (this) {
            QueryParam param = new QueryParam();
            param.type = TASKTYPE_TIME;
            // An id or count of 0 or less leaves the default of 0 in place.
            if (lastTime > 0) {
                param.id = lastTime;
            }
            if (num > 0) {
                param.count = num;
            }
            param.listener = listener;
            dispatchQuery(param, listener);
        }
    }

    private void dispatchQuery(QueryParam param, OnTraceTaskListener listener) {
        // Before init the caller's listener gets null at once, which also releases a waiting
        // latch.
        if (appContext == null || dbHandler == null) {
            listener.onResult(null);
            return;
        }
        // With a listener the query is deferred: the parameters are stored under a fresh token,
        // and onQuery receives that token with the fixed mode value 3; returning true leaves the
        // caller waiting for runPendingQuery(token), and false answers null at once.
        if (traceListener != null) {
            //token limit
            if (requestCounter > 500) {
                requestCounter = 0;
            }
            // The counter wraps after 501: at 501 it resets to 0 and the next token is 1, so
            // tokens run from 1 to 501 and a reused token replaces the older parameters in
            // pendingQueries.
            requestCounter++;
            //backup query parameter
            pendingQueries.put(requestCounter, param);
            //hand the request token to the listener
            if (!traceListener.onQuery(requestCounter, 3)) {
                //The other party does not accept the query, return directly
                listener.onResult(null);
            }
        } else {
            //query immediately
            switch (param.type) {
                // Only method and id queries are handled; any other type gets no answer, and
                // neither does an id query whose result is null, so a synchronous caller then
                // waits out QUERY_TIMEOUT_MS.
                case TraceDBManager.TASKTYPE_METHOD:
                    List<TraceLog> traceLogs = queryLogsByMethod(param.methodNumber, param.count, param.processId);
                    listener.onResult(toJson3(traceLogs));
                    break;
                case TraceDBManager.TASKTYPE_TIME:
                    traceLogs = queryLogsById(param.id, param.count);
                    if (traceLogs != null) {
                        Collections.reverse(traceLogs);
                        listener.onResult(toJson3(traceLogs));
                    }
                    break;
            }
        }
    }

    /**
     * The list becomes the single group of a Data whose call is "-1" and type "trace", and is then
     * serialised with GsonUtil's Gson; a null list gives null.
     */
    @Nullable
    private static String toJson3(@Nullable List<TraceLog> traceLogs) {
        if (traceLogs == null) {
            return null;
        }
        Data data = new Data("-1", "trace");
        data.setTraceLog(Collections.singletonList(traceLogs));
        return GsonUtil.createGson().toJson(data);
    }

    /**
     * Runs the query parked under token by dispatchQuery and delivers its JSON to the stored
     * listener while holding the same lock as the submit methods; an unknown token or a parameter
     * with no listener does nothing, and a type other than method or id delivers null.
     */
    public void runPendingQuery(int token) {
        synchronized (this) {
            QueryParam param = pendingQueries.get(token);
            List<TraceLog> traceLogs = null;
            if (param != null && param.listener != null) {
                //Query the database based on the token's parameters
                switch (param.type) {
                    case TraceDBManager.TASKTYPE_METHOD:
                        traceLogs = queryLogsByMethod(param.methodNumber,
                                param.count, param.processId);
                        break;
                    case TraceDBManager.TASKTYPE_TIME:
                        traceLogs = queryLogsById(param.id, param.count);
                        if (traceLogs != null) {
                            Collections.reverse(traceLogs);
                        }
                        break;
                }
                param.listener.onResult(toJson3(traceLogs));
            }
        }
    }

    /**
     * Parameters parked for one query: for method queries, count and processId carry the second
     * and third arguments given to queryLogsByMethod, while id and count drive id queries.
     */
    private static class QueryParam {
        public int type;
        public String methodNumber;
        public int processId;
        public int count;
        public long id;
        public long timestamp;
        public String tag;
        public OnTraceTaskListener listener;
    }
}
