/*
 * The contract for driving the secondary screen: named byte channels between the screens, the list
 * of apps placed on it, its mirroring, brightness, button, focus, keep-on and touch settings, and
 * launching activities or components onto it.
 */
package com.landicorp.android.eptapi.dualscreen;

import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * 副屏管理：副屏上的应用、显示、触摸与主副屏间的数据通道。每个调用返回结果码（0 为成功）
 */
public interface DualScreenManager {

    /**
     * Channels are keyed by name, so unregistering and sending need only the name.
     */
    int registerDataListener(String name, DataListener listener);

    int unregisterDataListener(String name);

    int sendData(String name, byte[] data);

    int getCurrentMode();

    int getMirrorMainScreenByForce();

    int setMirrorMainScreenByForce(boolean enable);

    int getSubScreenApps(List<String> apps);

    int setSubScreenApp(String packageName);

    int removeSubScreenApp(String packageName);

    int getSubScreenBrightness();

    int setSubScreenBrightness(int value);

    int getSubScreenButtonEnable();

    int setSubScreenButtonEnable(boolean enable);

    int getSubScreenFocus();

    int setSubScreenFocus(boolean enable);

    int getSubScreenKeepScreenOn();

    int setSubScreenKeepScreenOn(boolean enable);

    int getSubScreenTouchable();

    int setSubScreenTouchable(boolean enable);

    /**
     * Asks which screen shows the window behind the given token.
     */
    int getWindowDisplayScreen(IBinder token);

    int startActivityOnSubScreen(Intent intent);

    int startOnSubScreen(String packageName, String className, byte[] data);
}
