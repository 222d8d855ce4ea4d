/*
 * Stores and looks up WorkSpec rows in a Room-managed SQLite database, implementing WorkSpecDao.
 * Writes go through either the insertion adapter, which binds all 28 columns of a WorkSpec, or one
 * of the SharedSQLiteStatement fields, each holding a fixed SQL string that is compiled when first
 * needed and reused across calls. Every write runs inside a transaction that commits only if the
 * statement executes without throwing. Reads acquire a RoomSQLiteQuery, bind arguments, walk a
 * Cursor and rebuild WorkSpec, Constraints and Data values through WorkTypeConverters and Data,
 * then close the cursor and release the query in a finally block. Many statements treat the state
 * codes 2, 3 and 5 as one group and use -1 in schedule_requested_at as a marker, so these queries
 * agree only while those codes keep the same meaning.
 */
package com.sankuai.saas.foundation.offline.workmanager.impl.model;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sankuai.saas.foundation.offline.workmanager.Constraints;
import com.sankuai.saas.foundation.offline.workmanager.Data;
import com.sankuai.saas.foundation.offline.workmanager.WorkInfo;
import com.sankuai.saas.framework.utils.IOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one RoomDatabase. The statement holders are built once in the constructor
 * and then shared by all calls on this object. When one holder is already in use, Room's
 * SharedSQLiteStatement hands out a separate compiled statement, so two threads calling the same
 * method do not overwrite each other's bound arguments.
 */
public final class WorkSpecDao_Impl implements WorkSpecDao {
   /**
    * Database that every statement is compiled against and on which every transaction here begins
    * and ends; the instance never replaces it.
    */
   private final RoomDatabase __db;
   /**
    * Turns one WorkSpec into one INSERT OR IGNORE execution; insertWorkSpec is its only caller in
    * this class.
    */
   private final EntityInsertionAdapter __insertionAdapterOfWorkSpec;
   /**
    * Each SharedSQLiteStatement field below wraps one fixed SQL string. Callers must pair acquire
    * with release after executing, and every method here does the release in a finally block so
    * the shared statement is freed even when execution throws.
    */
   private final SharedSQLiteStatement __preparedStmtOfDelete;
   private final SharedSQLiteStatement __preparedStmtOfSetOutput;
   private final SharedSQLiteStatement __preparedStmtOfSetPeriodStartTime;
   private final SharedSQLiteStatement __preparedStmtOfIncrementWorkSpecRunAttemptCount;
   private final SharedSQLiteStatement __preparedStmtOfResetWorkSpecRunAttemptCount;
   private final SharedSQLiteStatement __preparedStmtOfMarkWorkSpecScheduled;
   private final SharedSQLiteStatement __preparedStmtOfMarkWorkSpecExecuted;
   private final SharedSQLiteStatement __preparedStmtOfMarkWorkSpecExecutedFinish;
   private final SharedSQLiteStatement __preparedStmtOfResetScheduledState;
   private final SharedSQLiteStatement __preparedStmtOfResetWorkSpec;
   private final SharedSQLiteStatement __preparedStmtOfResetBlockWorkSpec;
   /**
    * The SQL held by this field tests only the state column and the dependency table; it never
    * reads minimum_retention_duration.
    */
   private final SharedSQLiteStatement __preparedStmtOfPruneFinishedWorkWithZeroDependentsIgnoringKeepForAtLeast;
   private final SharedSQLiteStatement __preparedStmtOfDeleteWithTag;
   private final SharedSQLiteStatement __preparedStmtOfDeleteWithTagAndState;

   /**
    * Only creates the adapter and the statement holders; no SQL is compiled and no table is
    * touched until a method first acquires a statement.
    */
   public WorkSpecDao_Impl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfWorkSpec = new EntityInsertionAdapter<WorkSpec>(__db) {
         @Override
         public String createQuery() {
            // OR IGNORE means that when the new row conflicts with an existing row on a primary
            // key or unique constraint, SQLite skips the insert and reports no error, so inserting
            // an id that already exists leaves the stored row unchanged. The 28 column names give
            // the order that bind must follow position by position.
            return "INSERT OR IGNORE INTO `WorkSpec`(`id`,`state`,`worker_class_name`,`input_merger_class_name`,`input`,`output`,`initial_delay`,`interval_duration`,`flex_duration`,`run_attempt_count`,`backoff_retry_count`,`backoff_policy`,`backoff_delay_duration`,`period_start_time`,`minimum_retention_duration`,`schedule_requested_at`,`enqueued_at`,`executed_at`,`executed_finish_at`,`extra`,`required_network_type`,`requires_charging`,`requires_device_idle`,`requires_battery_not_low`,`requires_storage_not_low`,`trigger_content_update_delay`,`trigger_max_content_delay`,`content_uri_triggers`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, WorkSpec value) {
            // A null id is bound as SQL NULL rather than rejected here; the same null-or-string
            // pattern repeats for every nullable text column below.
            if (value.id == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.id);
            }

            // The enum state is stored as an integer through WorkTypeConverters. Other statements
            // in this class compare that column with the literals 0, 2, 3, 4 and 5, so the
            // converter's mapping and those literals must change together.
            stmt.bindLong(2, (long)WorkTypeConverters.stateToInt(value.state));
            if (value.workerClassName == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.workerClassName);
            }

