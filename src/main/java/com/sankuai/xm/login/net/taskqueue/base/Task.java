// The IM SDK's task-queue task: one unit of work a queue runs.
package com.sankuai.xm.login.net.taskqueue.base;

public interface Task {
    void execute();
}
