package com.sankuai.xm.base.hornconfig;

/**
 * The SDK's online config: its two Horn files (the Android one before the shared one).
 */
public class HornSDK {
    private static final HornSDK INSTANCE = new HornSDK();

    private final HornFile androidConfig = new HornFile(HornConst.SDK_CONFIG_ANDROID);
    private final HornFile sharedConfig = new HornFile(HornConst.SDK_CONFIG_IOS_ANDROID);

    public static HornSDK getInstance() {
        return INSTANCE;
    }

    /** The online value of key (as last cached), "" when neither file holds it. */
    public String getConfig(String key) {
        androidConfig.load();
        sharedConfig.load();
        String value = androidConfig.getValue(key);
        return value.isEmpty() ? sharedConfig.getValue(key) : value;
    }
}
