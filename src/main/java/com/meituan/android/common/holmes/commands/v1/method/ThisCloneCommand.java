/*
 * Records the receiver of an intercepted method, at its start, into a Data result of type "object"
 * under the key "this". A null target ends with an info note. Otherwise execute copies the whole
 * target, or, when paramMap holds objectPath, stores the value CloneUtil.getValueByPath finds
 * along that path. A null from either step is noted as info and still stored, so the key is always
 * present once a target exists.
 */
package com.meituan.android.common.holmes.commands.v1.method;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.cloner.CloneUtil;
import com.meituan.android.common.holmes.commands.method.MethodStartArgs;
import com.meituan.android.common.holmes.commands.method.MethodStartCommand;

import java.util.Map;

/**
 * method source clone command
 */
public class ThisCloneCommand implements MethodStartCommand {

    @Override
    @NonNull
    public Data execute(@NonNull MethodStartArgs methodArgs, @NonNull String call, @NonNull Map<String, String> paramMap) throws Exception {
        Data data = new Data(call, "object");

        Object source = methodArgs.getTarget();
        if (source == null) {
            data.addInfo("methodArgs.getSource() is null");
            return data;
        }

        //如果有 objectPath 参数，表明需要根据 objectPath 去克隆对象
        String objectPath = paramMap.get("objectPath");
        //没有 objectPath 就表示要 clone 整个 this
        if (TextUtils.isEmpty(objectPath)) {
            cloneThis(data, source);
            return data;
        }

        cloneThisByPath(data, source, objectPath);

        return data;
    }

    private void cloneThis(@NonNull Data data, Object source) {
        Object d = CloneUtil.copy(source);
        if (d == null) {
            data.addInfo("CloneUtil.clone this is null");
        }
        //objects 的 key 为 this
        data.addOriginalObject(getName(), d);
    }

    private void cloneThisByPath(@NonNull Data data, Object source, String objectPath) throws IllegalAccessException {
        // The path starts at the target's own members and takes no index prefix.
        Object field = CloneUtil.getValueByPath(source, objectPath);
        if (field == null) {
            data.addInfo("CloneUtil.clone this by path is null");
        }
        //objects 的 key 为 this
        data.addOriginalObject(getName(), field);
    }

    @NonNull
    @Override
    public String getName() {
        return "this";
    }
}
