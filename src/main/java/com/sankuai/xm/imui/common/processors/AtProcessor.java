package com.sankuai.xm.imui.common.processors;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.sankuai.xm.imui.common.entity.AtInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the @-mentions of an input text (spans holding whom they name) into a storable text and
 * back: each mention is kept as {@code [@nickname|uid]}; the rest of the text stays as it is.
 */
public class AtProcessor {
    private static final Pattern AT_MARKUP = Pattern.compile("\\[@([^|\\]]*)\\|(\\d+)]");

    /** A mention in an input text: "@nickname" over the span, naming its user. */
    public static class AtSpan extends ForegroundColorSpan {
        public final AtInfo atInfo;

        public AtSpan(AtInfo atInfo) {
            super(Color.BLUE);
            this.atInfo = atInfo;
        }
    }

    public CharSequence serialize(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        AtSpan[] spans = builder.getSpans(0, builder.length(), AtSpan.class);
        for (AtSpan span : spans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            builder.replace(start, end, "[@" + span.atInfo.getNickname() + "|" + span.atInfo.getUid() + "]");
        }
        return builder.toString();
    }

    public CharSequence deserialize(CharSequence text) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = AT_MARKUP.matcher(text);
        int last = 0;
        while (matcher.find()) {
            builder.append(text.subSequence(last, matcher.start()));
            int start = builder.length();
            builder.append("@").append(matcher.group(1));
            builder.setSpan(new AtSpan(new AtInfo(Long.parseLong(matcher.group(2)), matcher.group(1))),
                    start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        builder.append(text.subSequence(last, text.length()));
        return builder;
    }
}
