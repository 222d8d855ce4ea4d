package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * 通过这个类来定义触屏事件回调函数
 */

public interface MapGestureListener {

    /**
     * 在屏幕上点第一下时调用，返回true表示MapSDK本身不再处理本次事件，其他情况返回false
     */
    boolean onDown(float x, float y);

    /**
     * 在屏幕上抬起时调用，返回true表示MapSDK本身不再处理本次事件，其他情况返回false
     */
    boolean onUp(float x, float y);

    /**
     * 在屏幕上双击时被调用，返回true表示MapSDK本身不再处理本次事件，其他情况返回false
     */
    boolean onDoubleTap(float x, float y);

    /**
     * 在屏幕上长按时调用，返回true表示MapSDK本身不再处理本次事件，其他情况返回false
     */
    boolean onLongPress(float x, float y);

    /**
     * 如果手指滑得很快，抬起时系统会触发滑得很快的事件，返回true表示MapSDK本身不再处理本次事件，其他情况返回false
     */
    boolean onFling(float x, float y);

    /**
     * 发出滑动事件，返回true表示MapSDK本身不再处理本次事件，其他情况返回false
     */
    boolean onScroll(float x, float y);

    /**
     * 单击屏幕时候被调用，返回true表示MapSDK本身不再处理本次事件，其他情况返回false
     */
    boolean onSingleTap(float x, float y);

    /**
     * 开始手势行为时调用
     */
    void onGestureStart();
}
