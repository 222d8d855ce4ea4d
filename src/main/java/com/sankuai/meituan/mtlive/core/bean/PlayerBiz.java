/*
 * Plain mutable holder of a player's business name, flavor, play state and output type, with
 * public fields and a toString that prints all four.
 */
package com.sankuai.meituan.mtlive.core.bean;

public class PlayerBiz {

    public int outType;
    public String biz;
    public String flavor;
    public int playState;

    @Override
    public String toString() {
        return "PlayerBiz{" +
                "biz='" + biz + '\'' +
                ", flavor='" + flavor + '\'' +
                ", playState=" + playState +
                ", outType=" + outType +
                '}';
    }
}
