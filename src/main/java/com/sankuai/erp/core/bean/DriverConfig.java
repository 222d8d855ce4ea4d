/*
 * Holds per-driver print settings: optional start and end instruction formats, a completion-check
 * status, flags for Windows driver drawing, screen plugin and exception swallowing, a repeat
 * limit, serial device parameters, DPI and a cash-drawer code. Instances come only from Builder,
 * either empty through newBuilder() or seeded from an existing config through
 * newBuilder(DriverConfig), and then build(). The object stays mutable after it is built: setDpi,
 * setOpenCashCode, setEnablePreventThrow and copy all overwrite fields in place. The same ten
 * fields are moved in the private constructor, copy, newBuilder(DriverConfig) and toString, so a
 * new field must be added to all four places.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

@KeepThis
public class DriverConfig
{
    //true的值
    public static final int CONFIG_BOOLEAN_TRUE = 0;
    //false的值
    public static final int CONFIG_BOOLEAN_FALSE = 1;
    //判断开钱箱指令，是否满足
    private int openCashCode;
    /**
     * 本次已打印完成的判断指令。允许null值
     */
    private DriverConfigItemStatus printCodeStatus;
    /**
     * 开始本次打印任务指令。允许null值
     */
    private String startPrintCodeFormat;
    /**
     * 结束本次打印任务指令。允许null值
     */
    private String endPrintCodeFormat;
    /**
     * 是否开启windows打印机驱动
     */
    private boolean openWinDriverDrawMode = false;
    /**
     * 打印任务执行器 会将异常吞掉。
     */
    private boolean enablePreventThrow = true;
    /**
     * 最大重复打印次数
     */
    private int maxRepeatCount = Integer.MAX_VALUE;
    /**
     * 是否添加截屏插件
     */
    private boolean enableScreenPlugin = false;

    /**
     * 串口设备的开发指令集
     */
    private SerialDeviceParams serialDeviceParams;

    /**
     * DPI
     */
    private int dpi;

    /**
     * Assigns every field from the builder, so the builder's defaults decide the starting values,
     * not the field initializers above; changing an initializer alone has no effect.
     */
    private DriverConfig(Builder builder)
    {
        printCodeStatus = builder.printCodeStatus;
        startPrintCodeFormat = builder.startPrintCodeFormat;
        endPrintCodeFormat = builder.endPrintCodeFormat;
        openWinDriverDrawMode = builder.openWinDriverDrawMode;
        serialDeviceParams = builder.serialDeviceParams;
        enablePreventThrow = builder.enablePreventThrow;
        maxRepeatCount = builder.maxRepeatCount;
        enableScreenPlugin = builder.enableScreenPlugin;
        dpi = builder.dpi;
        openCashCode = builder.openCashCode;
    }

    /**
     * Bypasses the builder, so a config can change after build().
     */
    public void setDpi(int dpi)
    {
        this.dpi = dpi;
    }

    /**
     * The builder leaves openCashCode at 0 unless openCashCode(int) is called, so a default config
     * returns true here; a code of 1 or 5 returns false.
     */
    public boolean getCanOpenCash()
    {
        return openCashCode == CONFIG_BOOLEAN_TRUE;
    }

    public int getDpi()
    {
        return dpi;
    }

    /**
     * Starts from the builder defaults: maxRepeatCount is Integer.MAX_VALUE, enablePreventThrow is
     * true, the other flags are false, references are null, and dpi and openCashCode are 0.
     */
    public static Builder newBuilder()
    {
        return new Builder();
    }

    /**
     * 复制数据，只复制
     */
    public void copy(DriverConfig config)
    {
        // A null source leaves this config untouched. Otherwise all ten fields are overwritten by
        // plain assignment, so printCodeStatus and serialDeviceParams end up referring to the same
        // objects as the source.
        if (config != null)
        {
            printCodeStatus = config.printCodeStatus;
            startPrintCodeFormat = config.startPrintCodeFormat;
            endPrintCodeFormat = config.endPrintCodeFormat;
            openWinDriverDrawMode = config.openWinDriverDrawMode;
            enablePreventThrow = config.enablePreventThrow;
            maxRepeatCount = config.maxRepeatCount;
            enableScreenPlugin = config.enableScreenPlugin;
            serialDeviceParams = config.serialDeviceParams;
            dpi = config.dpi;
            openCashCode = config.openCashCode;
        }
    }

    public String getEndPrintCodeFormat()
    {
        return endPrintCodeFormat;
    }

    public int getMaxRepeatCount()
    {
        return maxRepeatCount;
    }

    public DriverConfigItemStatus getPrintCodeStatus()
    {
        return printCodeStatus;
    }

    public String getStartPrintCodeFormat()
    {
        return startPrintCodeFormat;
    }

    public boolean isEnablePreventThrow()
    {
        return enablePreventThrow;
    }

    public boolean isEnableScreenPlugin()
    {
        return enableScreenPlugin;
    }

    public boolean isOpenWinDriverDrawMode()
    {
        return openWinDriverDrawMode;
    }

    @SuppressWarnings("SameParameterValue")
    public void setEnablePreventThrow(boolean enablePreventThrow)
    {
        this.enablePreventThrow = enablePreventThrow;
    }

    /**
     * Returns a builder pre-filled with all ten fields of driverConfig, so a caller can change a
     * few settings and build a new config without altering the original. A null argument yields
     * the same defaults as newBuilder(). References such as serialDeviceParams are carried over,
     * not duplicated.
     */
    public static Builder newBuilder(DriverConfig driverConfig)
    {
        Builder builder = new Builder();
        if (driverConfig == null)
        {
            return builder;
        }
        builder.printCodeStatus = driverConfig.getPrintCodeStatus();
        builder.startPrintCodeFormat = driverConfig.getStartPrintCodeFormat();
        builder.endPrintCodeFormat = driverConfig.getEndPrintCodeFormat();
        builder.openWinDriverDrawMode = driverConfig.isOpenWinDriverDrawMode();
        builder.enablePreventThrow = driverConfig.isEnablePreventThrow();
        builder.maxRepeatCount = driverConfig.getMaxRepeatCount();
        builder.enableScreenPlugin = driverConfig.isEnableScreenPlugin();
        builder.serialDeviceParams = driverConfig.serialDeviceParams;
        builder.dpi = driverConfig.dpi;
        builder.openCashCode = driverConfig.openCashCode;
        return builder;
    }

    /**
     * Stored as given; only an exact 0 later counts as permission to open the cash drawer.
     */
    public void setOpenCashCode(int openCashCode)
    {
        this.openCashCode = openCashCode;
    }

    /**
     * Lists every field except the two constants; the two format strings are shown in quotes, so a
     * null prints as 'null'.
     */
    @Override
    public String toString()
    {
        return "DriverConfig{" +
                "printCodeStatus=" + printCodeStatus +
                ", startPrintCodeFormat='" + startPrintCodeFormat + '\'' +
                ", endPrintCodeFormat='" + endPrintCodeFormat + '\'' +
                ", openWinDriverDrawMode=" + openWinDriverDrawMode +
                ", enableScreenPlugin=" + enableScreenPlugin +
                ", enablePreventThrow=" + enablePreventThrow +
                ", maxRepeatCount=" + maxRepeatCount +
                ", serialDeviceParams=" + serialDeviceParams +
                ", dpi=" + dpi +
                ", openCashCode=" + openCashCode +
                '}';
    }

    /**
     * Collects settings through chained setters that each return this, then hands itself to the
     * private DriverConfig constructor in build(). No setter checks its value, so a zero or
     * negative dpi or maxRepeatCount passes straight through.
     */
    public static final class Builder
    {
        private DriverConfigItemStatus printCodeStatus;
        private String startPrintCodeFormat;
        private String endPrintCodeFormat;
        /**
         * Defaults to the largest int value, so a config built without maxRepeatCount(int) carries
         * that value.
         */
        private int maxRepeatCount = Integer.MAX_VALUE;
        private boolean openWinDriverDrawMode = false;
        private boolean enableScreenPlugin = false;
        private boolean enablePreventThrow = true;

        private SerialDeviceParams serialDeviceParams;

        private int dpi;
        /**
         * Zero by default, which getCanOpenCash reads as true.
         */
        private int openCashCode;

        private Builder()
        {
        }

        /**
         * Can be called more than once; each config is a snapshot of the builder at that moment,
         * although objects held by reference are shared.
         */
        public DriverConfig build()
        {
            return new DriverConfig(this);
        }

        public Builder dpi(int dpi)
        {
            this.dpi = dpi;
            return this;
        }

        public Builder enablePreventThrow(boolean val)
        {
            enablePreventThrow = val;
            return this;
        }

        public Builder enableScreenPlugin(boolean val)
        {
            enableScreenPlugin = val;
            return this;
        }

        public Builder endPrintCodeFormat(String val)
        {
            endPrintCodeFormat = val;
            return this;
        }

        public Builder maxRepeatCount(int val)
        {
            maxRepeatCount = val;
            return this;
        }

        public Builder openCashCode(int openCashCode)
        {
            this.openCashCode = openCashCode;
            return this;
        }

        public Builder openWinDriverDrawMode(boolean val)
        {
            openWinDriverDrawMode = val;
            return this;
        }

        public Builder printCodeStatus(DriverConfigItemStatus val)
        {
            printCodeStatus = val;
            return this;
        }

        public Builder setSerialDeviceParams(SerialDeviceParams serialDeviceParams)
        {
            this.serialDeviceParams = serialDeviceParams;
            return this;
        }

        public Builder startPrintCodeFormat(String val)
        {
            startPrintCodeFormat = val;
            return this;
        }
    }
}
