/*
 * Serializes a subclass's record file work by queuing it on one static file executor shared by
 * every subclass. The subclass supplies the root and export directory names, the current file name
 * and a label for each type. Each operation either calls BaseRecordManager inline or queues the
 * call on FILE_EXECUTOR, and most queued tasks catch and log any Exception. init must run first to
 * store the application context that reload passes on. setEnabled gates only record writes, not
 * moves, deletes or cleanup.
 */
package com.meituan.sankuai.navisdk.record;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.shadow.proxy.JarvisProxy;
import com.meituan.sankuai.navisdk.utils.RecordFileUtil;
import com.sankuai.andytools.LogUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * 回溯执行体，所有写回溯的文件的操作，都应该调用该类，
 * 采用单线程执行文件操作类的任务
 */
public abstract class ThreadSafeRecordManager {

    public static final String TAG = "ThreadSafeRecordManager";
    /**
     * 所有的写操作，都使用单线程执行，防止多线程操作
     */
    public static ExecutorService FILE_EXECUTOR = JarvisProxy.newSingleThreadExecutor("RecordFileExecutor");


    //根目录路径，各子类自行定义
    public abstract String getRecordDir();

    //子目录路径，各子类自行定义
    public abstract String getExportDir();

    /**
     * It is read on every recordCase call and whenever the record manager asks for its default
     * file name, so a subclass can switch files by returning a new name.
     */
    public abstract String getCurrentFileName();


    /**
     * 子类指定返回的类型
     *
     * @param type 回溯类型
     * @return 返回类型的描述
     */
    public abstract String getTypeDesc(int type);

    protected Context context;

    /**
     * It is volatile, so a setEnabled call on one thread is seen by recordSafe2 on another. It
     * starts as true.
     */
    private volatile boolean enabled = true;


