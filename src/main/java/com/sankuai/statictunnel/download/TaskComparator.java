/*
 * Orders runnables so that, between two DownloadManagerCore instances, the higher priorityValue
 * sorts first and equal priorities sort by earlier createdTime; any pair involving another kind of
 * runnable compares as equal.
 */
package com.sankuai.statictunnel.download;

import java.util.Comparator;

public class TaskComparator implements Comparator<Runnable> {

    @Override
    public int compare(Runnable r1, Runnable r2) {
        int res = 0;
        if (r1 instanceof DownloadManagerCore && r2 instanceof DownloadManagerCore) {
            //优先级比较
            DownloadTask t1 = ((DownloadManagerCore) r1).getTask();
            DownloadTask t2 = ((DownloadManagerCore) r2).getTask();

            if (t1.priorityValue != t2.priorityValue) {
                // For example, HIGH (2) against LOW (0) gives 0 - 2 = -2, so the HIGH task sorts
                // first.
                res = t2.priorityValue -t1.priorityValue;
            } else {
                // createdTime比较
                res = (int) (t1.createdTime - t2.createdTime);
            }
        }

        return res;
    }
}
