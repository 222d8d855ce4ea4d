/*
 * Holds the audio log scene, three key strings and mutable static settings. When IGNORE_SAME_AUDIO
 * is set true, LimitedPriorityList.add rejects an element equal in both value and priority to one
 * already queued.
 */
package com.sankuai.saas.foundation.audio.util;

public final class Constants {

    public static final String LOG_SCENE = "audio";

    private Constants() {
        throw new IllegalStateException("shouldn't init instance");
    }

    public static class Key {
        public static final String KEY_SOUND = "Key_Sound";
        public static final String KEY_ACTION = "Key_Action";
        public static final String KEY_ABORT_ALL = "Key_AbortAll";
    }

    /**
     * 设置
     */
    public static boolean IGNORE_SAME_AUDIO = false;
    public static int MAX_QUEUE_DEPTH = 99;


    public static String HORN_CONFIG_NAME_SPACE = "empower_native_config";
}
