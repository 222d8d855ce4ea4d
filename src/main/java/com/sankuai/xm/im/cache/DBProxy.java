package com.sankuai.xm.im.cache;

import android.content.Context;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.base.db.AndroidDatabase;
import com.sankuai.xm.base.db.DBDatabase;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.utils.IMLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The IM SDK's local database (the app's SQLite database xm_im.db): the message table and the
 * session, session-stamp and server read-state views over it.
 */
public class DBProxy {
    private static final DBProxy INSTANCE = new DBProxy();

    private MessageDBProxy messageDBProxy;
    private SessionDBProxy sessionDBProxy;
    private SessionStampDBProxy sessionStampDBProxy;
    private DBDatabase database;
    private volatile Thread dbThread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "xm_im_db");
        dbThread = thread;
        return thread;
    });
    private SyncReadDBProxy syncReadDBProxy;

    public static DBProxy getInstance() {
        return INSTANCE;
    }

    /** Opens the database for the app; a second call keeps the first. */
    public synchronized void init(Context context) {
        if (messageDBProxy != null) {
            return;
        }
        messageDBProxy = new MessageDBProxy(context);
        sessionDBProxy = new SessionDBProxy(messageDBProxy);
        sessionStampDBProxy = new SessionStampDBProxy(messageDBProxy);
        syncReadDBProxy = new SyncReadDBProxy(messageDBProxy);
    }

    public MessageDBProxy getMessageDBProxy() {
        return messageDBProxy;
    }

    public SessionDBProxy getSessionDBProxy() {
        return sessionDBProxy;
    }

    public SessionStampDBProxy getSessionStampDBProxy() {
        return sessionStampDBProxy;
    }

    /**
     * The database's tables for the table ORM (the message additions' among them, created at the
     * first call); null before init.
     */
    public synchronized DBDatabase getDatabase() {
        if (database == null && messageDBProxy != null) {
            database = new AndroidDatabase(messageDBProxy.getWritableDatabase());
            TinyORM.getInstance().createTable(database, MsgAddition.class);
        }
        return database;
    }

    /** Queues the task on the database's thread; before init it is not run and the callback hears 10019. */
    public void execute(final Runnable task, final Callback<?> callback) {
        executor.execute(() -> {
            if (getDatabase() == null) {
                CallbackHelper.onFailure(callback, 10019, "database not initialized");
                return;
            }
            task.run();
        });
    }

    /** Runs the task on the database's thread and returns once it is done. */
    public void runSync(Runnable task) {
        if (Thread.currentThread() == dbThread) {
            task.run();
            return;
        }
        try {
            executor.submit(() -> {
                if (getDatabase() != null) {
                    task.run();
                }
            }).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            IMLog.logError(e.getCause());
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        }
    }

    public SyncReadDBProxy getSyncReadDBProxy() {
        return syncReadDBProxy;
    }
}
