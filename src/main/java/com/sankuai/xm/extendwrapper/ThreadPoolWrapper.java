/*
 * Routes task-scheduling requests to a BaseScheduler supplied by the IExtendProvider registered in
 * EnvContext, resolving it lazily in getTarget and caching it in the static sTarget. When no
 * scheduler is available, each method logs an error and returns. When the scheduler throws an
 * Exception, the method logs and swallows it, so a task submitted at such a time is dropped
 * without running and without the caller being told. Calls take effect only once a provider with a
 * scheduler has been registered.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.extend.IExtendProvider;
import com.sankuai.xm.log.BaseLog;
import com.sankuai.xm.threadpool.BaseScheduler;

public class ThreadPoolWrapper implements BaseScheduler {
    public static final String TAG = "ThreadPoolWrapper";
    private static ThreadPoolWrapper instance;
    /**
     * volatile, static and package-visible: once a scheduler is stored, every thread and every
     * caller of getInstance uses it. It stays null while no provider supplies one.
     */
    static volatile BaseScheduler sTarget;

    /**
     * Double-checked creation: the lock is taken only while instance is still null, and the inner
     * check stops two racing threads from both creating one.
     */
    public static ThreadPoolWrapper getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolWrapper.class) {
                if (instance == null) {
                    instance = new ThreadPoolWrapper();
                }
            }
        }
        return instance;
    }


    // Lazily resolves the real scheduler from the registered extend provider.
    private BaseScheduler getTarget() {
        // A null result is not cached, so each scheduling call made before registration repeats
        // the provider lookup, and the first call after registration picks the scheduler up.
        if (sTarget == null) {
            IExtendProvider expand = EnvContext.getInstance().getProvider(IExtendProvider.class);
            if (expand != null) {
                sTarget = expand.getBaseScheduler();
            }
        }
        return sTarget;
    }

    @Override
    public void init() {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::init sTarget null");
                return;
            }
            target.init();
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::runOnUIThread sTarget null");
                return;
            }
            target.runOnUIThread(runnable);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public void runOnUIThreadDelayed(Runnable runnable, long delay) {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::runOnUIThread sTarget null");
                return;
            }
            target.runOnUIThreadDelayed(runnable, delay);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public void runOnIOThread(Runnable runnable) {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::runOnIOThread sTarget null");
                return;
            }
            target.runOnIOThread(runnable);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public void runOnIOThreadDelayed(Runnable runnable, long delay) {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::runOnIOThread sTarget null");
                return;
            }
            target.runOnIOThreadDelayed(runnable, delay);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public void runOnQueueThread(int type, Runnable runnable) {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::runOnQueueThread sTarget null");
                return;
            }
            target.runOnQueueThread(type, runnable);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public void runOnQueueThreadDelayed(int type, Runnable runnable, long delay) {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::runOnQueueThread sTarget null");
                return;
            }
            target.runOnQueueThreadDelayed(type, runnable, delay);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public void runOnPoolThread(int tid, int type, Runnable runnable) {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::runOnPoolThread sTarget null");
                return;
            }
            target.runOnPoolThread(tid, type, runnable);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public void runOnPoolThreadDelayed(int tid, int type, Runnable runnable, long delay) {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::runOnPoolThread sTarget null");
                return;
            }
            target.runOnPoolThreadDelayed(tid, type, runnable, delay);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public void removeTaskOnPoolThread(int type) {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::removeTaskOnPoolThread sTarget null");
                return;
            }
            target.removeTaskOnPoolThread(type);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
    }

    @Override
    public boolean isPoolThread(String tag, int jobType) {
        try {
            BaseScheduler target = getTarget();
            if (target == null) {
                BaseLog.error("ThreadPoolWrapper::isPoolThread sTarget null");
                return false;
            }
            return target.isPoolThread(tag, jobType);
        } catch (Exception e) {
            BaseLog.logException(e, TAG);
        }
        return false;
    }
}
