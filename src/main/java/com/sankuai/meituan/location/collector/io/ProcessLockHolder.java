/*
 * Tries to take a file lock on a one-second timer, at most five times, and opens a shared static
 * latch once the lock is taken or the timer's stop task runs. waitForLock blocks callers on that
 * latch for up to five seconds.
 */
package com.sankuai.meituan.location.collector.io;

import android.content.Context;

import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.location.collector.io.util.FileLockUtils;
import com.sankuai.meituan.location.collector.utils.TimerJob;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ProcessLockHolder {
    private static final String LOG_TAG = "ProcessLockHolder ";
    private TimerJob timerJob;
    /**
     * Static and never reset, so once any instance counts it down, every later waitForLock returns
     * at once, whether or not the lock was taken.
     */
    private static CountDownLatch lockLatch = new CountDownLatch(1);
    //等待5s拿不到锁，认为失败
    private static final int LOCK_WAIT_SECONDS = 5;
    private volatile FileLockUtils.FileLockRecord lockRecord = null;

    /**
     * 等待获取锁，最多等待5秒
     */
    public static void waitForLock() {
        try {
            // The boolean result is ignored, so a caller cannot tell a five-second timeout from a
            // release.
            lockLatch.await(LOCK_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.log(e);
        }
    }

    public void startLocking(Context context){
        //定时尝试获取锁，获取失败则重试
        final File lockFile = FileNameProvider.getLockFile(context);
        // With no lock file the timer never starts and the latch stays closed, so waiters wait the
        // full five seconds.
        if(lockFile==null){
            LogUtils.d(LOG_TAG+"got lock fail:null");
            return ;
        }

        timerJob = new TimerJob().setInterval(1000L).setTask(new Runnable() {
            @Override
            public void run() {
                // Each attempt overwrites lockRecord, and a failed attempt leaves it null.
                lockRecord = FileLockUtils.tryLock(lockFile);
                if(lockRecord!=null){
                    //成功
                    lockLatch.countDown();
                    timerJob.stop();
                    LogUtils.d(LOG_TAG+"got self lock success");
                }else{
                    LogUtils.d(LOG_TAG+"got self lock failed,will retry");
                }
            }
        }).setStopTask(new Runnable() {
            @Override
            public void run() {
                if(lockLatch.getCount()>0){
                    lockLatch.countDown();
                }
            }
        }).setMaxCount(LOCK_WAIT_SECONDS);
        timerJob.startNow();//假如5次循环都失败，那么latch认为成功。
    }
}
