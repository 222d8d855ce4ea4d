package com.sankuai.xm.imui.common.entity;

import java.util.List;

/**
 * One emotion package of the chat: its group id, its kind (1: small emotions written inline in a
 * text as their code, otherwise big emotions sent as emotion messages) and its emotions.
 */
public class Emotion {
    public int type;
    public String groupId;
    public List<EmotionItem> items;

    /**
     * One emotion: the code that stands for it in a text, the url that an emotion message names
     * and the local drawable that shows it.
     */
    public static class EmotionItem {
        public String name;
        public String url;
        public int resId;
    }
}
