/*
 * Static registry that init fills with the Application, the analysis info and the debug switch
 * that other networking classes read. Before init runs, getApplication returns null,
 * getAnalyseInfos returns IAnalyseInfos.EMPTY and isDebug2 returns false. A later init call
 * replaces all three values.
 */
package com.sankuai.meituan.kernel.net.base;

import android.app.Application;

/**
 * 用于外部获取和提供信息
 */
public class NetAnalyseInfoSingleton {

    private static Application application;

    private static IAnalyseInfos analyseInfos;

    private static DebugChanger debugChanger;

    public static void init(Application application, IAnalyseInfos analyseInfos, DebugChanger debugChanger) {
        NetAnalyseInfoSingleton.application = application;
        NetAnalyseInfoSingleton.analyseInfos = analyseInfos;
        NetAnalyseInfoSingleton.debugChanger = debugChanger;
    }

    /**
     * 动态控制 debug 模式
     */
    public static boolean isDebug2() {
        // The field is read into a local once, so the null check and the isDebug call use the same
        // reference even if init runs in between.
        DebugChanger changer = debugChanger;
        return changer == null ? false : changer.isDebug();
    }

    public interface DebugChanger {
        boolean isDebug();
    }

    public static Application getApplication() {
        return application;
    }

    public static IAnalyseInfos getAnalyseInfos() {
        IAnalyseInfos infos = analyseInfos;
        return infos == null ? IAnalyseInfos.EMPTY : infos;
    }
}
