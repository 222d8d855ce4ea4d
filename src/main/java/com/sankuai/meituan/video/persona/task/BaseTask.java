/*
 * Base of the manager's task chain: a subclass does its work in execute and calls finishTask to
 * have the manager start the next task.
 */
package com.sankuai.meituan.video.persona.task;

import com.sankuai.meituan.video.persona.PersonaManager;

/**
 * 可执行的任务定义
 */
public abstract class BaseTask {

    /**
     * 管理者
     */
    private final PersonaManager manager;

    public BaseTask(PersonaManager manager){
        this.manager = manager;
    }


    public abstract void execute();

    /**
     * Task结束时需要调用该函数让管理者触发后续任务开始
     */
    public void finishTask(){
        if(manager != null){
            try{
                // Exceptions from runNextTask are swallowed here.
                manager.runNextTask();
            }catch (Exception ignored){}
        }
    }

}
