/*
 * Registers a Horn listener that copies three switches from the delivered JSON into
 * PersonaRemoteConfig and keeps the current value for any absent key. execute returns without
 * finishing, so the chain advances only from the callback.
 */
package com.sankuai.meituan.video.persona.task;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.sankuai.meituan.video.persona.PersonaManager;
import com.sankuai.meituan.video.persona.PersonaRemoteConfig;

import org.json.JSONObject;

/**
 * 初始化task
 * 负责开关配置更新
 */
public class RemoteConfigUpdateTask extends BaseTask {

    public RemoteConfigUpdateTask(PersonaManager manager) {
        super(manager);
    }

    private static final String hornKey = "MTVOD_DEVICE_PERSONA";

    @Override
    public void execute() {

        Horn.register(hornKey, new HornCallback() {
            @Override
            public void onChanged(boolean enable, String s) {
                // A disabled callback leaves the flags and the chain untouched.
                if(enable){
                    try{
                        JSONObject rawJson = new JSONObject(s);
                        PersonaRemoteConfig.ksEnable = rawJson.optBoolean("ks_enable_add",PersonaRemoteConfig.ksEnable);
                        PersonaRemoteConfig.mtEnable = rawJson.optBoolean("mt_enable_add",PersonaRemoteConfig.mtEnable);
                        PersonaRemoteConfig.abTestEnable = rawJson.optBoolean("abtest_enable",PersonaRemoteConfig.abTestEnable);
                        // This is reached only after successful parsing, so bad JSON does not
                        // advance the chain; each later enabled callback calls finishTask again.
                        finishTask();
                    }catch (Exception ignored){}
                }
            }
        });

    }

}
