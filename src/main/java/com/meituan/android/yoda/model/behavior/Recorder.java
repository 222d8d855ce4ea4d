/*
 * Serves as the public entry point for behavior collection, delegating hooking to Driver, token
 * creation to DataKeeper and cleanup to Recycler. The expected order is recordActivity or
 * recordDialog, then recordInput from text fields, then addSignature before a request is sent, and
 * release at the end.
 */
package com.meituan.android.yoda.model.behavior;

import android.app.Dialog;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;

import java.util.HashMap;

/**
 * 行为数据的入口。
 */
@SuppressWarnings("unused")
public class Recorder {

    /**
     * 初始化行为采集。
     *
     * @param activity The activity inited
     */
    public static void recordActivity(FragmentActivity activity) {
        // Hooks are installed before the start is printed, so the log line follows the start time
        // set by markStart.
        Driver.hookActivity(activity);
        Printer.printStart();
    }

    public static void recordDialog(Dialog dialog) {
        Driver.hookDialog(dialog);
    }

    /**
     * 输入事件的记录。
     *
     * @param v     EditText本身
     * @param input 当前输入
     */
    public static void recordInput(View v, String input) {
        Driver.recordInput(v, input);
    }

    /**
     * 获取行为签名并修改入参map。
     *
     * @param mapParams 待签名的参数map
     */
    public static void addSignature(@NonNull HashMap<String, String> mapParams) {
        // The map is modified in place: a "_token" entry is added only when the map has none, so
        // calling this twice on the same map adds one token.
        DataKeeper.getInstance().attachToken(mapParams);
    }

    /**
     * 取消行为采集。
     */
    public static void unhookActivity(FragmentActivity signWindowActivity) {
        Driver.unhookActivity(signWindowActivity);
    }

    /**
     * 释放所有资源。
     */
    public static void release() {
        // After this call the next DataKeeper.getInstance creates a fresh keeper with empty
        // buffers.
        Recycler.releaseAll();
    }

}
