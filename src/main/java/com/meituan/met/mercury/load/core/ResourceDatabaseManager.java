/*
 * Stores, finds and updates resource records in a SQLite table named "resource" through one shared
 * instance. Public methods put column filters into a map, turn it into a parameterised WHERE
 * clause with WhereClauseAndArgs, and pass it to one of the private query, delete, update or
 * update-or-insert helpers. Each helper that runs a statement takes ThreadProcessLock, opens a
 * writable database from the shared helper, runs the statement, then closes the database and
 * releases the lock in a finally block. Exceptions are printed and swallowed, so a failure shows
 * up as null, 0 or a write that did not happen. Rows read back become DDResource objects marked as
 * not fetched from the network.
 */
package com.meituan.met.mercury.load.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.meituan.met.mercury.load.bean.ResourceIdVersion;
import com.meituan.met.mercury.load.repository.db.ResourceDbHelper;
import com.sankuai.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
class ResourceDatabaseManager {

    /**
     * Created once in the constructor. Every helper asks it for a writable database and closes
     * that database when the call ends, so no connection is kept between calls.
     */
    private ResourceDbHelper dbHelper;

    /**
     * volatile is needed for the double-checked locking in getInstance, so that a thread which
     * sees a non-null value also sees a fully constructed instance.
     */
    private static volatile ResourceDatabaseManager sInstance;

    private ResourceDatabaseManager() {
        dbHelper = new ResourceDbHelper(DDLoaderContext.getContext());
    }

