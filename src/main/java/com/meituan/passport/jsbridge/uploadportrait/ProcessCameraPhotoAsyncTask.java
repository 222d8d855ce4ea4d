/*
 * Runs a listener's work off the UI thread and then notifies it on the UI thread: doInBackground
 * calls onBackground on the worker thread, and onPostExecute calls onComplete once that has
 * returned. A null listener makes the task a no-op.
 */
package com.meituan.passport.jsbridge.uploadportrait;

import android.os.AsyncTask;

public class ProcessCameraPhotoAsyncTask extends AsyncTask<Object, Object, Object> {

    /**
     * 进度回调监听接口
     */
    interface ProgressListener {

        /**
         * 后台进程处理数据回调，该部分进度为非UI线程，可进行IO或网络操作
         */
        void onBackground();

        /**
         * 完成处理回调，该部分进度为UI线程，可进行页面操作
         */
        void onComplete();
    }

    private ProgressListener listener;

    public ProcessCameraPhotoAsyncTask(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... params) {

        if (listener != null) {
            listener.onBackground();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * When the task is cancelled AsyncTask calls this instead of onPostExecute, so onComplete is
     * not delivered.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
