package com.sankuai.xm.imui.common.processors;

import com.sankuai.xm.imui.common.entity.Emotion;

import java.util.List;

/**
 * The chat's emotions: the packages it knows, and the drawing of the small ones inline in a text.
 */
public interface IEmotionProcessor {
    List<Emotion> getEmotions();

    /**
     * The text with each code of a known small emotion drawn as its image, textSize pixels high.
     */
    CharSequence process(CharSequence text, int textSize);

    /** The text with its known small emotions drawn at the chat's default size. */
    default CharSequence process(CharSequence text) {
        return process(text, 48);
    }
}