            if (value.inputMergerClassName == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.inputMergerClassName);
            }

            // Input Data is stored as a blob. When the serializer returns null the column gets
            // NULL, and the read paths pass that column's blob straight to Data.fromByteArray.
            byte[] _tmp = Data.toByteArray(value.input);
            if (_tmp == null) {
               stmt.bindNull(5);
            } else {
               stmt.bindBlob(5, _tmp);
            }

            // Output is serialized the same way as input; setOutput later overwrites this same
            // column for a single row.
            byte[] _tmp_1 = Data.toByteArray(value.output);
            if (_tmp_1 == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindBlob(6, _tmp_1);
            }

            // Durations and timestamps are written as raw longs without conversion, and the int
            // counters are widened to long, because SQLite binds all integers as 64-bit values.
            stmt.bindLong(7, value.initialDelay);
            stmt.bindLong(8, value.intervalDuration);
            stmt.bindLong(9, value.flexDuration);
            stmt.bindLong(10, (long)value.runAttemptCount);
            stmt.bindLong(11, (long)value.backoffRetryCount);
            // The backoff policy is stored as an integer through WorkTypeConverters and decoded by
            // intToBackoffPolicy on read, so both directions must use the same mapping.
            stmt.bindLong(12, (long)WorkTypeConverters.backoffPolicyToInt(value.backoffPolicy));
            stmt.bindLong(13, value.backoffDelayDuration);
            stmt.bindLong(14, value.periodStartTime);
            stmt.bindLong(15, value.minimumRetentionDuration);
            // schedule_requested_at goes in as it is held on the object; the scheduling queries
            // later compare this column with -1.
            stmt.bindLong(16, value.scheduleRequestedAt);
            stmt.bindLong(17, value.enqueuedAt);
            stmt.bindLong(18, value.executedAt);
            stmt.bindLong(19, value.executedFinishAt);
            if (value.extra == null) {
               stmt.bindNull(20);
            } else {
               stmt.bindString(20, value.extra);
            }

            // Constraints are flattened into columns 21 to 28. Booleans are written as 1 or 0, and
            // the reads treat any nonzero value as true, so a value such as 2 would also read back
            // as true.
            if (value.constraints != null) {
               stmt.bindLong(21, (long)WorkTypeConverters.networkTypeToInt(value.constraints.getRequiredNetworkType()));
               stmt.bindLong(22, (long)(value.constraints.requiresCharging() ? 1 : 0));
               stmt.bindLong(23, (long)(value.constraints.requiresDeviceIdle() ? 1 : 0));
               stmt.bindLong(24, (long)(value.constraints.requiresBatteryNotLow() ? 1 : 0));
               stmt.bindLong(25, (long)(value.constraints.requiresStorageNotLow() ? 1 : 0));
               stmt.bindLong(26, value.constraints.getTriggerContentUpdateDelay());
               stmt.bindLong(27, value.constraints.getTriggerMaxContentDelay());
               // Content URI triggers are serialized into a single blob; a null result from the
               // converter is stored as NULL.
               byte[] _tmp_2 = WorkTypeConverters.contentUriTriggersToByteArray(value.constraints.getContentUriTriggers());
               if (_tmp_2 == null) {
                  stmt.bindNull(28);
               } else {
                  stmt.bindBlob(28, _tmp_2);
               }
            } else {
               // With no Constraints object, all eight constraint columns are set to NULL. The
               // read paths still build a Constraints object from these columns, because each row
               // read creates one unconditionally.
               stmt.bindNull(21);
               stmt.bindNull(22);
               stmt.bindNull(23);
               stmt.bindNull(24);
               stmt.bindNull(25);
               stmt.bindNull(26);
               stmt.bindNull(27);
               stmt.bindNull(28);
            }

         }
      };
      // Deletes a single row by id; the id is bound at position 1 when delete runs.
      this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM workspec WHERE id=?";
         }
      };
      // Output is the first placeholder and id the second, so setOutput binds them in that order.
      this.__preparedStmtOfSetOutput = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "UPDATE workspec SET output=? WHERE id=?";
         }
      };
      // The start time is bound first and the id second, matching the placeholder order.
      this.__preparedStmtOfSetPeriodStartTime = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "UPDATE workspec SET period_start_time=? WHERE id=?";
         }
      };
      // The increment is done inside SQL, so the count changes in one statement with no
      // read-then-write round trip through Java, and two increments cannot lose an update between
      // them.
      this.__preparedStmtOfIncrementWorkSpecRunAttemptCount = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "UPDATE workspec SET run_attempt_count=run_attempt_count+1 WHERE id=?";
         }
      };
      // Clears the attempt counter for one row while leaving its state and schedule marker
      // untouched, unlike the two reset statements further down.
      this.__preparedStmtOfResetWorkSpecRunAttemptCount = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "UPDATE workspec SET run_attempt_count=0 WHERE id=?";
         }
      };
      // Writes the caller's timestamp into schedule_requested_at. Any value other than -1 makes
      // the row count as already scheduled in getEligibleWorkForScheduling.
      this.__preparedStmtOfMarkWorkSpecScheduled = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "UPDATE workspec SET schedule_requested_at=? WHERE id=?";
         }
      };
      // Records when execution started for one row; the value is taken as given and not checked
      // against other timestamps.
      this.__preparedStmtOfMarkWorkSpecExecuted = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "UPDATE workspec SET executed_at=? WHERE id=?";
         }
      };
      // Records when execution finished for one row, independent of executed_at.
      this.__preparedStmtOfMarkWorkSpecExecutedFinish = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "UPDATE workspec SET executed_finish_at=? WHERE id=?";
         }
      };
      this.__preparedStmtOfResetScheduledState = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Sets the marker -1 on every row whose state is not 2, 3 or 5, with no id filter.
            // Rows in those three states keep their stored timestamp.
            return "UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)";
         }
      };
      this.__preparedStmtOfResetWorkSpec = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Moves one row back to state code 0, clears its schedule marker and zeroes its
            // attempt count in one statement, so no reader can see only part of the change.
            return "UPDATE workspec SET state=0, schedule_requested_at=-1, run_attempt_count=0 WHERE id=?";
         }
      };
      this.__preparedStmtOfResetBlockWorkSpec = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Same three-column reset as resetWorkSpec, except the state code written is 4 instead
            // of 0.
            return "UPDATE workspec SET state=4, schedule_requested_at=-1, run_attempt_count=0 WHERE id=?";
         }
      };
      this.__preparedStmtOfPruneFinishedWorkWithZeroDependentsIgnoringKeepForAtLeast = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Deletes rows in states 2, 3 or 5 only when the correlated count is zero. A row
            // survives while some dependency row with prerequisite_id=id names a work_spec_id
            // whose workspec row is not itself in those three states. For example, if A is in
            // state 2 and the only dependency row names A as prerequisite for B, A is kept while B
            // is in state 0 and becomes deletable once B reaches state 2, 3 or 5.
            return "DELETE FROM workspec WHERE state IN (2, 3, 5) AND (SELECT COUNT(*)=0 FROM dependency WHERE     prerequisite_id=id AND     work_spec_id NOT IN         (SELECT id FROM workspec WHERE state IN (2, 3, 5)))";
         }
      };
      this.__preparedStmtOfDeleteWithTag = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // The tag is compared with LIKE, so the bound value works as a pattern: % matches any
            // run of characters and _ a single character. A plain string without wildcards matches
            // only itself, ignoring ASCII case.
            return "DELETE FROM workspec WHERE id IN(SELECT work_spec_id FROM worktag WHERE tag like?)";
         }
      };
      this.__preparedStmtOfDeleteWithTagAndState = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Narrows the LIKE tag match to rows whose state equals the bound code; both
            // conditions must hold for a row to be deleted.
            return "DELETE FROM workspec WHERE id IN(SELECT work_spec_id FROM worktag WHERE tag like?)AND state=?";
         }
      };
   }

   /**
    * Runs the prepared DELETE inside its own transaction. A null id binds NULL, and because
    * id=NULL is never true in SQL, nothing is deleted in that case.
    */
   @Override
   public void delete(String id) {
      // The statement is acquired before the transaction begins and released after it ends, both
      // in the finally block, so the shared statement is never held past this call.
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDelete.acquire();
      this.__db.beginTransaction();

      try {
         if (id == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindString(1, id);
         }

         _stmt.executeUpdateDelete();
         // Reached only if execution did not throw; endTransaction then commits, while an
         // exception skips this line and the transaction rolls back.
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDelete.release(_stmt);
      }

   }

   @Override
   public void deleteWithTag(String tag) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteWithTag.acquire();
      this.__db.beginTransaction();

      try {
         if (tag == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindString(1, tag);
         }

         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteWithTag.release(_stmt);
      }

   }

   @Override
   public void deleteWithTagAndState(String tag, WorkInfo.State state) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteWithTagAndState.acquire();
      this.__db.beginTransaction();

      try {
         if (tag == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindString(1, tag);
         }

         // The state goes to position 2 because its placeholder comes after the tag in the SQL.
         _stmt.bindLong(2, (long)WorkTypeConverters.stateToInt(state));
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfDeleteWithTagAndState.release(_stmt);
      }

   }

   @Override
   public List<String> getAllUnfinishedWork() {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5)", 0);
      Cursor _cursor = this.__db.query(_statement);

      List _result;
      try {
         // The list is sized from the cursor's row count before iteration, so it never grows while
         // being filled.
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            // Column 0 is the only selected column, so reading by position is fixed to the SELECT
            // list.
            String _item = _cursor.getString(0);
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public List<String> getAllWorkSpecIds() {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM workspec", 0);
      Cursor _cursor = this.__db.query(_statement);

      List _result;
      try {
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            String _item = _cursor.getString(0);
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public List<WorkSpec> getEligibleWorkForScheduling(int schedulerLimit) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at=-1 LIMIT (SELECT MAX(?-COUNT(*), 0) FROM workspec WHERE schedule_requested_at<>-1 AND state NOT IN (2, 3, 5))", 1);
      // schedulerLimit fills the only placeholder, which sits inside the LIMIT subquery rather
      // than the outer WHERE.
      _statement.bindLong(1, (long)schedulerLimit);
      Cursor _cursor = this.__db.query(_statement);

      List _result;
      try {
         // Column positions are looked up once per query instead of once per row.
         // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a column,
         // which would happen if the table lost one of these names.
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
         int _cursorIndexOfWorkerClassName = _cursor.getColumnIndexOrThrow("worker_class_name");
         int _cursorIndexOfInputMergerClassName = _cursor.getColumnIndexOrThrow("input_merger_class_name");
         int _cursorIndexOfInput = _cursor.getColumnIndexOrThrow("input");
         int _cursorIndexOfOutput = _cursor.getColumnIndexOrThrow("output");
         int _cursorIndexOfInitialDelay = _cursor.getColumnIndexOrThrow("initial_delay");
         int _cursorIndexOfIntervalDuration = _cursor.getColumnIndexOrThrow("interval_duration");
         int _cursorIndexOfFlexDuration = _cursor.getColumnIndexOrThrow("flex_duration");
         int _cursorIndexOfRunAttemptCount = _cursor.getColumnIndexOrThrow("run_attempt_count");
         int _cursorIndexOfBackoffRetryCount = _cursor.getColumnIndexOrThrow("backoff_retry_count");
         int _cursorIndexOfBackoffPolicy = _cursor.getColumnIndexOrThrow("backoff_policy");
         int _cursorIndexOfBackoffDelayDuration = _cursor.getColumnIndexOrThrow("backoff_delay_duration");
         int _cursorIndexOfPeriodStartTime = _cursor.getColumnIndexOrThrow("period_start_time");
         int _cursorIndexOfMinimumRetentionDuration = _cursor.getColumnIndexOrThrow("minimum_retention_duration");
         int _cursorIndexOfScheduleRequestedAt = _cursor.getColumnIndexOrThrow("schedule_requested_at");
         int _cursorIndexOfEnqueuedAt = _cursor.getColumnIndexOrThrow("enqueued_at");
         int _cursorIndexOfExecutedAt = _cursor.getColumnIndexOrThrow("executed_at");
         int _cursorIndexOfExecutedFinishAt = _cursor.getColumnIndexOrThrow("executed_finish_at");
         int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
         int _cursorIndexOfRequiredNetworkType = _cursor.getColumnIndexOrThrow("required_network_type");
         int _cursorIndexOfRequiresCharging = _cursor.getColumnIndexOrThrow("requires_charging");
         int _cursorIndexOfRequiresDeviceIdle = _cursor.getColumnIndexOrThrow("requires_device_idle");
         int _cursorIndexOfRequiresBatteryNotLow = _cursor.getColumnIndexOrThrow("requires_battery_not_low");
         int _cursorIndexOfRequiresStorageNotLow = _cursor.getColumnIndexOrThrow("requires_storage_not_low");
         int _cursorIndexOfTriggerContentUpdateDelay = _cursor.getColumnIndexOrThrow("trigger_content_update_delay");
         int _cursorIndexOfTriggerMaxContentDelay = _cursor.getColumnIndexOrThrow("trigger_max_content_delay");
         int _cursorIndexOfContentUriTriggers = _cursor.getColumnIndexOrThrow("content_uri_triggers");
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            // Id and worker class name are read first because WorkSpec takes them in its
            // constructor; every other field is assigned afterward.
            String _item_1 = _cursor.getString(_cursorIndexOfId);
            String _item_2 = _cursor.getString(_cursorIndexOfWorkerClassName);
            // A new Constraints object is built for every row, even when the constraint columns
            // were stored as NULL, so no two WorkSpecs returned here share a constraints instance.
            Constraints _tmpConstraint = new Constraints();
            _tmpConstraint.setRequiredNetworkType(WorkTypeConverters.intToNetworkType(_cursor.getInt(_cursorIndexOfRequiredNetworkType)));
            // The boolean constraint columns are decoded as nonzero means true, mirroring the 1 or
            // 0 written by the insertion adapter.
            _tmpConstraint.setRequiresCharging(_cursor.getInt(_cursorIndexOfRequiresCharging) != 0);
            _tmpConstraint.setRequiresDeviceIdle(_cursor.getInt(_cursorIndexOfRequiresDeviceIdle) != 0);
            _tmpConstraint.setRequiresBatteryNotLow(_cursor.getInt(_cursorIndexOfRequiresBatteryNotLow) != 0);
            _tmpConstraint.setRequiresStorageNotLow(_cursor.getInt(_cursorIndexOfRequiresStorageNotLow) != 0);
            _tmpConstraint.setTriggerContentUpdateDelay(_cursor.getLong(_cursorIndexOfTriggerContentUpdateDelay));
            _tmpConstraint.setTriggerMaxContentDelay(_cursor.getLong(_cursorIndexOfTriggerMaxContentDelay));
            // The trigger blob is passed to the converter unchanged, including when the column is
            // NULL.
            _tmpConstraint.setContentUriTriggers(WorkTypeConverters.byteArrayToContentUriTriggers(_cursor.getBlob(_cursorIndexOfContentUriTriggers)));
            WorkSpec _item = new WorkSpec(_item_1, _item_2);
            // The state integer is decoded back to the enum with the same converter the writes
            // use.
            _item.state = WorkTypeConverters.intToState(_cursor.getInt(_cursorIndexOfState));
            _item.inputMergerClassName = _cursor.getString(_cursorIndexOfInputMergerClassName);
            // Input and output blobs are turned back into Data through Data.fromByteArray, the
            // counterpart of toByteArray in bind.
            _item.input = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfInput));
            _item.output = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfOutput));
            _item.initialDelay = _cursor.getLong(_cursorIndexOfInitialDelay);
            _item.intervalDuration = _cursor.getLong(_cursorIndexOfIntervalDuration);
            _item.flexDuration = _cursor.getLong(_cursorIndexOfFlexDuration);
            _item.runAttemptCount = _cursor.getInt(_cursorIndexOfRunAttemptCount);
            _item.backoffRetryCount = _cursor.getInt(_cursorIndexOfBackoffRetryCount);
            _item.backoffPolicy = WorkTypeConverters.intToBackoffPolicy(_cursor.getInt(_cursorIndexOfBackoffPolicy));
            _item.backoffDelayDuration = _cursor.getLong(_cursorIndexOfBackoffDelayDuration);
            _item.periodStartTime = _cursor.getLong(_cursorIndexOfPeriodStartTime);
            _item.minimumRetentionDuration = _cursor.getLong(_cursorIndexOfMinimumRetentionDuration);
            _item.scheduleRequestedAt = _cursor.getLong(_cursorIndexOfScheduleRequestedAt);
            _item.enqueuedAt = _cursor.getLong(_cursorIndexOfEnqueuedAt);
            _item.executedAt = _cursor.getLong(_cursorIndexOfExecutedAt);
            _item.executedFinishAt = _cursor.getLong(_cursorIndexOfExecutedFinishAt);
            _item.extra = _cursor.getString(_cursorIndexOfExtra);
            // Constraints are attached last, after all scalar fields have been copied from the
            // cursor.
            _item.constraints = _tmpConstraint;
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public List<WorkSpec> getEnqueuedWork() {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workspec WHERE state=0", 0);
      Cursor _cursor = this.__db.query(_statement);

      List _list;
      try {
         // Column lookup and row mapping follow the same steps as getEligibleWorkForScheduling, so
         // a schema change must be applied to every such block in this class.
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
         int _cursorIndexOfWorkerClassName = _cursor.getColumnIndexOrThrow("worker_class_name");
         int _cursorIndexOfInputMergerClassName = _cursor.getColumnIndexOrThrow("input_merger_class_name");
         int _cursorIndexOfInput = _cursor.getColumnIndexOrThrow("input");
         int _cursorIndexOfOutput = _cursor.getColumnIndexOrThrow("output");
         int _cursorIndexOfInitialDelay = _cursor.getColumnIndexOrThrow("initial_delay");
         int _cursorIndexOfIntervalDuration = _cursor.getColumnIndexOrThrow("interval_duration");
         int _cursorIndexOfFlexDuration = _cursor.getColumnIndexOrThrow("flex_duration");
         int _cursorIndexOfRunAttemptCount = _cursor.getColumnIndexOrThrow("run_attempt_count");
         int _cursorIndexOfBackoffRetryCount = _cursor.getColumnIndexOrThrow("backoff_retry_count");
         int _cursorIndexOfBackoffPolicy = _cursor.getColumnIndexOrThrow("backoff_policy");
         int _cursorIndexOfBackoffDelayDuration = _cursor.getColumnIndexOrThrow("backoff_delay_duration");
         int _cursorIndexOfPeriodStartTime = _cursor.getColumnIndexOrThrow("period_start_time");
         int _cursorIndexOfMinimumRetentionDuration = _cursor.getColumnIndexOrThrow("minimum_retention_duration");
         int _cursorIndexOfScheduleRequestedAt = _cursor.getColumnIndexOrThrow("schedule_requested_at");
         int _cursorIndexOfEnqueuedAt = _cursor.getColumnIndexOrThrow("enqueued_at");
         int _cursorIndexOfExecutedAt = _cursor.getColumnIndexOrThrow("executed_at");
         int _cursorIndexOfExecutedFinishAt = _cursor.getColumnIndexOrThrow("executed_finish_at");
         int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
         int _cursorIndexOfRequiredNetworkType = _cursor.getColumnIndexOrThrow("required_network_type");
         int _cursorIndexOfRequiresCharging = _cursor.getColumnIndexOrThrow("requires_charging");
         int _cursorIndexOfRequiresDeviceIdle = _cursor.getColumnIndexOrThrow("requires_device_idle");
         int _cursorIndexOfRequiresBatteryNotLow = _cursor.getColumnIndexOrThrow("requires_battery_not_low");
         int _cursorIndexOfRequiresStorageNotLow = _cursor.getColumnIndexOrThrow("requires_storage_not_low");
         int _cursorIndexOfTriggerContentUpdateDelay = _cursor.getColumnIndexOrThrow("trigger_content_update_delay");
         int _cursorIndexOfTriggerMaxContentDelay = _cursor.getColumnIndexOrThrow("trigger_max_content_delay");
         int _cursorIndexOfContentUriTriggers = _cursor.getColumnIndexOrThrow("content_uri_triggers");
         List _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            String _item_1 = _cursor.getString(_cursorIndexOfId);
            String _item_2 = _cursor.getString(_cursorIndexOfWorkerClassName);
            Constraints _tmpConstraint = new Constraints();
            _tmpConstraint.setRequiredNetworkType(WorkTypeConverters.intToNetworkType(_cursor.getInt(_cursorIndexOfRequiredNetworkType)));
            _tmpConstraint.setRequiresCharging(_cursor.getInt(_cursorIndexOfRequiresCharging) != 0);
            _tmpConstraint.setRequiresDeviceIdle(_cursor.getInt(_cursorIndexOfRequiresDeviceIdle) != 0);
            _tmpConstraint.setRequiresBatteryNotLow(_cursor.getInt(_cursorIndexOfRequiresBatteryNotLow) != 0);
            _tmpConstraint.setRequiresStorageNotLow(_cursor.getInt(_cursorIndexOfRequiresStorageNotLow) != 0);
            _tmpConstraint.setTriggerContentUpdateDelay(_cursor.getLong(_cursorIndexOfTriggerContentUpdateDelay));
            _tmpConstraint.setTriggerMaxContentDelay(_cursor.getLong(_cursorIndexOfTriggerMaxContentDelay));
            _tmpConstraint.setContentUriTriggers(WorkTypeConverters.byteArrayToContentUriTriggers(_cursor.getBlob(_cursorIndexOfContentUriTriggers)));
            WorkSpec _item = new WorkSpec(_item_1, _item_2);
            _item.state = WorkTypeConverters.intToState(_cursor.getInt(_cursorIndexOfState));
            _item.inputMergerClassName = _cursor.getString(_cursorIndexOfInputMergerClassName);
            _item.input = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfInput));
            _item.output = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfOutput));
            _item.initialDelay = _cursor.getLong(_cursorIndexOfInitialDelay);
            _item.intervalDuration = _cursor.getLong(_cursorIndexOfIntervalDuration);
            _item.flexDuration = _cursor.getLong(_cursorIndexOfFlexDuration);
            _item.runAttemptCount = _cursor.getInt(_cursorIndexOfRunAttemptCount);
            _item.backoffRetryCount = _cursor.getInt(_cursorIndexOfBackoffRetryCount);
            _item.backoffPolicy = WorkTypeConverters.intToBackoffPolicy(_cursor.getInt(_cursorIndexOfBackoffPolicy));
            _item.backoffDelayDuration = _cursor.getLong(_cursorIndexOfBackoffDelayDuration);
            _item.periodStartTime = _cursor.getLong(_cursorIndexOfPeriodStartTime);
            _item.minimumRetentionDuration = _cursor.getLong(_cursorIndexOfMinimumRetentionDuration);
            _item.scheduleRequestedAt = _cursor.getLong(_cursorIndexOfScheduleRequestedAt);
            _item.enqueuedAt = _cursor.getLong(_cursorIndexOfEnqueuedAt);
            _item.executedAt = _cursor.getLong(_cursorIndexOfExecutedAt);
            _item.executedFinishAt = _cursor.getLong(_cursorIndexOfExecutedFinishAt);
            _item.extra = _cursor.getString(_cursorIndexOfExtra);
            _item.constraints = _tmpConstraint;
            _result.add(_item);
         }

         // The result is copied into the variable declared outside the try only after the loop
         // ends, so the return happens after the cursor and query are freed.
         _list = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _list;
   }

   @Override
   public List<Data> getInputsFromPrerequisites(String id) {
      // Collects the output blobs of every row that the dependency table lists as a prerequisite
      // of the given id. The subquery matches on work_spec_id, so the argument names the dependent
      // row, not the prerequisite.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT output FROM workspec WHERE id IN (SELECT prerequisite_id FROM dependency WHERE work_spec_id=?)", 1);
      if (id == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, id);
      }

      Cursor _cursor = this.__db.query(_statement);

      List _result;
      try {
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            // Each prerequisite contributes one Data value, in unspecified order. A prerequisite
            // whose output is NULL still adds an entry, built from that NULL blob.
            Data _item = Data.fromByteArray(_cursor.getBlob(0));
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public List<WorkSpec> getScheduledWork() {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workspec WHERE state=0 AND schedule_requested_at<>-1", 0);
      Cursor _cursor = this.__db.query(_statement);

      List _list;
      try {
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
         int _cursorIndexOfWorkerClassName = _cursor.getColumnIndexOrThrow("worker_class_name");
         int _cursorIndexOfInputMergerClassName = _cursor.getColumnIndexOrThrow("input_merger_class_name");
         int _cursorIndexOfInput = _cursor.getColumnIndexOrThrow("input");
         int _cursorIndexOfOutput = _cursor.getColumnIndexOrThrow("output");
         int _cursorIndexOfInitialDelay = _cursor.getColumnIndexOrThrow("initial_delay");
         int _cursorIndexOfIntervalDuration = _cursor.getColumnIndexOrThrow("interval_duration");
         int _cursorIndexOfFlexDuration = _cursor.getColumnIndexOrThrow("flex_duration");
         int _cursorIndexOfRunAttemptCount = _cursor.getColumnIndexOrThrow("run_attempt_count");
         int _cursorIndexOfBackoffRetryCount = _cursor.getColumnIndexOrThrow("backoff_retry_count");
         int _cursorIndexOfBackoffPolicy = _cursor.getColumnIndexOrThrow("backoff_policy");
         int _cursorIndexOfBackoffDelayDuration = _cursor.getColumnIndexOrThrow("backoff_delay_duration");
         int _cursorIndexOfPeriodStartTime = _cursor.getColumnIndexOrThrow("period_start_time");
         int _cursorIndexOfMinimumRetentionDuration = _cursor.getColumnIndexOrThrow("minimum_retention_duration");
         int _cursorIndexOfScheduleRequestedAt = _cursor.getColumnIndexOrThrow("schedule_requested_at");
         int _cursorIndexOfEnqueuedAt = _cursor.getColumnIndexOrThrow("enqueued_at");
         int _cursorIndexOfExecutedAt = _cursor.getColumnIndexOrThrow("executed_at");
         int _cursorIndexOfExecutedFinishAt = _cursor.getColumnIndexOrThrow("executed_finish_at");
         int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
         int _cursorIndexOfRequiredNetworkType = _cursor.getColumnIndexOrThrow("required_network_type");
         int _cursorIndexOfRequiresCharging = _cursor.getColumnIndexOrThrow("requires_charging");
         int _cursorIndexOfRequiresDeviceIdle = _cursor.getColumnIndexOrThrow("requires_device_idle");
         int _cursorIndexOfRequiresBatteryNotLow = _cursor.getColumnIndexOrThrow("requires_battery_not_low");
         int _cursorIndexOfRequiresStorageNotLow = _cursor.getColumnIndexOrThrow("requires_storage_not_low");
         int _cursorIndexOfTriggerContentUpdateDelay = _cursor.getColumnIndexOrThrow("trigger_content_update_delay");
         int _cursorIndexOfTriggerMaxContentDelay = _cursor.getColumnIndexOrThrow("trigger_max_content_delay");
         int _cursorIndexOfContentUriTriggers = _cursor.getColumnIndexOrThrow("content_uri_triggers");
         // The result is presized from the cursor count, so the list is empty but not null when no
         // row matches.
         List _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            String _item_1 = _cursor.getString(_cursorIndexOfId);
            String _item_2 = _cursor.getString(_cursorIndexOfWorkerClassName);
            Constraints _tmpConstraint = new Constraints();
            _tmpConstraint.setRequiredNetworkType(WorkTypeConverters.intToNetworkType(_cursor.getInt(_cursorIndexOfRequiredNetworkType)));
            _tmpConstraint.setRequiresCharging(_cursor.getInt(_cursorIndexOfRequiresCharging) != 0);
            _tmpConstraint.setRequiresDeviceIdle(_cursor.getInt(_cursorIndexOfRequiresDeviceIdle) != 0);
            _tmpConstraint.setRequiresBatteryNotLow(_cursor.getInt(_cursorIndexOfRequiresBatteryNotLow) != 0);
            _tmpConstraint.setRequiresStorageNotLow(_cursor.getInt(_cursorIndexOfRequiresStorageNotLow) != 0);
            _tmpConstraint.setTriggerContentUpdateDelay(_cursor.getLong(_cursorIndexOfTriggerContentUpdateDelay));
            _tmpConstraint.setTriggerMaxContentDelay(_cursor.getLong(_cursorIndexOfTriggerMaxContentDelay));
            _tmpConstraint.setContentUriTriggers(WorkTypeConverters.byteArrayToContentUriTriggers(_cursor.getBlob(_cursorIndexOfContentUriTriggers)));
            WorkSpec _item = new WorkSpec(_item_1, _item_2);
            _item.state = WorkTypeConverters.intToState(_cursor.getInt(_cursorIndexOfState));
            _item.inputMergerClassName = _cursor.getString(_cursorIndexOfInputMergerClassName);
            _item.input = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfInput));
            _item.output = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfOutput));
            _item.initialDelay = _cursor.getLong(_cursorIndexOfInitialDelay);
            _item.intervalDuration = _cursor.getLong(_cursorIndexOfIntervalDuration);
            _item.flexDuration = _cursor.getLong(_cursorIndexOfFlexDuration);
            _item.runAttemptCount = _cursor.getInt(_cursorIndexOfRunAttemptCount);
            _item.backoffRetryCount = _cursor.getInt(_cursorIndexOfBackoffRetryCount);
            _item.backoffPolicy = WorkTypeConverters.intToBackoffPolicy(_cursor.getInt(_cursorIndexOfBackoffPolicy));
            _item.backoffDelayDuration = _cursor.getLong(_cursorIndexOfBackoffDelayDuration);
            _item.periodStartTime = _cursor.getLong(_cursorIndexOfPeriodStartTime);
            _item.minimumRetentionDuration = _cursor.getLong(_cursorIndexOfMinimumRetentionDuration);
            _item.scheduleRequestedAt = _cursor.getLong(_cursorIndexOfScheduleRequestedAt);
            _item.enqueuedAt = _cursor.getLong(_cursorIndexOfEnqueuedAt);
            _item.executedAt = _cursor.getLong(_cursorIndexOfExecutedAt);
            _item.executedFinishAt = _cursor.getLong(_cursorIndexOfExecutedFinishAt);
            _item.extra = _cursor.getString(_cursorIndexOfExtra);
            _item.constraints = _tmpConstraint;
            _result.add(_item);
         }

         _list = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _list;
   }

   @Override
   public WorkInfo.State getState(String id) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT state FROM workspec WHERE id=?", 1);
      if (id == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, id);
      }

      Cursor _cursor = this.__db.query(_statement);

      WorkInfo.State _state;
      try {
         WorkInfo.State _result;
         // moveToFirst reads at most one row; with id as the lookup key a second row is not
         // expected, and any extra row would be ignored.
         if (_cursor.moveToFirst()) {
            _result = WorkTypeConverters.intToState(_cursor.getInt(0));
         } else {
            _result = null;
         }

         _state = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _state;
   }

   @Override
   public List<String> getUnfinishedWorkWithName(String name) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)", 1);
      if (name == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, name);
      }

      Cursor _cursor = this.__db.query(_statement);

      List _result;
      try {
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            String _item = _cursor.getString(0);
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public List<String> getUnfinishedWorkWithTag(String tag) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM worktag WHERE tag=?)", 1);
      if (tag == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, tag);
      }

      Cursor _cursor = this.__db.query(_statement);

      List _result;
      try {
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            String _item = _cursor.getString(0);
            _result.add(_item);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }

   @Override
   public WorkSpec getWorkSpec(String id) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workspec WHERE id=?", 1);
      if (id == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, id);
      }

      Cursor _cursor = this.__db.query(_statement);

      WorkSpec _workSpec;
      try {
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
         int _cursorIndexOfWorkerClassName = _cursor.getColumnIndexOrThrow("worker_class_name");
         int _cursorIndexOfInputMergerClassName = _cursor.getColumnIndexOrThrow("input_merger_class_name");
         int _cursorIndexOfInput = _cursor.getColumnIndexOrThrow("input");
         int _cursorIndexOfOutput = _cursor.getColumnIndexOrThrow("output");
         int _cursorIndexOfInitialDelay = _cursor.getColumnIndexOrThrow("initial_delay");
         int _cursorIndexOfIntervalDuration = _cursor.getColumnIndexOrThrow("interval_duration");
         int _cursorIndexOfFlexDuration = _cursor.getColumnIndexOrThrow("flex_duration");
         int _cursorIndexOfRunAttemptCount = _cursor.getColumnIndexOrThrow("run_attempt_count");
         int _cursorIndexOfBackoffRetryCount = _cursor.getColumnIndexOrThrow("backoff_retry_count");
         int _cursorIndexOfBackoffPolicy = _cursor.getColumnIndexOrThrow("backoff_policy");
         int _cursorIndexOfBackoffDelayDuration = _cursor.getColumnIndexOrThrow("backoff_delay_duration");
         int _cursorIndexOfPeriodStartTime = _cursor.getColumnIndexOrThrow("period_start_time");
         int _cursorIndexOfMinimumRetentionDuration = _cursor.getColumnIndexOrThrow("minimum_retention_duration");
         int _cursorIndexOfScheduleRequestedAt = _cursor.getColumnIndexOrThrow("schedule_requested_at");
         int _cursorIndexOfEnqueuedAt = _cursor.getColumnIndexOrThrow("enqueued_at");
         int _cursorIndexOfExecutedAt = _cursor.getColumnIndexOrThrow("executed_at");
         int _cursorIndexOfExecutedFinishAt = _cursor.getColumnIndexOrThrow("executed_finish_at");
         int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
         int _cursorIndexOfRequiredNetworkType = _cursor.getColumnIndexOrThrow("required_network_type");
         int _cursorIndexOfRequiresCharging = _cursor.getColumnIndexOrThrow("requires_charging");
         int _cursorIndexOfRequiresDeviceIdle = _cursor.getColumnIndexOrThrow("requires_device_idle");
         int _cursorIndexOfRequiresBatteryNotLow = _cursor.getColumnIndexOrThrow("requires_battery_not_low");
         int _cursorIndexOfRequiresStorageNotLow = _cursor.getColumnIndexOrThrow("requires_storage_not_low");
         int _cursorIndexOfTriggerContentUpdateDelay = _cursor.getColumnIndexOrThrow("trigger_content_update_delay");
         int _cursorIndexOfTriggerMaxContentDelay = _cursor.getColumnIndexOrThrow("trigger_max_content_delay");
         int _cursorIndexOfContentUriTriggers = _cursor.getColumnIndexOrThrow("content_uri_triggers");
         WorkSpec _result;
         // The mapping is the same as in the list methods, but it runs only when a first row
         // exists; otherwise _result stays null.
         if (_cursor.moveToFirst()) {
            String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            String _tmpWorkerClassName;
            _tmpWorkerClassName = _cursor.getString(_cursorIndexOfWorkerClassName);

            Constraints _tmpConstraint;
            _tmpConstraint = new Constraints();
            _tmpConstraint.setRequiredNetworkType(WorkTypeConverters.intToNetworkType(_cursor.getInt(_cursorIndexOfRequiredNetworkType)));
            _tmpConstraint.setRequiresCharging(_cursor.getInt(_cursorIndexOfRequiresCharging) != 0);
            _tmpConstraint.setRequiresDeviceIdle(_cursor.getInt(_cursorIndexOfRequiresDeviceIdle) != 0);
            _tmpConstraint.setRequiresBatteryNotLow(_cursor.getInt(_cursorIndexOfRequiresBatteryNotLow) != 0);
            _tmpConstraint.setRequiresStorageNotLow(_cursor.getInt(_cursorIndexOfRequiresStorageNotLow) != 0);
            _tmpConstraint.setTriggerContentUpdateDelay(_cursor.getLong(_cursorIndexOfTriggerContentUpdateDelay));
            _tmpConstraint.setTriggerMaxContentDelay(_cursor.getLong(_cursorIndexOfTriggerMaxContentDelay));
            _tmpConstraint.setContentUriTriggers(WorkTypeConverters.byteArrayToContentUriTriggers(_cursor.getBlob(_cursorIndexOfContentUriTriggers)));
            // Id and worker class name go through the constructor, and the remaining columns are
            // copied after it.
            _result = new WorkSpec(_tmpId, _tmpWorkerClassName);
            _result.state = WorkTypeConverters.intToState(_cursor.getInt(_cursorIndexOfState));
            _result.inputMergerClassName = _cursor.getString(_cursorIndexOfInputMergerClassName);
            _result.input = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfInput));
            _result.output = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfOutput));
            _result.initialDelay = _cursor.getLong(_cursorIndexOfInitialDelay);
            _result.intervalDuration = _cursor.getLong(_cursorIndexOfIntervalDuration);
            _result.flexDuration = _cursor.getLong(_cursorIndexOfFlexDuration);
            _result.runAttemptCount = _cursor.getInt(_cursorIndexOfRunAttemptCount);
            _result.backoffRetryCount = _cursor.getInt(_cursorIndexOfBackoffRetryCount);
            _result.backoffPolicy = WorkTypeConverters.intToBackoffPolicy(_cursor.getInt(_cursorIndexOfBackoffPolicy));
            _result.backoffDelayDuration = _cursor.getLong(_cursorIndexOfBackoffDelayDuration);
            _result.periodStartTime = _cursor.getLong(_cursorIndexOfPeriodStartTime);
            _result.minimumRetentionDuration = _cursor.getLong(_cursorIndexOfMinimumRetentionDuration);
            _result.scheduleRequestedAt = _cursor.getLong(_cursorIndexOfScheduleRequestedAt);
            _result.enqueuedAt = _cursor.getLong(_cursorIndexOfEnqueuedAt);
            _result.executedAt = _cursor.getLong(_cursorIndexOfExecutedAt);
            _result.executedFinishAt = _cursor.getLong(_cursorIndexOfExecutedFinishAt);
            _result.extra = _cursor.getString(_cursorIndexOfExtra);
            _result.constraints = _tmpConstraint;
         } else {
            _result = null;
         }

         _workSpec = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _workSpec;
   }

   @Override
   public List<WorkSpec> getWorkSpecIdAndStatesForName(String name) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workspec WHERE id IN (SELECT work_spec_id FROM workname WHERE name=?)", 1);
      if (name == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, name);
      }

      Cursor _cursor = this.__db.query(_statement);

      List _list;
      try {
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
         int _cursorIndexOfWorkerClassName = _cursor.getColumnIndexOrThrow("worker_class_name");
         int _cursorIndexOfInputMergerClassName = _cursor.getColumnIndexOrThrow("input_merger_class_name");
         int _cursorIndexOfInput = _cursor.getColumnIndexOrThrow("input");
         int _cursorIndexOfOutput = _cursor.getColumnIndexOrThrow("output");
         int _cursorIndexOfInitialDelay = _cursor.getColumnIndexOrThrow("initial_delay");
         int _cursorIndexOfIntervalDuration = _cursor.getColumnIndexOrThrow("interval_duration");
         int _cursorIndexOfFlexDuration = _cursor.getColumnIndexOrThrow("flex_duration");
         int _cursorIndexOfRunAttemptCount = _cursor.getColumnIndexOrThrow("run_attempt_count");
         int _cursorIndexOfBackoffRetryCount = _cursor.getColumnIndexOrThrow("backoff_retry_count");
         int _cursorIndexOfBackoffPolicy = _cursor.getColumnIndexOrThrow("backoff_policy");
         int _cursorIndexOfBackoffDelayDuration = _cursor.getColumnIndexOrThrow("backoff_delay_duration");
         int _cursorIndexOfPeriodStartTime = _cursor.getColumnIndexOrThrow("period_start_time");
         int _cursorIndexOfMinimumRetentionDuration = _cursor.getColumnIndexOrThrow("minimum_retention_duration");
         int _cursorIndexOfScheduleRequestedAt = _cursor.getColumnIndexOrThrow("schedule_requested_at");
         int _cursorIndexOfEnqueuedAt = _cursor.getColumnIndexOrThrow("enqueued_at");
         int _cursorIndexOfExecutedAt = _cursor.getColumnIndexOrThrow("executed_at");
         int _cursorIndexOfExecutedFinishAt = _cursor.getColumnIndexOrThrow("executed_finish_at");
         int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
         int _cursorIndexOfRequiredNetworkType = _cursor.getColumnIndexOrThrow("required_network_type");
         int _cursorIndexOfRequiresCharging = _cursor.getColumnIndexOrThrow("requires_charging");
         int _cursorIndexOfRequiresDeviceIdle = _cursor.getColumnIndexOrThrow("requires_device_idle");
         int _cursorIndexOfRequiresBatteryNotLow = _cursor.getColumnIndexOrThrow("requires_battery_not_low");
         int _cursorIndexOfRequiresStorageNotLow = _cursor.getColumnIndexOrThrow("requires_storage_not_low");
         int _cursorIndexOfTriggerContentUpdateDelay = _cursor.getColumnIndexOrThrow("trigger_content_update_delay");
         int _cursorIndexOfTriggerMaxContentDelay = _cursor.getColumnIndexOrThrow("trigger_max_content_delay");
         int _cursorIndexOfContentUriTriggers = _cursor.getColumnIndexOrThrow("content_uri_triggers");
         // An unknown or null name yields an empty list rather than null.
         List _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            String _item_1 = _cursor.getString(_cursorIndexOfId);
            String _item_2 = _cursor.getString(_cursorIndexOfWorkerClassName);
            Constraints _tmpConstraint = new Constraints();
            _tmpConstraint.setRequiredNetworkType(WorkTypeConverters.intToNetworkType(_cursor.getInt(_cursorIndexOfRequiredNetworkType)));
            _tmpConstraint.setRequiresCharging(_cursor.getInt(_cursorIndexOfRequiresCharging) != 0);
            _tmpConstraint.setRequiresDeviceIdle(_cursor.getInt(_cursorIndexOfRequiresDeviceIdle) != 0);
            _tmpConstraint.setRequiresBatteryNotLow(_cursor.getInt(_cursorIndexOfRequiresBatteryNotLow) != 0);
            _tmpConstraint.setRequiresStorageNotLow(_cursor.getInt(_cursorIndexOfRequiresStorageNotLow) != 0);
            _tmpConstraint.setTriggerContentUpdateDelay(_cursor.getLong(_cursorIndexOfTriggerContentUpdateDelay));
            _tmpConstraint.setTriggerMaxContentDelay(_cursor.getLong(_cursorIndexOfTriggerMaxContentDelay));
            _tmpConstraint.setContentUriTriggers(WorkTypeConverters.byteArrayToContentUriTriggers(_cursor.getBlob(_cursorIndexOfContentUriTriggers)));
            WorkSpec _item = new WorkSpec(_item_1, _item_2);
            _item.state = WorkTypeConverters.intToState(_cursor.getInt(_cursorIndexOfState));
            _item.inputMergerClassName = _cursor.getString(_cursorIndexOfInputMergerClassName);
            _item.input = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfInput));
            _item.output = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfOutput));
            _item.initialDelay = _cursor.getLong(_cursorIndexOfInitialDelay);
            _item.intervalDuration = _cursor.getLong(_cursorIndexOfIntervalDuration);
            _item.flexDuration = _cursor.getLong(_cursorIndexOfFlexDuration);
            _item.runAttemptCount = _cursor.getInt(_cursorIndexOfRunAttemptCount);
            _item.backoffRetryCount = _cursor.getInt(_cursorIndexOfBackoffRetryCount);
            _item.backoffPolicy = WorkTypeConverters.intToBackoffPolicy(_cursor.getInt(_cursorIndexOfBackoffPolicy));
            _item.backoffDelayDuration = _cursor.getLong(_cursorIndexOfBackoffDelayDuration);
            _item.periodStartTime = _cursor.getLong(_cursorIndexOfPeriodStartTime);
            _item.minimumRetentionDuration = _cursor.getLong(_cursorIndexOfMinimumRetentionDuration);
            _item.scheduleRequestedAt = _cursor.getLong(_cursorIndexOfScheduleRequestedAt);
            _item.enqueuedAt = _cursor.getLong(_cursorIndexOfEnqueuedAt);
            _item.executedAt = _cursor.getLong(_cursorIndexOfExecutedAt);
            _item.executedFinishAt = _cursor.getLong(_cursorIndexOfExecutedFinishAt);
            _item.extra = _cursor.getString(_cursorIndexOfExtra);
            _item.constraints = _tmpConstraint;
            _result.add(_item);
         }

         _list = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _list;
   }

   @Override
   public List<WorkSpec> getWorkSpecListWithTag(String tag) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workspec WHERE id IN(SELECT work_spec_id FROM worktag WHERE tag like?)", 1);
      if (tag == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, tag);
      }

      Cursor _cursor = this.__db.query(_statement);

      List _list;
      try {
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
         int _cursorIndexOfWorkerClassName = _cursor.getColumnIndexOrThrow("worker_class_name");
         int _cursorIndexOfInputMergerClassName = _cursor.getColumnIndexOrThrow("input_merger_class_name");
         int _cursorIndexOfInput = _cursor.getColumnIndexOrThrow("input");
         int _cursorIndexOfOutput = _cursor.getColumnIndexOrThrow("output");
         int _cursorIndexOfInitialDelay = _cursor.getColumnIndexOrThrow("initial_delay");
         int _cursorIndexOfIntervalDuration = _cursor.getColumnIndexOrThrow("interval_duration");
         int _cursorIndexOfFlexDuration = _cursor.getColumnIndexOrThrow("flex_duration");
         int _cursorIndexOfRunAttemptCount = _cursor.getColumnIndexOrThrow("run_attempt_count");
         int _cursorIndexOfBackoffRetryCount = _cursor.getColumnIndexOrThrow("backoff_retry_count");
         int _cursorIndexOfBackoffPolicy = _cursor.getColumnIndexOrThrow("backoff_policy");
         int _cursorIndexOfBackoffDelayDuration = _cursor.getColumnIndexOrThrow("backoff_delay_duration");
         int _cursorIndexOfPeriodStartTime = _cursor.getColumnIndexOrThrow("period_start_time");
         int _cursorIndexOfMinimumRetentionDuration = _cursor.getColumnIndexOrThrow("minimum_retention_duration");
         int _cursorIndexOfScheduleRequestedAt = _cursor.getColumnIndexOrThrow("schedule_requested_at");
         int _cursorIndexOfEnqueuedAt = _cursor.getColumnIndexOrThrow("enqueued_at");
         int _cursorIndexOfExecutedAt = _cursor.getColumnIndexOrThrow("executed_at");
         int _cursorIndexOfExecutedFinishAt = _cursor.getColumnIndexOrThrow("executed_finish_at");
         int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
         int _cursorIndexOfRequiredNetworkType = _cursor.getColumnIndexOrThrow("required_network_type");
         int _cursorIndexOfRequiresCharging = _cursor.getColumnIndexOrThrow("requires_charging");
         int _cursorIndexOfRequiresDeviceIdle = _cursor.getColumnIndexOrThrow("requires_device_idle");
         int _cursorIndexOfRequiresBatteryNotLow = _cursor.getColumnIndexOrThrow("requires_battery_not_low");
         int _cursorIndexOfRequiresStorageNotLow = _cursor.getColumnIndexOrThrow("requires_storage_not_low");
         int _cursorIndexOfTriggerContentUpdateDelay = _cursor.getColumnIndexOrThrow("trigger_content_update_delay");
         int _cursorIndexOfTriggerMaxContentDelay = _cursor.getColumnIndexOrThrow("trigger_max_content_delay");
         int _cursorIndexOfContentUriTriggers = _cursor.getColumnIndexOrThrow("content_uri_triggers");
         // Rows come back in cursor order, with one entry per matching workspec row even when
         // several tags of that row match the pattern, because the match goes through an IN
         // subquery.
         List _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            String _item_1 = _cursor.getString(_cursorIndexOfId);
            String _item_2 = _cursor.getString(_cursorIndexOfWorkerClassName);
            Constraints _tmpConstraint = new Constraints();
            _tmpConstraint.setRequiredNetworkType(WorkTypeConverters.intToNetworkType(_cursor.getInt(_cursorIndexOfRequiredNetworkType)));
            _tmpConstraint.setRequiresCharging(_cursor.getInt(_cursorIndexOfRequiresCharging) != 0);
            _tmpConstraint.setRequiresDeviceIdle(_cursor.getInt(_cursorIndexOfRequiresDeviceIdle) != 0);
            _tmpConstraint.setRequiresBatteryNotLow(_cursor.getInt(_cursorIndexOfRequiresBatteryNotLow) != 0);
            _tmpConstraint.setRequiresStorageNotLow(_cursor.getInt(_cursorIndexOfRequiresStorageNotLow) != 0);
            _tmpConstraint.setTriggerContentUpdateDelay(_cursor.getLong(_cursorIndexOfTriggerContentUpdateDelay));
            _tmpConstraint.setTriggerMaxContentDelay(_cursor.getLong(_cursorIndexOfTriggerMaxContentDelay));
            _tmpConstraint.setContentUriTriggers(WorkTypeConverters.byteArrayToContentUriTriggers(_cursor.getBlob(_cursorIndexOfContentUriTriggers)));
            WorkSpec _item = new WorkSpec(_item_1, _item_2);
            _item.state = WorkTypeConverters.intToState(_cursor.getInt(_cursorIndexOfState));
            _item.inputMergerClassName = _cursor.getString(_cursorIndexOfInputMergerClassName);
            _item.input = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfInput));
            _item.output = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfOutput));
            _item.initialDelay = _cursor.getLong(_cursorIndexOfInitialDelay);
            _item.intervalDuration = _cursor.getLong(_cursorIndexOfIntervalDuration);
            _item.flexDuration = _cursor.getLong(_cursorIndexOfFlexDuration);
            _item.runAttemptCount = _cursor.getInt(_cursorIndexOfRunAttemptCount);
            _item.backoffRetryCount = _cursor.getInt(_cursorIndexOfBackoffRetryCount);
            _item.backoffPolicy = WorkTypeConverters.intToBackoffPolicy(_cursor.getInt(_cursorIndexOfBackoffPolicy));
            _item.backoffDelayDuration = _cursor.getLong(_cursorIndexOfBackoffDelayDuration);
            _item.periodStartTime = _cursor.getLong(_cursorIndexOfPeriodStartTime);
            _item.minimumRetentionDuration = _cursor.getLong(_cursorIndexOfMinimumRetentionDuration);
            _item.scheduleRequestedAt = _cursor.getLong(_cursorIndexOfScheduleRequestedAt);
            _item.enqueuedAt = _cursor.getLong(_cursorIndexOfEnqueuedAt);
            _item.executedAt = _cursor.getLong(_cursorIndexOfExecutedAt);
            _item.executedFinishAt = _cursor.getLong(_cursorIndexOfExecutedFinishAt);
            _item.extra = _cursor.getString(_cursorIndexOfExtra);
            _item.constraints = _tmpConstraint;
            _result.add(_item);
         }

         _list = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _list;
   }

   @Override
   public WorkSpec[] getWorkSpecs(List<String> ids) {
      StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("SELECT * FROM workspec WHERE id IN (");
      // ids must not be null, since size() is called before anything else.
      int _inputSize = ids.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      String _sql = _stringBuilder.toString();
      // The argument count equals the id count; RoomSQLiteQuery.acquire uses it to size the
      // binding slots.
      int _argCount = 0 + _inputSize;
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
      // SQLite binding positions start at 1, so the first id goes to position 1 and each following
      // id to the next position.
      int _argIndex = 1;

      for(String _item : ids) {
         if (_item == null) {
            _statement.bindNull(_argIndex);
         } else {
            _statement.bindString(_argIndex, _item);
         }

         ++_argIndex;
      }

      Cursor _cursor = this.__db.query(_statement);

      WorkSpec[] _workSpecs;
      try {
         int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
         int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
         int _cursorIndexOfWorkerClassName = _cursor.getColumnIndexOrThrow("worker_class_name");
         int _cursorIndexOfInputMergerClassName = _cursor.getColumnIndexOrThrow("input_merger_class_name");
         int _cursorIndexOfInput = _cursor.getColumnIndexOrThrow("input");
         int _cursorIndexOfOutput = _cursor.getColumnIndexOrThrow("output");
         int _cursorIndexOfInitialDelay = _cursor.getColumnIndexOrThrow("initial_delay");
         int _cursorIndexOfIntervalDuration = _cursor.getColumnIndexOrThrow("interval_duration");
         int _cursorIndexOfFlexDuration = _cursor.getColumnIndexOrThrow("flex_duration");
         int _cursorIndexOfRunAttemptCount = _cursor.getColumnIndexOrThrow("run_attempt_count");
         int _cursorIndexOfBackoffRetryCount = _cursor.getColumnIndexOrThrow("backoff_retry_count");
         int _cursorIndexOfBackoffPolicy = _cursor.getColumnIndexOrThrow("backoff_policy");
         int _cursorIndexOfBackoffDelayDuration = _cursor.getColumnIndexOrThrow("backoff_delay_duration");
         int _cursorIndexOfPeriodStartTime = _cursor.getColumnIndexOrThrow("period_start_time");
         int _cursorIndexOfMinimumRetentionDuration = _cursor.getColumnIndexOrThrow("minimum_retention_duration");
         int _cursorIndexOfScheduleRequestedAt = _cursor.getColumnIndexOrThrow("schedule_requested_at");
         int _cursorIndexOfEnqueuedAt = _cursor.getColumnIndexOrThrow("enqueued_at");
         int _cursorIndexOfExecutedAt = _cursor.getColumnIndexOrThrow("executed_at");
         int _cursorIndexOfExecutedFinishAt = _cursor.getColumnIndexOrThrow("executed_finish_at");
         int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
         int _cursorIndexOfRequiredNetworkType = _cursor.getColumnIndexOrThrow("required_network_type");
         int _cursorIndexOfRequiresCharging = _cursor.getColumnIndexOrThrow("requires_charging");
         int _cursorIndexOfRequiresDeviceIdle = _cursor.getColumnIndexOrThrow("requires_device_idle");
         int _cursorIndexOfRequiresBatteryNotLow = _cursor.getColumnIndexOrThrow("requires_battery_not_low");
         int _cursorIndexOfRequiresStorageNotLow = _cursor.getColumnIndexOrThrow("requires_storage_not_low");
         int _cursorIndexOfTriggerContentUpdateDelay = _cursor.getColumnIndexOrThrow("trigger_content_update_delay");
         int _cursorIndexOfTriggerMaxContentDelay = _cursor.getColumnIndexOrThrow("trigger_max_content_delay");
         int _cursorIndexOfContentUriTriggers = _cursor.getColumnIndexOrThrow("content_uri_triggers");
         // The array is sized by the row count, not by ids.size(). Ids with no row add nothing, a
         // repeated id yields one row, and elements follow cursor order rather than the order of
         // the argument list.
         WorkSpec[] _result = new WorkSpec[_cursor.getCount()];
         int _index = 0;

         while(_cursor.moveToNext()) {
            String _item_1 = _cursor.getString(_cursorIndexOfId);
            String _item_2 = _cursor.getString(_cursorIndexOfWorkerClassName);
            Constraints _tmpConstraint = new Constraints();
            _tmpConstraint.setRequiredNetworkType(WorkTypeConverters.intToNetworkType(_cursor.getInt(_cursorIndexOfRequiredNetworkType)));
            _tmpConstraint.setRequiresCharging(_cursor.getInt(_cursorIndexOfRequiresCharging) != 0);
            _tmpConstraint.setRequiresDeviceIdle(_cursor.getInt(_cursorIndexOfRequiresDeviceIdle) != 0);
            _tmpConstraint.setRequiresBatteryNotLow(_cursor.getInt(_cursorIndexOfRequiresBatteryNotLow) != 0);
            _tmpConstraint.setRequiresStorageNotLow(_cursor.getInt(_cursorIndexOfRequiresStorageNotLow) != 0);
            _tmpConstraint.setTriggerContentUpdateDelay(_cursor.getLong(_cursorIndexOfTriggerContentUpdateDelay));
            _tmpConstraint.setTriggerMaxContentDelay(_cursor.getLong(_cursorIndexOfTriggerMaxContentDelay));
            _tmpConstraint.setContentUriTriggers(WorkTypeConverters.byteArrayToContentUriTriggers(_cursor.getBlob(_cursorIndexOfContentUriTriggers)));
            WorkSpec _item = new WorkSpec(_item_1, _item_2);
            _item.state = WorkTypeConverters.intToState(_cursor.getInt(_cursorIndexOfState));
            _item.inputMergerClassName = _cursor.getString(_cursorIndexOfInputMergerClassName);
            _item.input = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfInput));
            _item.output = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfOutput));
            _item.initialDelay = _cursor.getLong(_cursorIndexOfInitialDelay);
            _item.intervalDuration = _cursor.getLong(_cursorIndexOfIntervalDuration);
            _item.flexDuration = _cursor.getLong(_cursorIndexOfFlexDuration);
            _item.runAttemptCount = _cursor.getInt(_cursorIndexOfRunAttemptCount);
            _item.backoffRetryCount = _cursor.getInt(_cursorIndexOfBackoffRetryCount);
            _item.backoffPolicy = WorkTypeConverters.intToBackoffPolicy(_cursor.getInt(_cursorIndexOfBackoffPolicy));
            _item.backoffDelayDuration = _cursor.getLong(_cursorIndexOfBackoffDelayDuration);
            _item.periodStartTime = _cursor.getLong(_cursorIndexOfPeriodStartTime);
            _item.minimumRetentionDuration = _cursor.getLong(_cursorIndexOfMinimumRetentionDuration);
            _item.scheduleRequestedAt = _cursor.getLong(_cursorIndexOfScheduleRequestedAt);
            _item.enqueuedAt = _cursor.getLong(_cursorIndexOfEnqueuedAt);
            _item.executedAt = _cursor.getLong(_cursorIndexOfExecutedAt);
            _item.executedFinishAt = _cursor.getLong(_cursorIndexOfExecutedFinishAt);
            _item.extra = _cursor.getString(_cursorIndexOfExtra);
            _item.constraints = _tmpConstraint;
            // The index advances only as rows are read, so it ends equal to the array length and
            // leaves no null slots.
            _result[_index] = _item;
            ++_index;
         }

         _workSpecs = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _workSpecs;
   }

   @Override
   public List<WorkSpec> getWorkStatusPojoForTag(String tag) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workspec WHERE id IN (SELECT work_spec_id FROM worktag WHERE tag=?)", 1);
      if (tag == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, tag);
      }

      // Arguments are bound before the transaction starts. The cursor is opened, fully read and
      // closed inside it, and the inner finally frees the cursor before the outer finally ends the
      // transaction.
      this.__db.beginTransaction();

      List<WorkSpec> _list;
      try {
         Cursor _cursor = this.__db.query(_statement);

         try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            int _cursorIndexOfWorkerClassName = _cursor.getColumnIndexOrThrow("worker_class_name");
            int _cursorIndexOfInputMergerClassName = _cursor.getColumnIndexOrThrow("input_merger_class_name");
            int _cursorIndexOfInput = _cursor.getColumnIndexOrThrow("input");
            int _cursorIndexOfOutput = _cursor.getColumnIndexOrThrow("output");
            int _cursorIndexOfInitialDelay = _cursor.getColumnIndexOrThrow("initial_delay");
            int _cursorIndexOfIntervalDuration = _cursor.getColumnIndexOrThrow("interval_duration");
            int _cursorIndexOfFlexDuration = _cursor.getColumnIndexOrThrow("flex_duration");
            int _cursorIndexOfRunAttemptCount = _cursor.getColumnIndexOrThrow("run_attempt_count");
            int _cursorIndexOfBackoffRetryCount = _cursor.getColumnIndexOrThrow("backoff_retry_count");
            int _cursorIndexOfBackoffPolicy = _cursor.getColumnIndexOrThrow("backoff_policy");
            int _cursorIndexOfBackoffDelayDuration = _cursor.getColumnIndexOrThrow("backoff_delay_duration");
            int _cursorIndexOfPeriodStartTime = _cursor.getColumnIndexOrThrow("period_start_time");
            int _cursorIndexOfMinimumRetentionDuration = _cursor.getColumnIndexOrThrow("minimum_retention_duration");
            int _cursorIndexOfScheduleRequestedAt = _cursor.getColumnIndexOrThrow("schedule_requested_at");
            int _cursorIndexOfEnqueuedAt = _cursor.getColumnIndexOrThrow("enqueued_at");
            int _cursorIndexOfExecutedAt = _cursor.getColumnIndexOrThrow("executed_at");
            int _cursorIndexOfExecutedFinishAt = _cursor.getColumnIndexOrThrow("executed_finish_at");
            int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
            int _cursorIndexOfRequiredNetworkType = _cursor.getColumnIndexOrThrow("required_network_type");
            int _cursorIndexOfRequiresCharging = _cursor.getColumnIndexOrThrow("requires_charging");
            int _cursorIndexOfRequiresDeviceIdle = _cursor.getColumnIndexOrThrow("requires_device_idle");
            int _cursorIndexOfRequiresBatteryNotLow = _cursor.getColumnIndexOrThrow("requires_battery_not_low");
            int _cursorIndexOfRequiresStorageNotLow = _cursor.getColumnIndexOrThrow("requires_storage_not_low");
            int _cursorIndexOfTriggerContentUpdateDelay = _cursor.getColumnIndexOrThrow("trigger_content_update_delay");
            int _cursorIndexOfTriggerMaxContentDelay = _cursor.getColumnIndexOrThrow("trigger_max_content_delay");
            int _cursorIndexOfContentUriTriggers = _cursor.getColumnIndexOrThrow("content_uri_triggers");
            List _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
               String _item_1 = _cursor.getString(_cursorIndexOfId);
               String _item_2 = _cursor.getString(_cursorIndexOfWorkerClassName);
               Constraints _tmpConstraint = new Constraints();
               _tmpConstraint.setRequiredNetworkType(WorkTypeConverters.intToNetworkType(_cursor.getInt(_cursorIndexOfRequiredNetworkType)));
               _tmpConstraint.setRequiresCharging(_cursor.getInt(_cursorIndexOfRequiresCharging) != 0);
               _tmpConstraint.setRequiresDeviceIdle(_cursor.getInt(_cursorIndexOfRequiresDeviceIdle) != 0);
               _tmpConstraint.setRequiresBatteryNotLow(_cursor.getInt(_cursorIndexOfRequiresBatteryNotLow) != 0);
               _tmpConstraint.setRequiresStorageNotLow(_cursor.getInt(_cursorIndexOfRequiresStorageNotLow) != 0);
               _tmpConstraint.setTriggerContentUpdateDelay(_cursor.getLong(_cursorIndexOfTriggerContentUpdateDelay));
               _tmpConstraint.setTriggerMaxContentDelay(_cursor.getLong(_cursorIndexOfTriggerMaxContentDelay));
               _tmpConstraint.setContentUriTriggers(WorkTypeConverters.byteArrayToContentUriTriggers(_cursor.getBlob(_cursorIndexOfContentUriTriggers)));
               WorkSpec _item = new WorkSpec(_item_1, _item_2);
               _item.state = WorkTypeConverters.intToState(_cursor.getInt(_cursorIndexOfState));
               _item.inputMergerClassName = _cursor.getString(_cursorIndexOfInputMergerClassName);
               _item.input = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfInput));
               _item.output = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfOutput));
               _item.initialDelay = _cursor.getLong(_cursorIndexOfInitialDelay);
               _item.intervalDuration = _cursor.getLong(_cursorIndexOfIntervalDuration);
               _item.flexDuration = _cursor.getLong(_cursorIndexOfFlexDuration);
               _item.runAttemptCount = _cursor.getInt(_cursorIndexOfRunAttemptCount);
               _item.backoffRetryCount = _cursor.getInt(_cursorIndexOfBackoffRetryCount);
               _item.backoffPolicy = WorkTypeConverters.intToBackoffPolicy(_cursor.getInt(_cursorIndexOfBackoffPolicy));
               _item.backoffDelayDuration = _cursor.getLong(_cursorIndexOfBackoffDelayDuration);
               _item.periodStartTime = _cursor.getLong(_cursorIndexOfPeriodStartTime);
               _item.minimumRetentionDuration = _cursor.getLong(_cursorIndexOfMinimumRetentionDuration);
               _item.scheduleRequestedAt = _cursor.getLong(_cursorIndexOfScheduleRequestedAt);
               _item.enqueuedAt = _cursor.getLong(_cursorIndexOfEnqueuedAt);
               _item.executedAt = _cursor.getLong(_cursorIndexOfExecutedAt);
               _item.executedFinishAt = _cursor.getLong(_cursorIndexOfExecutedFinishAt);
               _item.extra = _cursor.getString(_cursorIndexOfExtra);
               _item.constraints = _tmpConstraint;
               _result.add(_item);
            }

            // The transaction is marked successful only after every row has been mapped, so an
            // exception during mapping ends it without that mark.
            this.__db.setTransactionSuccessful();
            _list = _result;
         } finally {
            _cursor.close();
            _statement.release();
         }
      } finally {
         // endTransaction runs in the outer finally whether or not the query or mapping threw, so
         // the transaction opened above is always closed.
         this.__db.endTransaction();
      }

      return _list;
   }

   @Override
   public List<WorkSpec> getWorkStatusPojoForTagWithFuzzyMatch(String tag) {
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workspec WHERE id IN (SELECT work_spec_id FROM worktag WHERE tag LIKE ?)", 1);
      if (tag == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, tag);
      }

      // A transaction wraps the query, as in the exact-match version; for plain reads like this it
      // only groups the read, since nothing is written.
      this.__db.beginTransaction();

      List<WorkSpec> _list;
      try {
         Cursor _cursor = this.__db.query(_statement);

         try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            int _cursorIndexOfWorkerClassName = _cursor.getColumnIndexOrThrow("worker_class_name");
            int _cursorIndexOfInputMergerClassName = _cursor.getColumnIndexOrThrow("input_merger_class_name");
            int _cursorIndexOfInput = _cursor.getColumnIndexOrThrow("input");
            int _cursorIndexOfOutput = _cursor.getColumnIndexOrThrow("output");
            int _cursorIndexOfInitialDelay = _cursor.getColumnIndexOrThrow("initial_delay");
            int _cursorIndexOfIntervalDuration = _cursor.getColumnIndexOrThrow("interval_duration");
            int _cursorIndexOfFlexDuration = _cursor.getColumnIndexOrThrow("flex_duration");
            int _cursorIndexOfRunAttemptCount = _cursor.getColumnIndexOrThrow("run_attempt_count");
            int _cursorIndexOfBackoffRetryCount = _cursor.getColumnIndexOrThrow("backoff_retry_count");
            int _cursorIndexOfBackoffPolicy = _cursor.getColumnIndexOrThrow("backoff_policy");
            int _cursorIndexOfBackoffDelayDuration = _cursor.getColumnIndexOrThrow("backoff_delay_duration");
            int _cursorIndexOfPeriodStartTime = _cursor.getColumnIndexOrThrow("period_start_time");
            int _cursorIndexOfMinimumRetentionDuration = _cursor.getColumnIndexOrThrow("minimum_retention_duration");
            int _cursorIndexOfScheduleRequestedAt = _cursor.getColumnIndexOrThrow("schedule_requested_at");
            int _cursorIndexOfEnqueuedAt = _cursor.getColumnIndexOrThrow("enqueued_at");
            int _cursorIndexOfExecutedAt = _cursor.getColumnIndexOrThrow("executed_at");
            int _cursorIndexOfExecutedFinishAt = _cursor.getColumnIndexOrThrow("executed_finish_at");
            int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("extra");
            int _cursorIndexOfRequiredNetworkType = _cursor.getColumnIndexOrThrow("required_network_type");
            int _cursorIndexOfRequiresCharging = _cursor.getColumnIndexOrThrow("requires_charging");
            int _cursorIndexOfRequiresDeviceIdle = _cursor.getColumnIndexOrThrow("requires_device_idle");
            int _cursorIndexOfRequiresBatteryNotLow = _cursor.getColumnIndexOrThrow("requires_battery_not_low");
            int _cursorIndexOfRequiresStorageNotLow = _cursor.getColumnIndexOrThrow("requires_storage_not_low");
            int _cursorIndexOfTriggerContentUpdateDelay = _cursor.getColumnIndexOrThrow("trigger_content_update_delay");
            int _cursorIndexOfTriggerMaxContentDelay = _cursor.getColumnIndexOrThrow("trigger_max_content_delay");
            int _cursorIndexOfContentUriTriggers = _cursor.getColumnIndexOrThrow("content_uri_triggers");
            List _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
               String _item_1 = _cursor.getString(_cursorIndexOfId);
               String _item_2 = _cursor.getString(_cursorIndexOfWorkerClassName);
               Constraints _tmpConstraint = new Constraints();
               _tmpConstraint.setRequiredNetworkType(WorkTypeConverters.intToNetworkType(_cursor.getInt(_cursorIndexOfRequiredNetworkType)));
               _tmpConstraint.setRequiresCharging(_cursor.getInt(_cursorIndexOfRequiresCharging) != 0);
               _tmpConstraint.setRequiresDeviceIdle(_cursor.getInt(_cursorIndexOfRequiresDeviceIdle) != 0);
               _tmpConstraint.setRequiresBatteryNotLow(_cursor.getInt(_cursorIndexOfRequiresBatteryNotLow) != 0);
               _tmpConstraint.setRequiresStorageNotLow(_cursor.getInt(_cursorIndexOfRequiresStorageNotLow) != 0);
               _tmpConstraint.setTriggerContentUpdateDelay(_cursor.getLong(_cursorIndexOfTriggerContentUpdateDelay));
               _tmpConstraint.setTriggerMaxContentDelay(_cursor.getLong(_cursorIndexOfTriggerMaxContentDelay));
               _tmpConstraint.setContentUriTriggers(WorkTypeConverters.byteArrayToContentUriTriggers(_cursor.getBlob(_cursorIndexOfContentUriTriggers)));
               WorkSpec _item = new WorkSpec(_item_1, _item_2);
               _item.state = WorkTypeConverters.intToState(_cursor.getInt(_cursorIndexOfState));
               _item.inputMergerClassName = _cursor.getString(_cursorIndexOfInputMergerClassName);
               _item.input = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfInput));
               _item.output = Data.fromByteArray(_cursor.getBlob(_cursorIndexOfOutput));
               _item.initialDelay = _cursor.getLong(_cursorIndexOfInitialDelay);
               _item.intervalDuration = _cursor.getLong(_cursorIndexOfIntervalDuration);
               _item.flexDuration = _cursor.getLong(_cursorIndexOfFlexDuration);
               _item.runAttemptCount = _cursor.getInt(_cursorIndexOfRunAttemptCount);
               _item.backoffRetryCount = _cursor.getInt(_cursorIndexOfBackoffRetryCount);
               _item.backoffPolicy = WorkTypeConverters.intToBackoffPolicy(_cursor.getInt(_cursorIndexOfBackoffPolicy));
               _item.backoffDelayDuration = _cursor.getLong(_cursorIndexOfBackoffDelayDuration);
               _item.periodStartTime = _cursor.getLong(_cursorIndexOfPeriodStartTime);
               _item.minimumRetentionDuration = _cursor.getLong(_cursorIndexOfMinimumRetentionDuration);
               _item.scheduleRequestedAt = _cursor.getLong(_cursorIndexOfScheduleRequestedAt);
               _item.enqueuedAt = _cursor.getLong(_cursorIndexOfEnqueuedAt);
               _item.executedAt = _cursor.getLong(_cursorIndexOfExecutedAt);
               _item.executedFinishAt = _cursor.getLong(_cursorIndexOfExecutedFinishAt);
               _item.extra = _cursor.getString(_cursorIndexOfExtra);
               _item.constraints = _tmpConstraint;
               _result.add(_item);
            }

            this.__db.setTransactionSuccessful();
            _list = _result;
         } finally {
            _cursor.close();
            _statement.release();
         }
      } finally {
         this.__db.endTransaction();
      }

      return _list;
   }

   @Override
   public int incrementWorkSpecRunAttemptCount(String id) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfIncrementWorkSpecRunAttemptCount.acquire();
      this.__db.beginTransaction();

      int _rows;
      try {
         if (id == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindString(1, id);
         }

         // executeUpdateDelete returns the number of rows changed, which is kept and returned only
         // after the transaction has closed.
         int _tmp = _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
         _rows = _tmp;
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfIncrementWorkSpecRunAttemptCount.release(_stmt);
      }

      return _rows;
   }

   @Override
   public void insertWorkSpec(WorkSpec workSpec) {
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfWorkSpec.insert(workSpec);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   @Override
   public int markWorkSpecExecuted(String id, long executedAt) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkWorkSpecExecuted.acquire();
      this.__db.beginTransaction();

      int _rows;
      try {
         // executedAt goes to position 1 and id to position 2, in the order of the SET and WHERE
         // placeholders.
         _stmt.bindLong(1, executedAt);
         if (id == null) {
            _stmt.bindNull(2);
         } else {
            _stmt.bindString(2, id);
         }

         int _tmp = _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
         _rows = _tmp;
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfMarkWorkSpecExecuted.release(_stmt);
      }

      return _rows;
   }

   @Override
   public int markWorkSpecExecutedFinish(String id, long executedFinishAt) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkWorkSpecExecutedFinish.acquire();
      this.__db.beginTransaction();

      int _rows;
      try {
         _stmt.bindLong(1, executedFinishAt);
         if (id == null) {
            _stmt.bindNull(2);
         } else {
            _stmt.bindString(2, id);
         }

         int _tmp = _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
         _rows = _tmp;
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfMarkWorkSpecExecutedFinish.release(_stmt);
      }

      return _rows;
   }

   @Override
   public int markWorkSpecScheduled(String id, long scheduleRequestedAt) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfMarkWorkSpecScheduled.acquire();
      this.__db.beginTransaction();

      int _rows;
      try {
         _stmt.bindLong(1, scheduleRequestedAt);
         if (id == null) {
            _stmt.bindNull(2);
         } else {
            _stmt.bindString(2, id);
         }

         int _tmp = _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
         _rows = _tmp;
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfMarkWorkSpecScheduled.release(_stmt);
      }

      return _rows;
   }

   @Override
   public void pruneFinishedWorkWithZeroDependentsIgnoringKeepForAtLeast() {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfPruneFinishedWorkWithZeroDependentsIgnoringKeepForAtLeast.acquire();
      this.__db.beginTransaction();

      try {
         // The whole filter, including the nested dependency check, is evaluated by SQLite in this
         // single statement, so no row can change between the check and the delete within this
         // call.
         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfPruneFinishedWorkWithZeroDependentsIgnoringKeepForAtLeast.release(_stmt);
      }

   }

   @Override
   public int resetBlockWorkSpec(String id) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfResetBlockWorkSpec.acquire();
      this.__db.beginTransaction();

      int _rows;
      try {
         if (id == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindString(1, id);
         }

         int _tmp = _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
         _rows = _tmp;
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfResetBlockWorkSpec.release(_stmt);
      }

      return _rows;
   }

   @Override
   public int resetScheduledState() {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfResetScheduledState.acquire();
      this.__db.beginTransaction();

      int _rows;
      try {
         int _tmp = _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
         _rows = _tmp;
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfResetScheduledState.release(_stmt);
      }

      return _rows;
   }

   @Override
   public int resetWorkSpec(String id) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfResetWorkSpec.acquire();
      this.__db.beginTransaction();

      int _rows;
      try {
         if (id == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindString(1, id);
         }

         int _tmp = _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
         _rows = _tmp;
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfResetWorkSpec.release(_stmt);
      }

      return _rows;
   }

   @Override
   public int resetWorkSpecRunAttemptCount(String id) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfResetWorkSpecRunAttemptCount.acquire();
      this.__db.beginTransaction();

      int _rows;
      try {
         if (id == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindString(1, id);
         }

         int _tmp = _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
         _rows = _tmp;
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfResetWorkSpecRunAttemptCount.release(_stmt);
      }

      return _rows;
   }

   @Override
   public void setOutput(String id, Data output) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfSetOutput.acquire();
      this.__db.beginTransaction();

      try {
         // Serialization happens inside the transaction, after the statement has been acquired, so
         // an exception thrown by toByteArray is still followed by endTransaction and release.
         byte[] _tmp = Data.toByteArray(output);
         if (_tmp == null) {
            _stmt.bindNull(1);
         } else {
            _stmt.bindBlob(1, _tmp);
         }

         if (id == null) {
            _stmt.bindNull(2);
         } else {
            _stmt.bindString(2, id);
         }

         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfSetOutput.release(_stmt);
      }

   }

   @Override
   public void setPeriodStartTime(String id, long startTime) {
      SupportSQLiteStatement _stmt = this.__preparedStmtOfSetPeriodStartTime.acquire();
      this.__db.beginTransaction();

      try {
         _stmt.bindLong(1, startTime);
         if (id == null) {
            _stmt.bindNull(2);
         } else {
            _stmt.bindString(2, id);
         }

         _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         this.__preparedStmtOfSetPeriodStartTime.release(_stmt);
      }

   }

   @Override
   public int setState(WorkInfo.State state, String... ids) {
      StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("UPDATE workspec SET state=");
      _stringBuilder.append("?");
      _stringBuilder.append(" WHERE id IN (");
      // One placeholder is appended per id. With zero ids the list is empty, and SQLite evaluates
      // id IN () as false, so nothing changes and 0 is returned.
      StringUtil.appendPlaceholders(_stringBuilder, ids.length);
      _stringBuilder.append(")");
      String _sql = _stringBuilder.toString();
      // A fresh statement is compiled on each call because the placeholder count varies; it is not
      // shared, so this method must close it itself, which the finally block does.
      SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
      _stmt.bindLong(1, (long)WorkTypeConverters.stateToInt(state));
      // Ids start at position 2 because position 1 already holds the state.
      int _argIndex = 2;
      String[] _idArray = ids;
      int _idCount = ids.length;

      int _i;
      String _item;
      for(_i = 0; _i < _idCount; ++_i) {
         _item = _idArray[_i];
         if (_item == null) {
            _stmt.bindNull(_argIndex);
         } else {
            _stmt.bindString(_argIndex, _item);
         }

         ++_argIndex;
      }

      // All binding is done before the transaction begins; only the execution runs inside it, so
      // the commit depends only on executeUpdateDelete.
      this.__db.beginTransaction();

      int _rows;
      try {
         int _tmp = _stmt.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
         _rows = _tmp;
      } finally {
         this.__db.endTransaction();
         // The compiled statement is closed after the transaction ends, whether or not execution
         // threw, through IOUtils.closeQuietly.
         IOUtils.closeQuietly(_stmt);
      }

      return _rows;
   }

   @Override
   public List<WorkInfo.State> getState(List<String> ids) {
      StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("SELECT state FROM workspec WHERE id IN (");
      int _inputSize = ids.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      String _sql = _stringBuilder.toString();
      int _argCount = 0 + _inputSize;
      // As in getWorkSpecs, the argument count equals the id count, so each id gets its own
      // binding slot.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
      int _argIndex = 1;

      for(String _item : ids) {
         if (_item == null) {
            _statement.bindNull(_argIndex);
         } else {
            _statement.bindString(_argIndex, _item);
         }

         ++_argIndex;
      }

      Cursor _cursor = this.__db.query(_statement);

      List _result;
      try {
         _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            // Each state integer from column 0 is decoded with the same converter the writes use,
            // one enum value per returned row.
            WorkInfo.State _item_1 = WorkTypeConverters.intToState(_cursor.getInt(0));
            _result.add(_item_1);
         }
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _result;
   }
}
