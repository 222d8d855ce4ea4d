/*
 * Detects vendor system builds once per process and exposes the results in the public isEmui and
 * isFlyme flags. Callers reach them through a lazily created singleton.
 */
package com.dianping.richtext;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class RichTextHelper {
    public static RichTextHelper instance;
    public boolean isEmui = false;
    public boolean isFlyme = false;
    private static final String EMUI_VERSION_PROP = "ro.build.version.emui";

    private static final String DISPLAY_ID_PROP = "ro.build.display.id";
    private static final String FLYME_MARK = "Flyme";

    private RichTextHelper(){
        detectSystemVersion();
    }

    public static RichTextHelper getInstance(){
        if(instance == null){
            instance = new RichTextHelper();
        }
        return instance;
    }

    /**
     * Reads system properties through reflection on android.os.SystemProperties.get. The EMUI
     * value is split on '_', and isEmui is set when the first character of the second part is 4 or
     * more; for example, 'abc_4.1' gives 4. A display id containing Flyme sets isFlyme, and a
     * second space-separated token starting with 6 or more also sets isEmui, as in 'Flyme 6.1'.
     * Any exception, such as one from a non-digit character, is printed, and the flags keep
     * whatever was set before it.
     */
    private void detectSystemVersion() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", new Class<?>[]{String.class});
            String emuiVersion = (String) get.invoke(c, EMUI_VERSION_PROP);
            if (!TextUtils.isEmpty(emuiVersion) && !TextUtils.isEmpty(emuiVersion)) {
                String[] versions = emuiVersion.split("_");
                if (versions.length >= 2) {
                    if (Integer.parseInt(versions[1].substring(0, 1)) >= 4) {
                        isEmui = true;
                    }
                }
            }

            String name = (String) get.invoke(c, DISPLAY_ID_PROP);
            if (!TextUtils.isEmpty(name) && name.contains(FLYME_MARK)) {
                isFlyme = true;
                String[] arrays = name.split(" ");
                if (arrays.length >= 2) {
                    if (Integer.parseInt(arrays[1].substring(0, 1)) >= 6) {
                        isEmui = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
