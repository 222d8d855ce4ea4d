/*
 * Records the return value of an intercepted method, at its end, into a Data result of type
 * "object" under the key "return". Any Throwable is added as an error first. A null result then
 * ends with an info note. Otherwise the whole result is copied, or, when paramMap has objectPath,
 * only the value CloneUtil.getValueByPath finds along that path is stored. A null from either step
 * is noted as info and still stored.
 */
package com.meituan.android.common.holmes.commands.v1.method;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.cloner.CloneUtil;
import com.meituan.android.common.holmes.commands.method.MethodEndArgs;
import com.meituan.android.common.holmes.commands.method.MethodEndCommand;

import java.util.Map;

/**
 * method return value clone command
 */
public class ReturnCloneCommand implements MethodEndCommand {

    @Override
    @NonNull
    public Data execute(@NonNull MethodEndArgs methodArgs, @NonNull String call, @NonNull Map<String, String> paramMap) throws Exception {
        Data data = new Data(call, "object");

        //为了避免出现异常时，找不到返回对象的情况，先将异常情况记录下来
        Throwable throwable = methodArgs.getThrowable();
        if (throwable != null) {
            data.addError(throwable);
        }

        Object result = methodArgs.getResult();
        // This return happens for a null result whether or not an error was recorded, so the copy
        // and path steps never receive null.
        if (result == null) {
            data.addInfo("reflect result is null");
            return data;
        }

        //如果有 objectPath 参数，表明需要根据 objectPath 去克隆对象
        String objectPath = paramMap.get("objectPath");
        if (TextUtils.isEmpty(objectPath)) {
            cloneReturn(data, result);
            return data;
        }

        cloneReturnByPath(data, result, objectPath);

        return data;
    }

    private void cloneReturn(@NonNull Data data, Object result) {
        Object d = CloneUtil.copy(result);
        if (d == null) {
            data.addInfo("CloneUtil.clone return is null");
        }
        //objects 的 key 为 return, 即保存的是函数返回值
        data.addOriginalObject(getName(), d);
    }

    private void cloneReturnByPath(@NonNull Data data, Object result, String objectPath) throws IllegalAccessException {
        // The path is applied to the result as a whole, with no index before "->" as the argument
        // command uses.
        Object returnResult = CloneUtil.getValueByPath(result, objectPath);
        if (returnResult == null) {
            data.addInfo("CloneUtil.clone return by path is null");
        }
        //objects 的 key 为 return, 即保存的是函数返回值
        data.addOriginalObject(getName(), returnResult);
    }

    @NonNull
    @Override
    public String getName() {
        return "return";
    }
}
