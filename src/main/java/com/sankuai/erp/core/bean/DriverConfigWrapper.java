/*
 * Keeps one long-lived DriverConfig, together with a DPI value and a font-width parameter for a
 * driver. The config object is created once and never replaced: set copies another config's fields
 * into it and clear copies builder defaults into it. A reference obtained from get() therefore
 * keeps tracking later updates. DPI is held apart from the config, and clear returns it to the
 * constructor's default.
 */
package com.sankuai.erp.core.bean;

/**
 * @Description: Driver配置类，
 */

public class DriverConfigWrapper
{
    private final DriverConfig mDriverConfig = com.sankuai.erp.core.bean.DriverConfig.newBuilder().build();

    private final FontWidthParameter mFontWidthParameter;

    private DPI mDpi;

    private final DPI defaultDpi;

    /**
     * The given DPI is both the starting value and the value that clear restores.
     */
    public DriverConfigWrapper(FontWidthParameter fontWidthParameter, DPI defaultDpi)
    {
        mFontWidthParameter = fontWidthParameter;
        mDpi = defaultDpi;
        this.defaultDpi = defaultDpi;
    }

    /**
     * Resets through copy rather than by reassignment, because mDriverConfig is final.
     */
    public void clear()
    {
        mDriverConfig.copy(com.sankuai.erp.core.bean.DriverConfig.newBuilder().build());
        mDpi = defaultDpi;
    }

    public String getEndPrintCodeFormat()
    {
        if (mDriverConfig == null)
        {
            return null;
        }
        return mDriverConfig.getEndPrintCodeFormat();
    }

    public DriverConfigItemStatus getPrintCodeStatus()
    {
        if (mDriverConfig == null)
        {
            return DriverConfigItemStatus.UN_KNOW;
        }
        return mDriverConfig.getPrintCodeStatus();
    }

    public String getStartPrintCodeFormat()
    {
        if (mDriverConfig == null)
        {
            return null;
        }
        return mDriverConfig.getStartPrintCodeFormat();
    }

    public boolean isEnablePreventThrow()
    {
        if (mDriverConfig == null)
        {
            return true;
        }
        return mDriverConfig.isEnablePreventThrow();
    }

    /**
     * A null argument behaves like clear. A positive dpi is turned into a DPI through DPI.fromDpi.
     * A zero or negative dpi keeps the current mDpi, which may be a value set earlier rather than
     * the default; for example, calling set with dpi 0 after setDpi(x) leaves x.
     */
    public void set(DriverConfig driverCfg)
    {
        if (driverCfg == null)
        {
            clear();
            return;
        }
        mDriverConfig.copy(driverCfg);
        mDpi = driverCfg.getDpi() > 0 ? DPI.fromDpi(driverCfg.getDpi()) : mDpi;
    }

    public DriverConfig get()
    {
        return mDriverConfig;
    }

    public DPI getDpi()
    {
        return mDpi;
    }

    public FontWidthParameter getFontWidthParameter()
    {
        return mFontWidthParameter;
    }

    public boolean isEnableScreenPlugin()
    {
        return mDriverConfig != null && mDriverConfig.isEnableScreenPlugin();
    }

    public boolean isOpenWinDriverDrawMode()
    {
        return mDriverConfig != null && mDriverConfig.isOpenWinDriverDrawMode();
    }

    /**
     * Changes only the wrapper's DPI; the dpi inside the held config stays as it was.
     */
    public void setDpi(DPI dpi)
    {
        mDpi = dpi;
    }

    @Override
    public String toString()
    {
        return "DriverConfigWrapper{" +
                "mDriverConfig=" + mDriverConfig +
                '}';
    }
}
