/*
 * Binds the printing core to Android by keeping the application context, printer config, disk log
 * config, reporter channel and font factory in static fields and answering each factory hook of
 * Environment with an Android implementation. Every init overload ends in the five-argument form,
 * which only stores values and logs the config; onInit throws unless a context and a config have
 * already been stored, so init has to run first. Some hooks build a new object per call, while
 * others return a shared static instance. onDestroy clears the paint cache.
 */
package com.sankuai.erp.print.v2;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.NonNull;

import com.sankuai.erp.core.CashBox;
import com.sankuai.erp.core.DriverFactory;
import com.sankuai.erp.core.DriverManager;
import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.NsdManager;
import com.sankuai.erp.core.PrinterService;
import com.sankuai.erp.core.SearchCenter;
import com.sankuai.erp.core.bean.PrinterConfig;
import com.sankuai.erp.core.bean.ReceiptTransform;
import com.sankuai.erp.core.font.IFontFactory;
import com.sankuai.erp.core.net.ICMP;
import com.sankuai.erp.core.net.NetworkUtil;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.core.parser.calculate.MeasureToolFactory;
import com.sankuai.erp.core.parser.generator.BitmapDataConverter;
import com.sankuai.erp.core.utils.DBUtils;
import com.sankuai.erp.core.utils.ImageUtils;
import com.sankuai.erp.core.utils.PrinterInfoUtils;
import com.sankuai.erp.peripheral.monitor.ReporterChannel;
import com.sankuai.erp.print.image.AndroidBitmapDataConverter;
import com.sankuai.erp.print.image.AndroidBitmapFactory;
import com.sankuai.erp.print.image.AndroidPaintCache;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;
import com.sankuai.print.log.impl.DiskLogConfig;

public class AndroidEnvironment extends Environment {

    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidEnvironment.class.getSimpleName());

    // 注意，这里是一个 application context
    static Context CONTEXT;

    /**
     * May stay null: the shorter init overloads pass null, and setFontFactory can replace the
     * value at any time.
     */
    private static IFontFactory<Typeface> FONT_FACTORY;

    /**
     * Shared instance; because the constructor is protected, other instances can come only from
     * this package or from subclasses.
     */
    public static volatile AndroidEnvironment INSTANCE = new AndroidEnvironment();
    /**
     * Built with defaults when the class loads; each init call replaces it with whatever logConfig
     * is passed, including null.
     */
    private static DiskLogConfig LOG_CONFIG = new DiskLogConfig.Builder().build();

    // 提供默认的配置
    public void init(Context context) {
        // Uses a freshly built default PrinterConfig and DiskLogConfig and passes no reporter
        // channel or font factory.
        init(context, new PrinterConfig.Builder().build(), new DiskLogConfig.Builder().build(), null, null);
    }

    @Override
    protected void onInit() {
        if (CONTEXT == null) {
            throw new IllegalArgumentException("Context is null ! You must onInit a Context");
        }

        // CONFIG is inherited from Environment and is set here only through init.
        if (CONFIG == null) {
            throw new IllegalArgumentException("PrinterConfig is null ! You must onInit a PrinterConfig");
        }
    }

    public void init(@NonNull Context context, PrinterConfig config, DiskLogConfig logConfig) {
        init(context, config, logConfig, null, null);
    }

    public void init(@NonNull Context context, PrinterConfig config, DiskLogConfig logConfig,
                     ReporterChannel reporterChannel) {
        init(context, config, logConfig, reporterChannel, null);
    }

    public void init(@NonNull Context context, PrinterConfig config, DiskLogConfig logConfig,
                     ReporterChannel reporterChannel, IFontFactory<Typeface> fontFactory) {
        // Calling getApplicationContext on the argument means that when an Activity is passed, the
        // Activity itself is not what the static field keeps.
        CONTEXT = context.getApplicationContext();
        CONFIG = config;

        LOG_CONFIG = logConfig;
        // REPORTER_CHANNEL, SDK_VERSION and sPlatformName are base-class fields; each init call
        // overwrites all stored values, so the latest call wins.
        REPORTER_CHANNEL = reporterChannel;

        SDK_VERSION = "1.23.2-sg-038";
        sPlatformName = "android";
        FONT_FACTORY = fontFactory;

        // config must be non-null here because toString is called on it directly; a null config
        // throws at this line instead of reaching the check in onInit.
        LOGGER.info("init() -> PrinterConfig:{}", config.toString());
    }

    protected AndroidEnvironment() {
    }

    public static Context getContext() {
        return CONTEXT;
    }

    public static IFontFactory<Typeface> getFontFactory() {
        return FONT_FACTORY;
    }

    public static DiskLogConfig getLogConfig() {
        return LOG_CONFIG;
    }

    public static void setFontFactory(IFontFactory<Typeface> fontFactory) {
        FONT_FACTORY = fontFactory;
    }

    /**
     * Builds a new converter on each call, bound to the transform that is passed in.
     */
    @Override
    protected BitmapDataConverter getBitmapDataConverter(ReceiptTransform transform) {
        return new AndroidBitmapDataConverter(transform);
    }

    @Override
    protected BitmapFactory.IFactory getBitmapFactory() {
        return new AndroidBitmapFactory();
    }

    @Override
    protected CashBox.ICashBox getCashBox() {
        return AndroidCashBox.instance;
    }

    @Override
    protected DBUtils.DBTool getDBTool() {
        return AndroidDBTool.instance;
    }

    @Override
    protected DriverFactory.IDriverFactory getDriverFactory() {
        return AndroidDriverFactory.getInstance();
    }

    @Override
    protected DriverManager.IDriverManager getDriverManager() {
        return AndroidDriverManager.INSTANCE;
    }

    /**
     * A new AndroidICMP on each call; the class keeps no per-instance state.
     */
    @Override
    protected ICMP getICMP() {
        return new AndroidICMP();
    }

    @Override
    protected ImageUtils.ImageTool getImageTool() {
        return AndroidImageTool.defaultInstance;
    }

    @Override
    protected MeasureToolFactory.ITextMeasurerFactory getMeasureFactory() {
        return new AndroidMeasureFactory();
    }

    @Override
    protected NetworkUtil.NetworkTool getNetworkTool() {
        return AndroidNetworkTool.defaultInstance;
    }

    @Override
    protected NsdManager.INsdManager getNsdManager() {
        return AndroidNsdManager.getInstance();
    }

    @Override
    protected PrinterInfoUtils.PrinterInfoTool getPrinterInfoTool() {
        // Returns a tool whose getInfo answers null for every puid.
        return new PrinterInfoUtils.PrinterInfoTool() {
            @Override
            public PrinterInfoUtils.PrinterInfo getInfo(String puid) {
                return null;
            }
        };
    }

    @Override
    protected PrinterService.IPrinterService getPrinterService() {
        return AndroidPrinterService.instance;
    }

    @Override
    protected SearchCenter.ISearchCenter getSearchCenter() {
        return AndroidSearchCenter.instance;
    }

    @Override
    protected void onDestroy() {
        // Releases the paints held by AndroidPaintCache.
        AndroidPaintCache.clearCache();
    }
}
