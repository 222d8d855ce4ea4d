/*
 * Fastjson-mapped dictation result. The top level holds the scalar fields sn, ls, bg and ed and a
 * list ws. Each ws element holds an int bg and a list cw, and each cw element holds a string w and
 * an int sc.
 */
package com.sankuai.saas.foundation.xunfei.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public final class IatResult {

    @JSONField(name = "sn")
    public int sn;

    @JSONField(name = "ls")
    public boolean ls;

    @JSONField(name = "bg")
    public int bg;

    @JSONField(name = "ed")
    public int ed;

    @JSONField(name = "ws")
    public List<IstWord> ws;

    public static class IstWord {

        @JSONField(name = "bg")
        public int bg;

        @JSONField(name = "cw")
        public List<IstCharacter> cw;
    }

    public static class IstCharacter {

        @JSONField(name = "w")
        public String w;

        @JSONField(name = "sc")
        public int sc;
    }
}
