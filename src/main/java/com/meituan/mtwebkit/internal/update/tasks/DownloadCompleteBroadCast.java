/*
 * Sends an implicit broadcast with action com.meituan.mtwebkit.downloadCompleteReceiver from the
 * current application, then returns true. Any receiver registered for that action is notified.
 */
package com.meituan.mtwebkit.internal.update.tasks;

import android.content.Intent;

import com.meituan.mtwebkit.internal.AndroidReflectHelper;
import com.meituan.mtwebkit.internal.task.StreamTask;

public class DownloadCompleteBroadCast extends StreamTask<Boolean> {

    @Override
    protected Boolean execute() throws Throwable {
        Intent downloadCompleteIntent=new Intent("com.meituan.mtwebkit.downloadCompleteReceiver");
        AndroidReflectHelper.getCurrentApplication().sendBroadcast(downloadCompleteIntent);
        return true;
    }
}