    public static ResourceDatabaseManager getInstance() {
        if (sInstance == null) {
            synchronized (ResourceDatabaseManager.class) {
                // Checked again inside the lock because another thread may have created the
                // instance after the first unlocked check.
                if (sInstance == null) {
                    sInstance = new ResourceDatabaseManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Business, name and version must all be non-empty because saveResource uses these three
     * columns as the key for its update-or-insert match.
     */
    private static boolean isResourceValid(DDResource resource) {
        return resource != null &&
                !TextUtils.isEmpty(resource.getBusiness()) &&
                !TextUtils.isEmpty(resource.getName()) &&
                !TextUtils.isEmpty(resource.getVersion());
    }

    /**
     * 生成ContentValues
     *
     * @param resource resource
     * @return contentValues
     */
    private static ContentValues toContentValues(DDResource resource) {
        // saveResource only reaches this after isResourceValid, so the null branch is not hit
        // there.
        if (resource == null) {
            return null;
        }
        ContentValues resourceValues = new ContentValues();
        resourceValues.put("name", resource.getName());
        resourceValues.put("business", resource.getBusiness());
        resourceValues.put("version", resource.getVersion());
        resourceValues.put("md5", resource.getMd5());
        resourceValues.put("tags", resource.getTags());
        resourceValues.put("url", resource.getUrl());
        resourceValues.put("localPath", resource.getLocalPath());
        // The row timestamp is the time of conversion, not a value carried by the resource.
        resourceValues.put("updateTime", System.currentTimeMillis());
        resourceValues.put("mode", resource.getMode());
        resourceValues.put("isNewest", resource.getIsNewest());
        resourceValues.put("deleteState", resource.getDeleteState());
        return resourceValues;
    }

    /**
     * 从cursor生成相应的resources
     *
     * @param cursor cursor
     * @return List<Resource>
     */
    private static List<DDResource> cursorToResources(Cursor cursor) {
        // A null cursor gives null, while a cursor with no rows gives an empty list.
        if (cursor == null) {
            return null;
        }
        List<DDResource> resources = new ArrayList<>();
        // A fresh cursor sits before the first row, so this loop visits every row exactly once.
        while (cursor.moveToNext()) {
            DDResource.Builder builder = new DDResource.Builder();
            // Rows from the database are built with fromNet(false), which marks them as locally
            // stored rather than freshly downloaded.
            DDResource resource = builder
                    .business(cursor.getString(cursor.getColumnIndex("business")))
                    .name(cursor.getString(cursor.getColumnIndex("name")))
                    .version(cursor.getString(cursor.getColumnIndex("version")))
                    .md5(cursor.getString(cursor.getColumnIndex("md5")))
                    .tags(cursor.getString(cursor.getColumnIndex("tags")))
                    .url(cursor.getString(cursor.getColumnIndex("url")))
                    .localPath(cursor.getString(cursor.getColumnIndex("localPath")))
                    .mode(cursor.getInt(cursor.getColumnIndex("mode")))
                    .isNewest(cursor.getInt(cursor.getColumnIndex("isNewest")))
                    .deleteState(cursor.getInt(cursor.getColumnIndex("deleteState")))
                    .fromNet(false).build();
            resources.add(resource);
        }
        return resources;
    }

    /**
     * Errors during unlock are printed and swallowed so that they do not replace the result or
     * exception of the calling helper.
     */
    private static void releaseLock(ThreadProcessLock lock) {
        if (lock != null) {
            try {
                lock.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Errors are swallowed so that the database close and lock release that follow in the same
     * finally block still run.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only open databases are closed, and errors are swallowed so that releaseLock after this call
     * still runs.
     */
    private static void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除资源记录
     *
     * @param whereClause 删除的条件
     * @param whereArgs 条件参数
     * @return 删除的记录个数
     */
    private int deleteRows(String whereClause, String[] whereArgs) {
        ThreadProcessLock lock = null;
        SQLiteDatabase db = null;
        try {
            // The lock is taken before the database is opened and released only after it is
            // closed, so the whole open–run–close span is serialised.
            lock = ThreadProcessLock.lock();
            db = dbHelper.getWritableDatabase();
            return db.delete("resource", whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed delete is reported the same way as one that matched no rows.
            return 0;
        } finally {
            closeDatabase(db);
            releaseLock(lock);
        }
    }

    /**
     * 直接query资源
     *
     * @param whereClause 条件
     * @return 资源列表
     */
    private List<DDResource> queryRows(String whereClause, String[] whereArgs) {
        // Stays null if anything throws before the cursor is converted, so callers get null on
        // failure but an empty list when nothing matches.
        List<DDResource> resources = null;
        ThreadProcessLock lock = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            lock = ThreadProcessLock.lock();
            db = dbHelper.getWritableDatabase();
            cursor = db.query("resource",
                    null, whereClause, whereArgs, null, null, null);
            // The cursor is read in full here because it is closed in the finally block below.
            resources = cursorToResources(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed first, then the database, and the lock is released last.
            closeCursor(cursor);
            closeDatabase(db);
            releaseLock(lock);
        }
        return resources;
    }

    private void updateOrInsert(ContentValues resourceValues,
                                       String whereClause, String[] whereArgs) {
        ThreadProcessLock lock = null;
        SQLiteDatabase db = null;
        try {
            lock = ThreadProcessLock.lock();
            db = dbHelper.getWritableDatabase();
            // CONFLICT_REPLACE means that if the updated values break a unique constraint, the
            // conflicting existing row is replaced.
            int count = db.updateWithOnConflict(
                    "resource",
                    resourceValues,
                    whereClause,
                    whereArgs,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // A count of 0 means no row matched the clause, so the same values are inserted as a
            // new row.
            if (count <= 0) {
                db.insertWithOnConflict("resource",
                        null, resourceValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(db);
            releaseLock(lock);
        }
    }

    /**
     * Returns the number of rows changed, or 0 if the update throws.
     */
    private int updateRows(ContentValues resourceValues, String whereClause, String[] whereArgs) {
        ThreadProcessLock lock = null;
        SQLiteDatabase db = null;
        try {
            lock = ThreadProcessLock.lock();
            db = dbHelper.getWritableDatabase();
            return db.updateWithOnConflict("resource", resourceValues, whereClause, whereArgs,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            closeDatabase(db);
            releaseLock(lock);
        }
    }

    /**
     * Despite its name, this helper only updates. An entry whose clause matches no row changes
     * nothing, and no insert is made.
     */
    private void batchUpdateOrInsert(Map<ContentValues, WhereClauseAndArgs> updates) {
        if (updates == null || updates.size() < 1) {
            return;
        }
        ThreadProcessLock lock = null;
        SQLiteDatabase db = null;
        try {
            lock = ThreadProcessLock.lock();
            db = dbHelper.getWritableDatabase();
            // All updates share one transaction. If any update throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back every change in the batch.
            db.beginTransaction();
            try {
                for (Map.Entry<ContentValues, WhereClauseAndArgs> item : updates.entrySet()) {
                    ContentValues values = item.getKey();
                    WhereClauseAndArgs whereClauseAndArgs = item.getValue();
                    db.updateWithOnConflict("resource", values,
                            whereClauseAndArgs.whereClause, whereClauseAndArgs.whereArgs,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                // Guarded so that endTransaction is only called while a transaction is still open.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase(db);
            releaseLock(lock);
        }
    }

    /**
     * 生成WhereClause
     *
     */
    static class WhereClauseAndArgs {
        /**
         * Column conditions joined by AND, with "?" placeholders whose values are held in
         * whereArgs in the same order.
         */
        String whereClause;
        String[] whereArgs;

        WhereClauseAndArgs(String whereClause, String[] whereArgs) {
            this.whereClause = whereClause;
            this.whereArgs = whereArgs;
        }

        /**
         * A null or empty map gives null. Null values are skipped, so passing null for a filter
         * drops it. A non-empty collection becomes an IN list, and an empty one is dropped. For
         * example, business "a" and name set {x, y} give "business = ? AND name IN (?,?)" with
         * args ["a","x","y"]. The order of conditions follows HashMap iteration, but each clause
         * and its args are appended in the same pass, so they stay aligned.
         */
        static WhereClauseAndArgs createFromMap(Map<String, Object> whereItems) {
            if (whereItems == null || whereItems.isEmpty()) {
                return null;
            }
            StringBuilder whereClause = new StringBuilder();
            List<String> whereArgs = new ArrayList<>();

            for (Map.Entry<String, Object> entry : whereItems.entrySet()) {
                Object obj = entry.getValue();
                if (obj == null) {
                    continue;
                }
                if (obj instanceof Collection) {
                    Collection collection = (Collection) obj;
                    if (collection.size() > 0) {
                        Iterator iterator = collection.iterator();
                        // The first element gets a bare "?" and each later element gets ",?", so n
                        // elements produce n placeholders and n args.
                        StringBuilder subClause = new StringBuilder(" IN (").append("?");
                        whereArgs.add(iterator.next().toString());
                        for (; iterator.hasNext(); ) {
                            subClause.append(",?");
                            whereArgs.add(iterator.next().toString());
                        }
                        subClause.append(")");
                        appendCondition(whereClause, entry.getKey(), subClause.toString());
                    }
                } else {
                    appendCondition(whereClause, entry.getKey(), " = ?");
                    whereArgs.add(obj.toString());
                }
            }
            return new WhereClauseAndArgs(whereClause.toString(),
                    whereArgs.toArray(new String[whereArgs.size()]));
        }

        /**
         * " AND " is added only before the second and later conditions.
         */
        private static void appendCondition(StringBuilder whereClause, String colName, String tail) {
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause.append(colName).append(tail);
        }

        /**
         * Version is left null, so the shared builder drops it.
         */
        static WhereClauseAndArgs createForBusinessNameVersion(String businessKey, String name,
                                                                      String version) {
            return createFromAll(businessKey, name, version, null);
        }

        /**
         * The state value filters the isNewest column, and name and version are dropped.
         */
        static WhereClauseAndArgs createForBusinessAndState(String businessKey, Integer state) {
            return createFromAll(businessKey, null, null, state);
        }

        static WhereClauseAndArgs createForBusinessNameAndState(String businessKey, String name, Integer state) {
            return createFromAll(businessKey, name, null, state);
        }

        /**
         * Any null argument is dropped by createFromMap, so callers can leave out filters by
         * passing null.
         */
        static WhereClauseAndArgs createFromAll(String businessKey, String name,
                                                       String version, Integer state) {
            Map<String, Object> whereMap = new HashMap<>();
            whereMap.put("business", businessKey);
            whereMap.put("name", name);
            whereMap.put("version", version);
            whereMap.put("isNewest", state);
            return createFromMap(whereMap);
        }

    }

    /**
     * 通过_id删除
     *
     * @param _id 主键
     * @return 删除的行数
     */
    public int deleteById(int _id) {
        // Non-positive ids are rejected before any lock is taken or database is opened.
        if (_id <= 0) {
            return 0;
        }
        Map<String, Object> whereMap = new HashMap<>();
        whereMap.put("_id", _id);
        // _id is never null here, so the result is non-null and has exactly one condition.
        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.createFromMap(whereMap);
        return deleteRows(whereClauseAndArgs.whereClause, whereClauseAndArgs.whereArgs);
    }

    /**
     * 根据模块key、资源名集合和状态查询资源
     *
     * @param businessKey 模块key
     * @return 资源列表
     */
    public List<DDResource> queryByBusinessNamesAndState(String businessKey, Integer isNewest, Integer deleteState, Set<String> names) {
        // A null isNewest, deleteState or businessKey drops that filter, and the names set becomes
        // an IN list.
        Map<String, Object> whereMap = new HashMap<>();
        whereMap.put("business", businessKey);
        whereMap.put("isNewest", isNewest);
        whereMap.put("deleteState", deleteState);
        whereMap.put("name", names);

        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.createFromMap(whereMap);
        return queryRows(whereClauseAndArgs.whereClause, whereClauseAndArgs.whereArgs);
    }

    /**
     * 根据模块key、资源名和状态查询资源
     *
     * @param businessKey 模块key
     * @param name 资源名
     * @return 资源列表
     */
    public List<DDResource> queryByBusinessNameAndState(String businessKey, String name, Integer isNewest, Integer deleteState) {
        // Wraps the single name in a one-element set so that it goes through the same IN-list
        // path.
        Set<String> names = new HashSet<>();
        names.add(name);
        return queryByBusinessNamesAndState(businessKey, isNewest, deleteState, names);
    }

    /**
     * 获取资源列表
     *
     * @param businessKey 模块key
     * @param name 资源名
     * @param version 资源版本
     * @return 资源列表
     */
    public List<DDResource> queryByBusinessNameVersion(String businessKey, String name, String version) {
        // A null version drops that filter, so the query then matches on business and name only.
        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs
                .createForBusinessNameVersion(businessKey, name, version);
        return queryRows(whereClauseAndArgs.whereClause, whereClauseAndArgs.whereArgs);
    }

    /**
     * 直接query资源
     *
     * @param businessKey 模块key
     * @param names 需要的资源名
     * @return 资源列表
     */
    public List<DDResource> queryByBusinessModesAndNames(String businessKey,
                                                        Set<Integer> modes,
                                                        Set<String> names) {
        // Each non-empty set becomes an IN list, and a null or empty set drops that filter
        // completely.
        Map<String, Object> whereMap = new HashMap<>();
        whereMap.put("business", businessKey);
        whereMap.put("mode", modes);
        whereMap.put("name", names);

        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.createFromMap(whereMap);
        return queryRows(whereClauseAndArgs.whereClause, whereClauseAndArgs.whereArgs);
    }

    /**
     * Selects rows by deleteState alone.
     */
    public List<DDResource> queryByDeleteState(Integer deleteState) {
        Map<String, Object> whereMap = new HashMap<>();
        whereMap.put("deleteState", deleteState);

        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.createFromMap(whereMap);
        return queryRows(whereClauseAndArgs.whereClause, whereClauseAndArgs.whereArgs);
    }

    /**
     * 根据业务key和md5查找资源列表，如果有资源md5一样，则只取第一个，否则返回null
     *
     * @param businessKey 模块key
     * @param md5 资源md5
     * @return 资源
     */
    public DDResource findByBusinessAndMd5(String businessKey, String md5) {
        Map<String, Object> whereMap = new HashMap<>();
        whereMap.put("business", businessKey);
        whereMap.put("md5", md5);
        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.createFromMap(whereMap);
        List<DDResource> resources = queryRows(whereClauseAndArgs.whereClause,
                whereClauseAndArgs.whereArgs);
        // The query has no ORDER BY, so when several rows match, "first" is whichever row SQLite
        // returns first. Null covers both no match and a failed query.
        if (!CollectionUtils.isEmpty(resources)) {
            return resources.get(0);
        } else {
            return null;
        }
    }

    /**
     * @param businessKey 模块key
     * @param name 资源名称
     * @param version 资源版本
     * @return 资源信息
     */
    public DDResource findByBusinessNameVersion(String businessKey, String name, String version) {
        // Same first-row rule as findByBusinessAndMd5, based on the business, name and version
        // query.
        List<DDResource> resources = queryByBusinessNameVersion(businessKey, name, version);
        if (!CollectionUtils.isEmpty(resources)) {
            return resources.get(0);
        } else {
            return null;
        }
    }

    /**
     * 保存资源
     *
     * @param resource 资源
     */
    public void saveResource(DDResource resource) {
        // An invalid resource is ignored without any error reaching the caller.
        if (!isResourceValid(resource)) {
            return;
        }
        ContentValues values = toContentValues(resource);
        // 如果当前新增的为最新版本，则需要把所有之前的都置为非最新版
        if (resource.getIsNewest() == 1) {
            // 先query再update
            // isNewest = 1 and name = xxx and business = xxx;
            List<DDResource> resources = queryByBusinessNameAndState(resource.getBusiness(), resource.getName(), 1, null);
            // The reset runs only when another row for this business and name is currently newest.
            // If the row being saved already had isNewest 1, it is also cleared here and then set
            // back by the write below.
            if (resources != null && resources.size() > 0) {
                WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.createForBusinessNameAndState(
                        resource.getBusiness(), resource.getName(), 1);
                ContentValues newVersionValues = new ContentValues();
                newVersionValues.put("isNewest", 0);
                updateOrInsert(newVersionValues,
                        whereClauseAndArgs.whereClause,
                        whereClauseAndArgs.whereArgs);
            }
        }
        // A row with the same business, name and version is overwritten with every field and a new
        // updateTime. If there is none, the values are inserted as a new row.
        WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.createForBusinessNameVersion(
                resource.getBusiness(), resource.getName(), resource.getVersion());
        updateOrInsert(values, whereClauseAndArgs.whereClause, whereClauseAndArgs.whereArgs);
    }

    /**
     * 批量更新资源指定字段
     *
     * @param resources 资源列表
     * @param columnName 需要更新的字段名
     * @param oldColumnValue 需要更新的字段当前值
     * @param newColumnValue 需要更新成的字段的新值
     */
    public void batchUpdateByIdVersion(String business,
                                       List<ResourceIdVersion> resources,
                                       String columnName,
                                       Integer oldColumnValue,
                                       Integer newColumnValue) {
        // A null or empty list is a no-op.
        if (CollectionUtils.isEmpty(resources)) {
            return;
        }

        // ContentValues compares by content, so with a HashMap every entry carrying the same new
        // value would collapse into one key. IdentityHashMap keeps one entry for each resource.
        Map<ContentValues, WhereClauseAndArgs> updates = new IdentityHashMap<>();

        for (ResourceIdVersion resource : resources) {
            Map<String, Object> whereMap = new HashMap<>();
            whereMap.put("business", business);
            // The resource's id field is matched against the name column.
            whereMap.put("name", resource.id);
            whereMap.put("version", resource.version);
            // The same column is both filtered on, by its old value, and set, to its new value. A
            // null old value drops the filter, so the row is updated whatever its current value.
            whereMap.put(columnName, oldColumnValue);
            WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.createFromMap(whereMap);

            ContentValues values = new ContentValues();
            values.put(columnName, newColumnValue);
            updates.put(values, whereClauseAndArgs);
        }
        batchUpdateOrInsert(updates);
    }

    /**
     * 根据key批量更新需要更新指定字段
     *
     * @param business 模块key
     * @param names 资源key的集合
     * @param columnName 需要更新的字段名
     * @param oldColumnValue 需要更新的字段当前值
     * @param newColumnValue 需要更新成的字段的新值
     */
    public void updateByNames(String business,
                              Set<String> names,
                              String columnName,
                              Integer oldColumnValue,
                              Integer newColumnValue) {
        // With no names given, one update changes the column for every matching row in the
        // business.
        if (names == null || names.isEmpty()) {
            Map<String, Object> whereMap = new HashMap<>();
            whereMap.put("business", business);
            whereMap.put(columnName, oldColumnValue);
            WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.createFromMap(whereMap);

            ContentValues values = new ContentValues();
            values.put(columnName, newColumnValue);
            updateRows(values, whereClauseAndArgs.whereClause, whereClauseAndArgs.whereArgs);
            return;
        }
        // Otherwise, one update per name runs inside a single transaction through
        // batchUpdateOrInsert.
        Map<ContentValues, WhereClauseAndArgs> updates = new IdentityHashMap<>();
        for (String name : names) {
            Map<String, Object> whereMap = new HashMap<>();
            whereMap.put("business", business);
            whereMap.put("name", name);
            whereMap.put(columnName, oldColumnValue);
            WhereClauseAndArgs whereClauseAndArgs = WhereClauseAndArgs.createFromMap(whereMap);

            ContentValues values = new ContentValues();
            values.put(columnName, newColumnValue);
            updates.put(values, whereClauseAndArgs);
        }
        batchUpdateOrInsert(updates);
    }

    /**
     * 查询模块下的资源
     *
     * @param businessKey 模块key
     * @return 资源列表
     */
    public List<DDResource> queryByBusiness(String businessKey) {
        // A null name is dropped from the filter, so this returns every row of the business.
        return queryByBusinessAndName(businessKey, null);
    }

    /**
     * 根据模块key和组件key查询版本
     *
     * @param businessKey 模块key
     * @param name 资源名
     * @return 资源列表
     */
    public List<DDResource> queryByBusinessAndName(String businessKey, String name) {
        // A null version is dropped from the filter, so this matches every version under business
        // and name.
        return queryByBusinessNameVersion(businessKey, name, null);
    }

}