    /**
     * Because this is queued on the file thread, it runs only after every write queued before it.
     */
    public void moveAllRecordingToAbort() {
        FILE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseRecordManager baseRecordManager = getRecordManager();
                    // Lists the files in the recording state on whichever storage isExternal
                    // selects. A null result is skipped.
                    File[] needAbort = baseRecordManager.listFiles2(baseRecordManager.isExternal(), RecordConstants.STATE_RECORDING);
                    if (needAbort != null) {
                        for (File file : needAbort) {
                            baseRecordManager.moveFileToType(file, RecordTypeParams.DIR_EXPORTED);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logWithThrowable(TAG, "moveAllRecordingToAbortSafe  error: \n" + e, e);
                }
            }
        });
    }


    /**
     * 先同步导出一次（临时文件除外），再异步导出
     *
     * @param file       待处理文件
     * @param isTempFile 是否是临时文件
     */
    public void deriveToExternal(File file, boolean isTempFile) {
        // Temp files skip the inline pass, and every file, temp or not, is then exported again on
        // the file thread. The inline call has no try, so its exceptions reach the caller.
        if (!isTempFile) {
            getRecordManager().deriveToExternal2(file, null);
        }

        FILE_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    getRecordManager().deriveToExternal2(file, null);
                } catch (Exception e) {
                    LogUtils.logWithThrowable(TAG, "deriveToExternal  error: \n" + e, e);

                }
            }
        });

    }


    /**
     * The field below is set when the object is built, so this normally returns that instance. The
     * branch builds an equivalent delegate only if the field is null.
     */
    public BaseRecordManager getRecordManager() {
        if (recordManager == null) {
            recordManager = new BaseRecordManager() {
                @Override
                public String getTaskDirName() {
                    return ThreadSafeRecordManager.this.getRecordDir();
                }

                @Override
                public String getSubDirName() {
                    return ThreadSafeRecordManager.this.getExportDir();
                }

                @Override
                public String getDefaultFileName() {
                    return ThreadSafeRecordManager.this.getCurrentFileName();
                }
            };
        }
        return recordManager;
    }

    /**
     * Delegates the three names to this object's abstract methods on every call, so the values
     * come from the subclass at call time, not at construction.
     */
    private BaseRecordManager recordManager = new BaseRecordManager() {
        @Override
        public String getTaskDirName() {
            return ThreadSafeRecordManager.this.getRecordDir();
        }

        @Override
        public String getSubDirName() {
            return ThreadSafeRecordManager.this.getExportDir();
        }

        @Override
        public String getDefaultFileName() {
            return ThreadSafeRecordManager.this.getCurrentFileName();
        }
    };


    @Nullable
    public void init(Context context) {
        if (context == null) {
            return;
        }
        // Keeps the application context so that an Activity passed in is not held for the life of
        // this object.
        this.context = context.getApplicationContext();
        getRecordManager().init(this.context);
    }


    /**
     * Sets the record directories up again for the current storage mode, as after a switch between
     * internal and external storage.
     */
    public void reload() {
        getRecordManager().init(context);
    }

    /**
     * Deletes a recorded task's directory with everything in it, on the file thread when async.
     */
    public void deleteRecord(final File taskDir, boolean async) {
        // A null directory is ignored. The delete runnable has no try, so on the inline path a
        // failure reaches the caller.
        if (taskDir == null) return;
        Runnable delete = new Runnable() {
            @Override
            public void run() {
                RecordFileUtil.deleteRecursively(taskDir);
            }
        };
        if (async) {
            FILE_EXECUTOR.execute(delete);
        } else {
            delete.run();
        }
    }

    public void moveToOtherSafe2(String fromFileName, String destFileName) {
        if (TextUtils.isEmpty(fromFileName) || TextUtils.isEmpty(destFileName)) return;
        FILE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File fromFile = new File(fromFileName);
                    File destFile = new File(destFileName);

                    // Checked on the file thread, so a file created by an earlier queued task
                    // already exists here. A missing source is logged and nothing moves.
                    if (!fromFile.exists()) {
                        LogUtils.logErrorToFile(TAG, "moveToOtherSafe() called with: sourceFileName 不存在 = [" + fromFileName + "], destFileName = [" + destFileName + "]");
                        return;
                    }
                    RecordFileUtil.moveToOther(fromFile, destFile);
                } catch (Exception e) {
                    LogUtils.logWithThrowable(TAG, "moveToOtherSafe  error: \n" + e, e);
                }
            }
        });
    }

    /**
     * 从正在记录文件夹移动到已记录
     */
    @Deprecated
    public void moveToRecordedSafe(File file) {
        if (file != null && file.exists()) {
            FILE_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        getRecordManager().moveFileToType(file, RecordConstants.FOLDER_RECORD);
                    } catch (Exception e) {
                        LogUtils.logWithThrowable(TAG, "moveToRecordedSafe  error: \n" + e, e);
                    }
                }
            });
        }
    }


    /**
     * @param fileName 指定文件名
     * @param message  消息
     * @param type     消息类型
     */
    public void recordSafe2(String fileName, String message, int type, boolean async, String typeDesc) {

        // The flag is read when the call is made, so writes queued before setEnabled(false) still
        // run.
        if (!isEnabled()) {
            LogUtils.logWithStack(TAG, "recordSafe() skip: fileName = [" + fileName + "], info = [" + message + "], type = [" + type + "], isAsync = [" + async + "], typeDesc = [" + typeDesc + "]");
            return;
        }

        // A sync write runs on the caller's thread, outside the executor queue, and its errors are
        // logged rather than thrown.
        if (!async) {
            try {
                getRecordManager().writeRecord(fileName, message, type, typeDesc);
            } catch (Exception e) {
                LogUtils.logWithThrowable(TAG, "recordSafe  error: \n" + e, e);
            }
            return;
        }

        FILE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getRecordManager().writeRecord(fileName, message, type, typeDesc);
                } catch (Exception e) {
                    LogUtils.logWithThrowable(TAG, "recordSafe  error: \n" + e, e);
                }
            }
        });


    }

    private boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void clearOldCase() {
        FILE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cutoff is now minus 604,800,000 ms; for example, now = 1,000,000,000,000
                    // gives 999,395,200,000. clearOldFilesBySize then runs right after on the same
                    // thread.
                    getRecordManager().deleteFilesBefore(System.currentTimeMillis() - RecordConstants.ONE_WEEK_MILLIS);
                    getRecordManager().clearOldFilesBySize();
                } catch (Exception e) {
                    LogUtils.logWithThrowable(TAG, "clearOldCase  error: \n" + e, e);
                }

            }
        });
    }

    /**
     * 便捷方法，简化调用，子类只需要实现getCurrentFileName和getTypeDesc方法
     * 直接调用recordCase(info, 类型)即可
     *
     * @param info     消息
     * @param typeName 类型
     */
    public void recordCase(String info, int typeName) {
        // Always async, with the file name and type label taken from the subclass at the moment of
        // the call.
        recordSafe2(getCurrentFileName(), info, typeName, true, getTypeDesc(typeName));
    }
}
