package com.meituan.android.common.holmes.commands.method;

import android.support.annotation.NonNull;

import com.meituan.android.common.holmes.bean.Data;

import java.util.Map;

/**
 * A command run as a patched method ends, with its result.
 */
public interface MethodEndCommand {

    @NonNull
    Data execute(@NonNull MethodEndArgs methodArgs, @NonNull String call, @NonNull Map<String, String> paramMap) throws Exception;

    @NonNull
    String getName();
}
