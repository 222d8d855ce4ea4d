package com.sankuai.xm.imui.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One emotion package of the chat: its group id, its kind (1: small emotions written inline in a
 * text as their code, otherwise big emotions sent as emotion messages) and its emotions.
 */
public class Emotion {
    public int type;
    public String groupId;
    public List<EmotionItem> items = new ArrayList<>();
    // As an emotion resource lists it: its panel icon, the icon's file suffix, its name and
    // whether the panel shows the name.
    public int iconResId;
    public String iconSuffix;
    public String name;
    public boolean showName;

    /**
     * One emotion: the code that stands for it in a text, the url that an emotion message names
     * and the local drawable that shows it.
     */
    public static class EmotionItem {
        public String name;
        public String url;
        public int resId;
        // As an emotion resource lists it: its icon and its text.
        public int iconResId;
        public String text;
    }
}
