package com.sankuai.xm.group.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.base.db.AndroidDatabase;
import com.sankuai.xm.base.db.DBDatabase;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.imui.controller.group.bean.GroupAnnouncement;
import com.sankuai.xm.imui.controller.group.bean.GroupPermit;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The signed-in account's own database (the app's SQLite database xm_personal_<uid>.db) with the
 * group tables: permits, @-messages and announcements. Its tasks run one at a time on its own
 * thread; while no account is signed in there is no database, a task is not run and its callback
 * hears 10019.
 */
public class PersonalDBProxy {
    public static final int ERR_NO_DATABASE = 10019;

    private static final PersonalDBProxy INSTANCE = new PersonalDBProxy();

    private volatile Thread dbThread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "xm_personal_db");
        dbThread = thread;
        return thread;
    });
    private DBDatabase database;
    private long uid;
    private Context openedIn;

    public static PersonalDBProxy getInstance() {
        return INSTANCE;
    }

    /** The database of the account signed in now (opened, with its tables, at its first use), or null. */
    public synchronized DBDatabase getDatabase() {
        long current = IMClient.getInstance().getUid();
        Context context = IMClient.getInstance().getContext();
        if (current == 0 || context == null) {
            return null;
        }
        if (database == null || uid != current || openedIn != context) {
            if (database != null) {
                database.close();
            }
            SQLiteDatabase db = context.openOrCreateDatabase("xm_personal_" + current + ".db", Context.MODE_PRIVATE, null);
            database = new AndroidDatabase(db);
            TinyORM.getInstance().createTable(database, GroupPermit.class);
            TinyORM.getInstance().createTable(database, AtMeInfo.class);
            TinyORM.getInstance().createTable(database, GroupAnnouncement.class);
            uid = current;
            openedIn = context;
        }
        return database;
    }

    /** Queues the task on the database's thread. */
    public void executeAsync(final Runnable task, final Callback<?> callback) {
        executor.execute(() -> run(task, callback));
    }

    /**
     * Runs the task on the database's thread and, with wait, returns once it is done (a task of
     * that thread itself runs at once); without wait it is only queued.
     */
    public void executeSync(final Runnable task, boolean wait, final Callback<?> callback) {
        if (!wait) {
            executeAsync(task, callback);
            return;
        }
        if (Thread.currentThread() == dbThread) {
            run(task, callback);
            return;
        }
        try {
            executor.submit(() -> run(task, callback)).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            IMLog.logError(e.getCause());
        }
    }

    /** Ends the transaction that the task began, if it is still open. */
    public void endTransaction(DBDatabase db) {
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
    }

    private void run(Runnable task, Callback<?> callback) {
        if (getDatabase() == null) {
            CallbackHelper.onFailure(callback, ERR_NO_DATABASE, "no database: no account signed in");
            return;
        }
        task.run();
    }
}
