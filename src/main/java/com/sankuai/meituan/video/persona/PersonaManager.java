/*
 * Runs the persona setup once per process as a fixed chain of tasks on a single background thread,
 * and tells registered callbacks when the chain ends. initWithCallback stores the application
 * context, builds the task list and starts it. runNextTask takes the head of the list and runs it,
 * so the chain advances only each time runNextTask is called again. When the list is empty,
 * notifyInitFinished marks init as done and hands PersonaConfig to every queued callback.
 */
package com.sankuai.meituan.video.persona;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.video.persona.task.ABTestFetchTask;
import com.sankuai.meituan.video.persona.task.BaseTask;
import com.sankuai.meituan.video.persona.task.DelayTask;
import com.sankuai.meituan.video.persona.task.KSPersonaUploadTask;
import com.sankuai.meituan.video.persona.task.MTPersonaUploadTask;
import com.sankuai.meituan.video.persona.task.PersonaFetchTask;
import com.sankuai.meituan.video.persona.task.RemoteConfigUpdateTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class PersonaManager {
    private static volatile PersonaManager instance;
    @Nullable
    private List<IPersonaInitFinishedCallback> callbacks;
    @Nullable
    private List<BaseTask> tasks;
    @Nullable
    private Executor executor;
    private Context appContext;
    private boolean initStarted;
    private boolean initFinished;

    public static PersonaManager getInstance() {
        if (instance == null) {
            synchronized (PersonaManager.class) {
                if (instance == null) {
                    instance = new PersonaManager();
                }
            }
        }
        return instance;
    }

    private PersonaManager() {

    }

    public Context getAppContext() {
        return appContext;
    }


    public void init(@NonNull Context context) {
        initWithCallback(context, null);
    }

    public void initWithCallback(@NonNull Context context, IPersonaInitFinishedCallback callback) {
        // A null context only gets past this check when a context was stored by an earlier call,
        // which then returns at the initStarted check.
        if (context == null && appContext == null) {
            return;
        }

        if (callback != null) {
            // Callbacks registered after the chain ends are called at once; earlier ones wait in
            // the list until notifyInitFinished.
            if (initFinished) {
                callback.onInitFinished(PersonaConfig.getInstance(), PersonaConfig.getInstance().hasHwDecodeModel());
            } else {
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                }
                callbacks.add(callback);
            }
        }

        // Later calls only register their callback, so the task chain is built and started once.
        if (initStarted) {
            // 已经被调用
            return;
        }

        initStarted = true;
        appContext = context.getApplicationContext();
        executor = Jarvis.newSingleThreadExecutor("");
        // Tasks run in this order, and each one is given this manager; the first is a DelayTask
        // built with 30 * 1000 = 30000.
        tasks = new ArrayList<BaseTask>() {{
            add(new DelayTask(PersonaManager.this, 30 * 1000));
            add(new RemoteConfigUpdateTask(PersonaManager.this));
            add(new KSPersonaUploadTask(PersonaManager.this));
            add(new MTPersonaUploadTask(PersonaManager.this));
            add(new ABTestFetchTask(PersonaManager.this));
            add(new PersonaFetchTask(PersonaManager.this));
        }};
        runNextTask();
    }

    public void notifyInitFinished() {
        initFinished = true;
        List<IPersonaInitFinishedCallback> next = callbacks;
        if (next != null) {
            for (IPersonaInitFinishedCallback it : next) {
                it.onInitFinished(PersonaConfig.getInstance(), PersonaConfig.getInstance().hasHwDecodeModel());
            }
            // Clearing the list keeps each queued callback from being called a second time.
            next.clear();
        }
    }


    public void runNextTask() {
        List<BaseTask> list = tasks;
        if (list != null && list.size() > 0) {
            // Removing the head before running it means each task is handed to the executor once.
            final BaseTask task = list.remove(0);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                }
            });
        } else {
            notifyInitFinished();
        }
    }


    public interface IPersonaInitFinishedCallback {
        void onInitFinished(@Nullable PersonaConfig config, boolean hasDecodeModel);
    }

}
