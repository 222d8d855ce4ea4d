package com.sankuai.xm.imui.common.processors;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Turns a message text into what the chat shows: its web links tappable, and the emotions that
 * its emotion processor knows drawn inline.
 */
public class MarkupParser {
    private static final int DEFAULT_TEXT_SIZE = 48;

    private IEmotionProcessor processor;

    public MarkupParser setProcessor(IEmotionProcessor processor) {
        this.processor = processor;
        return this;
    }

    public CharSequence parse(CharSequence text) {
        if (text == null) {
            return "";
        }
        CharSequence processed = processor == null ? text : processor.process(text, DEFAULT_TEXT_SIZE);
        SpannableStringBuilder builder = new SpannableStringBuilder(processed);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            builder.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
