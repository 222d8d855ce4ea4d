/*
 * Runs the AB test refresh only when PersonaRemoteConfig.abTestEnable is set, and in either case
 * calls finishTask so the manager moves on.
 */
package com.sankuai.meituan.video.persona.task;

import com.sankuai.meituan.video.persona.PersonaABTestCenter;
import com.sankuai.meituan.video.persona.PersonaManager;
import com.sankuai.meituan.video.persona.PersonaRemoteConfig;

/**
 * 任务: Abtest平台检索
 */
public class ABTestFetchTask extends BaseTask{

    public ABTestFetchTask(PersonaManager manager) {
        super(manager);
    }

    @Override
    public void execute() {

        //1. 若远程配置abtest开关关闭，则放弃task
        if(!PersonaRemoteConfig.abTestEnable) {
            finishTask();
            return;
        }

        //2. 进行abtest检索
        PersonaABTestCenter.getInstance().refreshFromAbTest(PersonaManager.getInstance().getAppContext());

        //3. 结束任务
        finishTask();

    }

}
