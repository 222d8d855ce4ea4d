package com.sankuai.erp.core.registry;

import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.CommonTsplInstructionSet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 打印机指令集描述
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InstructionSet {

    /**
     * ESC指令集类
     */
    Class escInstruction() default CommonEscInstrutionSet.class;

    /**
     * TSPL指令集类
     */
    Class tsplInstruction() default CommonTsplInstructionSet.class;

    /**
     * 速度
     */
    float speed() default 1.0f;

    /**
     * 粗体加强
     */
    boolean boldStroke() default false;

    /**
     * 阈值
     */
    int threshold() default 0;

    /**
     * 位图光栅高度
     */
    int gratingSplitHeight() default Integer.MAX_VALUE;

    /**
     * 位图水平分辨率8bit
     */
    int horizontalResolution() default 203;

    /**
     * 位图垂直分辨率8bit
     */
    int verticalResolution() default 203;

    /**
     * 位图模式 0x01,0x04 -- 默认 1
     */
    int imageMode() default 1;

    /**
     * 机型各自结尾多走行数
     */
    int setEndLines() default 4;

    /**
     * 针对流控打印机, 要求需每隔几行就添加一个空字符
     */
    int speedControlFlowLines() default 5;

    /**
     * 针对流控打印机, 是否支持流控打印
     */
    boolean supportSpeedControlFlow() default false;

    /**
     * 是否支持彩色
     */
    boolean supportColor() default false;

    /**
     * 是否支持钱箱
     */
    boolean supportCashBox() default true;

    /**
     * 是否支持切纸
     */
    boolean supportCutPaper() default true;

    /**
     * 是否支持蜂鸣器
     */
    boolean supportBeep() default true;

    /**
     * 是否关闭ABS编码支持
     */
    boolean closeAbs() default false;

    /**
     * 最大位图高度
     */
    int maxHeightForBitmap() default 1984;
}
