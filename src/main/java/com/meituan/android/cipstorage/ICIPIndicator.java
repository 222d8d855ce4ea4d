/*
 * Holds the error keys for storage error reports and the abstract hook that reports one, with a
 * storage id, key, message and count.
 */
package com.meituan.android.cipstorage;

public abstract class ICIPIndicator {
/**
     * 错误key：加载so失败
     */
    static final String ERR_LOAD_SO = "err_load_so";
    /**
     * 错误key：mmap失败
     */
    static final String ERR_MMAP = "err_mmap";
    /**
     * 错误key：校验和错误
     */
    static final String ERR_CRC = "err_crc";
    /**
     * 错误key：写异常
     */
    static final String ERR_WRITE = "err_write";
    /**
     * 错误key：读异常
     */
    static final String ERR_READ = "err_read";
    /**
     * 错误key：对象异常
     */
    static final String ERR_OBJECT = "err_object";
    /**
     * 错误key：线程锁错误
     */
    static final String ERR_THREAD_LOCK = "err_thread_lock";
    /**
     * 错误key：跨进程锁错误
     */
    static final String ERR_FILE_LOCK = "err_file_lock";
    /**
     * 错误key：malloc错误
     */
    static final String ERR_MALLOC = "err_malloc";
    /**
     * 错误key：扩容错误
     */
    static final String ERR_ENLARGE = "err_enlarge";
    /**
     * Unlike the others it lacks the err_ prefix, yet ALL_ERROR_KEYS lists it, giving that array
     * 11 entries. The array is written out by hand, so a new key needs adding there as well.
     */
    static final String TOTAL_ENLARGE= "total_enlarge";

    /**
     * 全部上报key
     */
    static final String[] ALL_ERROR_KEYS = {ERR_LOAD_SO, ERR_MMAP, ERR_CRC, ERR_WRITE, ERR_READ, ERR_OBJECT, ERR_THREAD_LOCK, ERR_FILE_LOCK, ERR_MALLOC, ERR_ENLARGE, TOTAL_ENLARGE};

    /**
     * 错误上报方法
     *
     * @param storageId 存储id
     * @param message   错误信息
     */
    protected abstract void report(String storageId, String errorKey, String message, long count);
}
