/*
 * Records the arguments of an intercepted method, at its start, into a Data result of type
 * "object". Either every argument is copied, or one argument or a value reached from it is stored
 * when paramMap carries objectPath. execute picks the mode. cloneAllArgs stores each copy under
 * its own indexed key, while cloneArgByPath stores its single value under the key "args". A null
 * from the copier is noted as info text beside a null entry instead of being thrown.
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
 * method args clone command
 */
public class ArgsCloneCommand implements MethodStartCommand {

    @Override
    @NonNull
    public Data execute(@NonNull MethodStartArgs methodArgs, @NonNull String call, @NonNull Map<String, String> paramMap) throws Exception {
        //如果是函数参数, objects 中放的是克隆之后的对象
        Data data = new Data(call, "object");

        Object[] args = methodArgs.getArgs();
        // A null array stops here with only an info note, so neither mode runs; an empty array
        // reaches cloneAllArgs and adds nothing.
        if (args == null) {
            data.addInfo("This method has no args.");
            return data;
        }

        //如果有 objectPath 参数，表明需要根据 objectPath 去克隆对象
        String objectPath = paramMap.get("objectPath");
        if (TextUtils.isEmpty(objectPath)) {
            cloneAllArgs(args, data);
            return data;
        }

        cloneArgByPath(data, args, objectPath);

        return data;
    }

    private void cloneArgByPath(@NonNull Data data, Object[] args, String objectPath) throws IllegalAccessException {
        // The limit of 2 splits only at the first "->", so "0->a->b" gives index "0" and path
        // "a->b", while "1" alone copies the whole of argument 1; a non-numeric or out-of-range
        // index throws out of execute.
        String[] arr = objectPath.split("->", 2); //"0->mStartPoint"; 表示获取第 0 个参数的 "mStartPoint" 成员
        int index = Integer.parseInt(arr[0]);
        Object arg = arr.length < 2
                ? (args[index] == null ? null : CloneUtil.copy(args[index]))
                : CloneUtil.getValueByPath(args[index], arr[1]);
        if (arg == null) {
            data.addInfo("CloneUtil.clone args[" + index + "] by path is null");
        }
        //objects 的 key 为 args, 即保存的是函数的实参
        data.addOriginalObject("args", arg);
    }

    private void cloneAllArgs(Object[] args, Data data) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Keys follow getName(), so argument 2 is stored as "args[2]"; a null argument is
            // still recorded under its key so its position stays visible.
            String key = getName() + "[" + i + "]";
            if (arg == null) {
                data.addInfo(key + " is null");
                data.addOriginalObject(key, null);
                continue;
            }
            Object d = CloneUtil.copy(arg);
            if (d == null) {
                data.addInfo("CloneUtil.clone args[" + i + "] is null");
            }
            //objects 的 key 为 args[x], 即保存的是第几个函数实参
            data.addOriginalObject(key, d);
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "args";
    }
}
