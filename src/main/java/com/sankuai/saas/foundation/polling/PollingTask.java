/*
 * Aurora async task that creates BasePollingTask subclasses by reflection from class names read
 * out of a JSON array. It wraps each created task, registers it with the shared PollManager and
 * then starts polling.
 */
package com.sankuai.saas.foundation.polling;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.meituan.android.aurora.AuroraAsyncTask;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.framework.utils.Preconditions;

public class PollingTask extends AuroraAsyncTask {

    private final PollManager pollManager;

    public PollingTask(String taskId) {
        super(taskId);
        pollManager = PollManager.getInstance();
    }

    /**
     * Returns null when the named class is not a BasePollingTask subtype. When loading or
     * instantiation throws, it logs the exception and returns null. newInstance needs an
     * accessible no-argument constructor, which the base class itself lacks.
     */
    private BasePollingTask loadPollingTask(String className) {
        try {
            Class<BasePollingTask> aClass = BasePollingTask.class;
            Class<?> clazz = Class.forName(className);
            if (aClass.isAssignableFrom(clazz)) {
                return aClass.cast(clazz.newInstance());
            }
        } catch (Exception e) {
            SaLogger.errorWithThrowable("Polling", "load polling task fail", e);
        }
        return null;
    }

    @Override
    public void execute(Application app) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0, len = jsonArray.size(); i < len; i++) {
            String className = jsonArray.getString(i);
            Preconditions.requireNonEmptyWithMessage(className, "the polling task shouldn't be empty");
            BasePollingTask task = loadPollingTask(className);
            if (task != null) {
                // A duplicate task name makes registerPollTask throw, and the exception is not
                // caught here.
                pollManager.registerPollTask(new WrapPollTask(task));
            }
        }
        // 初始化Polling任务
        pollManager.startPoll();
    }
}
