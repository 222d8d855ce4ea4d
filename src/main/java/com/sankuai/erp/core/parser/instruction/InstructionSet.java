/*
 * Common contract for printer command sets, made up of byte-producing commands such as paperEnd,
 * pageMode and cashDrawer, plus getter and setter pairs for printing settings. Setters return
 * InstructionSet so that settings can be chained, and clone is redeclared public so a configured
 * set can be copied.
 */
package com.sankuai.erp.core.parser.instruction;

/**
 * 类InstructionSet.java的实现描述：打印指令协议集
 *
 *
 */
public interface InstructionSet extends Cloneable {

    /**
     * 纸尽检测
     *
     * @return
     */
    public byte[] paperEnd();


    /**
     * 设置打印机是否倒转打印
     *
     * @param enabled
     * @return
     */
    public InstructionSet setReversePrint(boolean enabled);

    /**
     * 打印速度
     *
     * @param speed
     * @return
     */
    public InstructionSet setSpeed(float speed);

    /**
     * 打印份数
     *
     * @param copy
     * @return
     */
    public InstructionSet setCopies(int copy);

    public boolean isTrimBlank();

    /**
     * 反色打印
     *
     * @param enabled
     * @return
     */
    public InstructionSet setInvertColor(boolean enabled);

    /**
     * 拷贝
     *
     * @return
     * @throws CloneNotSupportedException
     */
    public InstructionSet clone() throws CloneNotSupportedException;

    /**
     * 超时时间
     *
     * @param timeout
     * @return
     */
    public InstructionSet setTimeout(int timeout);

    /**
     * 钱箱指令
     *
     * @return
     */
    public byte[] cashDrawer();

    /**
     * 打印浓度
     *
     * @return
     */
    public int getPrintDensity();

    /**
     * 打印份数
     *
     * @return
     */
    public int getCopies();

    /**
     * Paired with setSpeed; CommonInstructionSet defaults it to 1f.
     */
    public float getSpeed();


    /**
     * 进入页模式
     *
     * @return
     */
    public byte[] pageMode();

    public InstructionSet setAutoCut(boolean enabled);

    public boolean isCompressed();

    /**
     * 删除空白
     *
     * @param enabled
     */
    public InstructionSet setTrimBlank(boolean enabled);

    /**
     * Paired with setMaxSize; CommonInstructionSet starts it at Integer.MAX_VALUE.
     */
    public int getMaxSize();

    public InstructionSet setContrast(int level);

    boolean isAutoFeed();

    /**
     * Paired with setTimeout; CommonInstructionSet defaults it to 2000.
     */
    int getTimeout();

    boolean isAutoCut();

    /**
     * Paired with setRetryCount; CommonInstructionSet defaults it to 4.
     */
    int getRetryCount();

    /**
     * 设置打印超时重试次数
     *
     * @param count
     * @return
     */
    public InstructionSet setRetryCount(int count);

    /**
     * Read back through threshold(), not through a get-prefixed method.
     */
    public InstructionSet setThreshold(int threshold);

    public InstructionSet setAutoFeed(boolean enabled);

    public InstructionSet setCompressed(boolean compressed);

    public int getContrast();

    public InstructionSet setMaxSize(int maxSize);

    /**
     * 设置抖动
     *
     * @return
     */
    public InstructionSet setDither(boolean enable);

    /**
     * CommonInstructionSet starts this at 203, independently of print density.
     */
    public int getDpi();

    public InstructionSet setDpi(int dpi);

    public boolean isDither();

    public InstructionSet setDebug(boolean enabled);

    public boolean isDebug();

    public boolean isInvertColor();

    public boolean isReversePrint();

    public InstructionSet setPrintDensity(int density);

    /**
     * 返回打印阈值
     *
     * @return
     */
    public int threshold();

    /**
     * 自检
     * @return
     */
    public byte[] selfTest();
}
