/*
 * How a marker is handled on the map. The codes match declaration order, and StartPointConfigInfo
 * resets its strategy to alwaysShow on every zoom change.
 */
package com.meituan.sankuai.navisdk_ui.map.custom.inner;

/**
 * @Des 对marker的处理方式
 */
public enum MarkerDealStrategy
{
    alwaysShow(0),      //<总是显示
    hidden(1),      //<不适合显示
    move(2);         //<需要在线路表达中,平行移动的字段

    private int value;
    MarkerDealStrategy(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
