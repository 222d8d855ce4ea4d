/*
 * Holds the process-wide monitor settings parsed from the JSON string property "shielder_config".
 * The singleton loads once when it is built. loadConfig may be called again and reparses only when
 * the string has changed. Each bundle's sample type is drawn through SampleConfig, and the jank
 * and text-ellipsize features each roll their own sampling and keep a bundle allow-list.
 * getSampleType, isJankBundle and isTextEllipsizeBundle map a page key to a bundle name through
 * BundleUtils before the lookup.
 */
package com.dianping.shield.component.shielder.base;

import android.text.TextUtils;

import com.dianping.shield.component.shielder.utils.BundleUtils;
import com.dianping.shield.config.DefaultConfigPropertyProviderSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportConfig {
    private static final int DEFAULT_MIN_CNR_COUNT_REPORT = 3;
    private static final long DEFAULT_FALSE_TOUCH_CHECK_THRESHOLD = 300;
    private static final int DEFAULT_JANK_MIN_COUNT_PER_FRAME = 50;
    private static final int DEFAULT_JANK_UI_MIN_COUNT_PER_FRAME = 50;
    private static final long DEFAULT_JANK_TIME_PAGE = 5000;
    private static final long DEFAULT_JANK_TIME_INTERACTION = 5000;
    private static final long DEFAULT_JANK_START_MONITOR_DELAY_PAGE = 1000;
    private static final long DEFAULT_JANK_START_MONITOR_DELAY_INTERACTION = 0;

    private static final long DEFAULT_TEXT_ELLIPSIZE_TIME = 5000;
    private static final int DEFAULT_TEXT_ELLIPSIZE_SHOW_PERCENT = 100;
    public static final int DEFAULT_MODULE_KEY_MAX_LENGTH = -1;

    /**
     * Codes returned by getSampleType and SampleConfig.selectSampleType; a bundle with no entry
     * gets SAMPLE_DISABLED.
     */
    public static final int SAMPLE_DISABLED = 1; // 功能关闭
    public static final int SAMPLE_BASE_INFO = 2; // 基础信息
    public static final int SAMPLE_CELL_INFO = 3; // 包含 Cell 信息
    public static final int SAMPLE_NONE = 4; // 不采样

    /**
     * volatile lets double-checked locking in getInstance hand out only a fully built object to
     * other threads.
     */
    private static volatile ReportConfig instance;

    private static final int DEFAULT_MAX_DUMPS_PER_PAGE = 10;
    private static final long DEFAULT_DUMPS_INTERVAL = 1000;

    /**
     * The raw string from the last parse, compared in loadConfig to skip reparsing. It is set
     * before parsing, so a string that fails to parse is not tried again until it changes.
     */
    private String lastConfig;

    private boolean enabled = false;
    private int maxDumpsPerPage = DEFAULT_MAX_DUMPS_PER_PAGE;
    private long dumpsInterval = DEFAULT_DUMPS_INTERVAL;
    private int minCnrCountReport = DEFAULT_MIN_CNR_COUNT_REPORT;
    private long falseTouchCheckThreshold = DEFAULT_FALSE_TOUCH_CHECK_THRESHOLD;
    /**
     * Shared by the jank and text-ellipsize rolls; each reparse rolls again, so whether a feature
     * is on can change between loads.
     */
    private final Random random = new Random();
    private int jankMinCountPerFrame = DEFAULT_JANK_MIN_COUNT_PER_FRAME;
    private int jankUiMinCountPerFrame = DEFAULT_JANK_UI_MIN_COUNT_PER_FRAME;
    private long jankTimePage = DEFAULT_JANK_TIME_PAGE;
    private long jankTimeInteraction = DEFAULT_JANK_TIME_INTERACTION;
    private long jankStartMonitorDelayPage = DEFAULT_JANK_START_MONITOR_DELAY_PAGE;
    private long jankStartMonitorDelayInteraction = DEFAULT_JANK_START_MONITOR_DELAY_INTERACTION;
    private List<String> jankBundleList = null;
    private List<String> textEllipsizeBundleList = null;
    private long textEllipsizeTime = DEFAULT_TEXT_ELLIPSIZE_TIME;
    private int textEllipsizeShowPercent = DEFAULT_TEXT_ELLIPSIZE_SHOW_PERCENT;
    private int moduleKeyMaxLength = DEFAULT_MODULE_KEY_MAX_LENGTH;

    /**
     * Never cleared, so a bundle left out of a later sample_config keeps the type from the earlier
     * parse.
     */
    private Map<String, Integer> sampleTypes = new HashMap<>();

    private ReportConfig() {
        loadConfig();
    }

    public static ReportConfig getInstance() {
        if (instance == null) {
            synchronized (ReportConfig.class) {
                if (instance == null) {
                    instance = new ReportConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for a null or empty list, an empty page key or an empty bundle name; otherwise
     * it checks exact membership of the bundle name.
     */
    private boolean isBundleInList(String pageKey, List<String> jankBundleList) {
        if (jankBundleList == null || jankBundleList.isEmpty()) {
            return false;
        }
        if (TextUtils.isEmpty(pageKey)) {
            return false;
        }
        String bundleName = BundleUtils.getBundleName(pageKey);
        if (TextUtils.isEmpty(bundleName)) {
            return false;
        }
        return jankBundleList.contains(bundleName);
    }

    /**
     * When enable is true and bundle_list has items, non-empty strings are appended to the
     * existing list, which is created if null, so a reparse adds to the earlier entries. Otherwise
     * the list is cleared and null is returned, and the feature then matches no page. A null
     * config returns the list unchanged, and an exception part-way keeps whatever was already
     * added.
     */
    private List<String> parseBundleList(boolean enable, JSONObject config, List<String> bundleList) {
        if (config == null) {
            return bundleList;
        }
        try {
            JSONArray jsonArray = config.optJSONArray("bundle_list");
            if (enable && jsonArray != null && jsonArray.length() > 0) {
                if (bundleList == null) {
                    bundleList = new ArrayList<>();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    String item = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(item)) {
                        bundleList.add(item);
                    }
                }
            } else if (bundleList != null) {
                bundleList.clear();
                bundleList = null;
            }
        } catch (Throwable e) {
            // ignore
        }
        return bundleList;
    }

    /**
     * Looks up the bundle derived from the page key; a bundle that is not in sampleTypes gets
     * SAMPLE_DISABLED.
     */
    public int getSampleType(String pageKey) {
        String bundleName = BundleUtils.getBundleName(pageKey);
        if (sampleTypes.containsKey(bundleName)) {
            return sampleTypes.get(bundleName);
        }
        return SAMPLE_DISABLED;
    }

    public void loadConfig() {
        String config = DefaultConfigPropertyProviderSingleton.instance.getStringProperty("shielder_config");
        // An empty string or the same string as last time leaves every current value unchanged.
        if (!TextUtils.isEmpty(config) && !TextUtils.equals(config, lastConfig)) {
            try {
                lastConfig = config;
                // If the string is not valid JSON, this throws before any field changes, and all
                // earlier values remain.
                JSONObject root = new JSONObject(config);
                // Each optX call falls back to its default, so a key removed in a new config
                // resets that field instead of keeping the old value.
                enabled = root.optBoolean("enabled", false);
                maxDumpsPerPage = root.optInt("max_dumps_per_page", DEFAULT_MAX_DUMPS_PER_PAGE);
                dumpsInterval = root.optLong("dumps_interval", DEFAULT_DUMPS_INTERVAL);
                minCnrCountReport = root.optInt("min_cnr_count_report", DEFAULT_MIN_CNR_COUNT_REPORT);
                falseTouchCheckThreshold = root.optLong("false_touch_check_threshold", DEFAULT_FALSE_TOUCH_CHECK_THRESHOLD);

                JSONObject sampleConfigJson = root.optJSONObject("sample_config");
                if (sampleConfigJson != null) {
                    Iterator<String> keys = sampleConfigJson.keys();
                    while (keys.hasNext()) {
                        String bundle = keys.next();
                        JSONObject configJson = sampleConfigJson.optJSONObject(bundle);
                        if (configJson != null) {
                            // The type is drawn once here and stays fixed for that bundle until
                            // the next reparse; an entry that is not an object is stored as
                            // SAMPLE_DISABLED.
                            SampleConfig sampleConfig = new SampleConfig(configJson);
                            sampleTypes.put(bundle, sampleConfig.selectSampleType());
                        } else {
                            sampleTypes.put(bundle, SAMPLE_DISABLED);
                        }
                    }
                }

                moduleKeyMaxLength = root.optInt("module_key_max_length", DEFAULT_MODULE_KEY_MAX_LENGTH);

                JSONObject jankConfig = root.optJSONObject("jank_config");
                // When jank_config is absent, every jank field and the jank list keep their
                // previous values.
                if (jankConfig != null) {
                    boolean enable = jankConfig.optBoolean("jank_enable", true);
                    int scale = jankConfig.optInt("jank_sample_percent", 1000);
                    // The percent is out of 1000. nextInt(1000) gives 0..999 and passes when it is
                    // < scale. The default of 1000 always passes, 100 passes 100 times in 1000, and
                    // 0 or a negative value never passes.
                    enable = random.nextInt(1000) < scale && enable;
                    jankMinCountPerFrame = jankConfig.optInt("jank_min_count_per_frame", DEFAULT_JANK_MIN_COUNT_PER_FRAME);
                    jankUiMinCountPerFrame = jankConfig.optInt("jank_ui_min_count_per_frame", DEFAULT_JANK_UI_MIN_COUNT_PER_FRAME);
                    jankTimePage = jankConfig.optLong("jank_time_page", DEFAULT_JANK_TIME_PAGE);
                    jankTimeInteraction = jankConfig.optLong("jank_time_interaction", DEFAULT_JANK_TIME_INTERACTION);
                    jankStartMonitorDelayPage = jankConfig.optLong("jank_start_monitor_delay_page", DEFAULT_JANK_START_MONITOR_DELAY_PAGE);
                    jankStartMonitorDelayInteraction = jankConfig.optLong("jank_start_monitor_delay_interaction", DEFAULT_JANK_START_MONITOR_DELAY_INTERACTION);
                    // A failed roll or jank_enable false passes enable false, which nulls the
                    // list, so isJankBundle returns false for every page.
                    jankBundleList = parseBundleList(enable, jankConfig, jankBundleList);
                }

                JSONObject textEllipsizeConfig = root.optJSONObject("text_ellipsize_config");
                if (textEllipsizeConfig != null) {
                    boolean enable = textEllipsizeConfig.optBoolean("text_ellipsize_enable", true);
                    int scale = textEllipsizeConfig.optInt("text_ellipsize_sample_percent", 1000);
                    // Uses the same out-of-1000 rule as the jank roll; for example, 250 passes 250
                    // times in 1000.
                    enable = random.nextInt(1000) < scale && enable;
                    textEllipsizeTime = textEllipsizeConfig.optLong("text_ellipsize_time", DEFAULT_TEXT_ELLIPSIZE_TIME);
                    textEllipsizeShowPercent = textEllipsizeConfig.optInt("text_ellipsize_show_percent", DEFAULT_TEXT_ELLIPSIZE_SHOW_PERCENT);
                    textEllipsizeBundleList = parseBundleList(enable, textEllipsizeConfig, textEllipsizeBundleList);
                }
            } catch (JSONException e) {
                // 配置格式错误，忽略
            }
        }
    }

    public long getDumpsInterval() {
        return dumpsInterval;
    }

    public long getFalseTouchCheckThreshold() {
        return falseTouchCheckThreshold;
    }

    public int getJankMinCountPerFrame() {
        return jankMinCountPerFrame;
    }

    public long getJankStartMonitorDelayInteraction() {
        return jankStartMonitorDelayInteraction;
    }

    public long getJankStartMonitorDelayPage() {
        return jankStartMonitorDelayPage;
    }

    public long getJankTimeInteraction() {
        return jankTimeInteraction;
    }

    public long getJankTimePage() {
        return jankTimePage;
    }

    public int getJankUiMinCountPerFrame() {
        return jankUiMinCountPerFrame;
    }

    public int getMaxDumpsPerPage() {
        return maxDumpsPerPage;
    }

    public int getMinCnrCountReport() {
        return minCnrCountReport;
    }

    public int getModuleKeyMaxLength() {
        return moduleKeyMaxLength;
    }

    /**
     * Returns the int field widened to long.
     */
    public long getTextEllipsizeShowPercent() {
        return textEllipsizeShowPercent;
    }

    public long getTextEllipsizeTime() {
        return textEllipsizeTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isJankBundle(String pageKey) {
        return isBundleInList(pageKey, jankBundleList);
    }

    public boolean isTextEllipsizeBundle(String pageKey) {
        return isBundleInList(pageKey, textEllipsizeBundleList);
    }
}
