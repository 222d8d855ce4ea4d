package com.dianping.toscollection;

/**
 * 静态路由选项
 */
public enum TosPathOption {
    // raptor 自定义类型上报
    Path_Raptor_Custom(0x01),
    // raptor 网络请求类型上报
    Path_Raptor_Command(0x02),
    // raptor Hybrid 类型上报
    Path_Raptor_Hybrid(0x04),
    // babel
    Path_Perf_Babel(0x08),
    // Sniffer
    Path_Perf_Sniffer(0x10),
    // Logan 本地文件
    Path_Logan(0x20),
    // Debug 输出到 Log
    Path_Debug(0x40),
    // 体验分
    Path_Experience_Score(0x80);

    /**
     * Each value is a single bit, 1 << ordinal, so options combine with | into pathFlags.
     */
    private final int value;

    TosPathOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
