/*
 * Holds printing settings in mutable fields with defaults, such as a 2000 timeout, 4 retries, 203
 * dpi and one copy, and exposes them through setters that return this for chaining and through
 * plain getters. Concrete command sets inherit these fields, so the settings travel with the same
 * object that produces the command bytes. clone gives a field-by-field copy that can then be
 * changed without touching the original.
 */
package com.sankuai.erp.core.parser.instruction;

/**
 * 类CommonInstructionSet.java的实现描述：打印指令协议集
 *
 *
 */
public abstract class CommonInstructionSet implements InstructionSet {

    /**
     * 常用参数
     */
    //**********************************************************************
    // 字厚宽高
    //**********************************************************************
    public static final int MODE_NORMAL = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int MODE_TRIPLE = 3;
    public static final int MODE_QUAD = 4;
    public static final int MODE_FIVE = 5;

    /**
     * 默认每行的打印字符数
     */
    public static final int DEFAULT_CHARS_PER_LINE = 32;

    // 默认的超时时间，2s
    private int timeout = 2000;

    // 超时重试次数
    private int retryCount = 4;

    /**
     * Starts at Integer.MAX_VALUE until setMaxSize replaces it.
     */
    private int maxSize = Integer.MAX_VALUE;

    /**
     * Auto feed, blank trimming and dithering start enabled; auto cut, inversion, debug and
     * compression start disabled.
     */
    private boolean autoCut = false;

    private boolean autoFeed = true;

    private boolean invertColor = false;

    private boolean trimBlank = true;

    private boolean dither = true;

    private boolean debug = false;

    private boolean compressed = false;

    private int copies = 1;

    // 默认分辨率为203
    private int dpi = 203;

    /**
     * Shares the 203 default with dpi but is set and read on its own.
     */
    private int printDensity = 203;

    /**
     * Threshold starts at 0, speed at 1f and contrast at 5; none of them is range-checked when
     * set.
     */
    private int threshold = 0;

    private boolean reversePrint = false;

    private float speed = 1f;

    private int contrast = 5;


    @Override
    public CommonInstructionSet clone() throws CloneNotSupportedException {
        // Object.clone copies every field, and all of them are primitives, so the copy shares no
        // state; InstructionSet extends Cloneable, so the exception is not raised here.
        return (CommonInstructionSet) super.clone();
    }

    //**********************************************************************
    // 常用参数封装
    //**********************************************************************

    @Override
    public InstructionSet setDebug(boolean debug) {
        // Setters store the value without checks and return this, so calls can be chained, e.g.
        // setDpi(300).setCopies(2).
        this.debug = debug;
        return this;
    }

    @Override
    public InstructionSet setInvertColor(boolean enabled) {
        // The guard only skips writing the same value again; the result equals a plain assignment.
        if (this.invertColor != enabled) {
            this.invertColor = enabled;
        }
        return this;
    }

    @Override
    public InstructionSet setReversePrint(boolean enabled) {
        if (this.reversePrint != enabled) {
            this.reversePrint = enabled;
        }
        return this;
    }

    @Override
    public InstructionSet setAutoCut(boolean enabled) {
        this.autoCut = enabled;
        return this;
    }

    @Override
    public InstructionSet setThreshold(int threshold) {
        // The value is read back through threshold() instead of a get-prefixed method.
        this.threshold = threshold;
        return this;
    }

    @Override
    public int threshold() {
        return this.threshold;
    }

    @Override
    public InstructionSet setContrast(int contrast) {
        this.contrast = contrast;
        return this;
    }

    @Override
    public InstructionSet setAutoFeed(boolean enabled) {
        this.autoFeed = enabled;
        return this;
    }

    @Override
    public InstructionSet setDpi(int dpi) {
        this.dpi = dpi;
        return this;
    }

    @Override
    public int getDpi() {
        return this.dpi;
    }

    @Override
    public InstructionSet setTrimBlank(boolean enabled) {
        this.trimBlank = enabled;
        return this;
    }

    @Override
    public InstructionSet setCompressed(boolean enabled) {
        this.compressed = enabled;
        return this;
    }

    @Override
    public InstructionSet setDither(boolean enabled) {
        this.dither = enabled;
        return this;
    }

    @Override
    public InstructionSet setMaxSize(int size) {
        this.maxSize = size;
        return this;
    }

    @Override
    public InstructionSet setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    @Override
    public InstructionSet setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    @Override
    public InstructionSet setPrintDensity(int printDensity) {
        this.printDensity = printDensity;
        return this;
    }

    @Override
    public InstructionSet setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    @Override
    public InstructionSet setCopies(int copies) {
        // Zero or negative counts are stored as given.
        this.copies = copies;
        return this;
    }
    //**********************************************************************
    // 常用参数封装
    //**********************************************************************

    @Override
    public boolean isInvertColor() {
        return this.invertColor;
    }

    @Override
    public boolean isDither() {
        return dither;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public int getContrast() {
        return this.contrast;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public int getPrintDensity() {
        return printDensity;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public int getCopies() {
        return copies;
    }

    @Override
    public boolean isTrimBlank() {
        return trimBlank;
    }

    @Override
    public boolean isCompressed() {
        return compressed;
    }

    @Override
    public boolean isReversePrint() {
        return reversePrint;
    }

    @Override
    public boolean isAutoFeed() {
        return this.autoFeed;
    }

    @Override
    public boolean isAutoCut() {
        return autoCut;
    }

    @Override
    public int getMaxSize() {
        return maxSize;
    }

}
