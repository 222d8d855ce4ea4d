package com.sankuai.xm.imui.common.processors;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.sankuai.xm.imui.common.entity.Emotion;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the chat's text processors: the markup parser of a message text and the emotion processor
 * that draws the emotions the chat knows. This build ships no emotion packages, so the default
 * processor knows none.
 */
public class ProcessorManager {
    private static final ProcessorManager INSTANCE = new ProcessorManager();

    public static ProcessorManager getInstance() {
        return INSTANCE;
    }

    public MarkupParser newMarkupParser() {
        return new MarkupParser();
    }

    /** The processor that draws the emotions of a text (say, a stored draft) for the context. */
    public IEmotionProcessor getProcessor(Context context) {
        return createEmotionProcessor(context);
    }

    public IEmotionProcessor createEmotionProcessor(Context context) {
        return new EmotionProcessor(context.getApplicationContext(), new ArrayList<>());
    }

    /**
     * Draws each code of its small emotions (type 1) in a text as the emotion's drawable.
     */
    static class EmotionProcessor implements IEmotionProcessor {
        private final Context context;
        private final List<Emotion> emotions;

        EmotionProcessor(Context context, List<Emotion> emotions) {
            this.context = context;
            this.emotions = emotions;
        }

        @Override
        public List<Emotion> getEmotions() {
            return emotions;
        }

        @Override
        public CharSequence process(CharSequence text, int textSize) {
            if (TextUtils.isEmpty(text)) {
                return text;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            String plain = text.toString();
            for (Emotion emotion : emotions) {
                if (emotion == null || emotion.type != 1 || emotion.items == null) {
                    continue;
                }
                for (Emotion.EmotionItem item : emotion.items) {
                    if (item == null || TextUtils.isEmpty(item.name)) {
                        continue;
                    }
                    for (int at = plain.indexOf(item.name); at >= 0; at = plain.indexOf(item.name, at + item.name.length())) {
                        Drawable drawable = context.getResources().getDrawable(item.resId, null);
                        drawable.setBounds(0, 0, textSize, textSize);
                        builder.setSpan(new ImageSpan(drawable), at, at + item.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return builder;
        }
    }
}
