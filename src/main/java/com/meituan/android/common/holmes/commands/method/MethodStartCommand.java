package com.meituan.android.common.holmes.commands.method;

import android.support.annotation.NonNull;

import com.meituan.android.common.holmes.bean.Data;

import java.util.Map;

/**
 * A command run as a patched method starts; call is the id its report goes under.
 */
public interface MethodStartCommand {

    @NonNull
    Data execute(@NonNull MethodStartArgs methodArgs, @NonNull String call, @NonNull Map<String, String> paramMap) throws Exception;

    @NonNull
    String getName();
}
