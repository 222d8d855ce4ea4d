/*
 * Builds the chat's display text in one pass of parse. The emotion processor, if set, draws
 * emotions first. Web links and links of the extra schemas then get link spans. Each added cancel
 * processor marks its label last, in the order added. Setters return the parser for chaining and
 * hold until the next parse.
 */
package com.sankuai.xm.imui.common.processors;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a message text into what the chat shows: its web links tappable, and the emotions that
 * its emotion processor knows drawn inline.
 */
public class MarkupParser {
    private static final int DEFAULT_TEXT_SIZE = 48;

    private IEmotionProcessor processor;
    private int textSize = DEFAULT_TEXT_SIZE;
    // The links' own colour and underline unless a caller sets them.
    private Integer linkColor;
    private boolean linkUnderline = true;
    private Set<String> linkSchemas = Collections.emptySet();
    private final List<CancelProcessor> processors = new ArrayList<>();

    public MarkupParser setProcessor(IEmotionProcessor processor) {
        this.processor = processor;
        return this;
    }

    public MarkupParser setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public MarkupParser setLinkColor(int linkColor) {
        this.linkColor = linkColor;
        return this;
    }

    public MarkupParser setLinkUnderline(boolean linkUnderline) {
        this.linkUnderline = linkUnderline;
        return this;
    }

    /** Link schemas (say {@code "tel"}) whose links are tappable besides web links. */
    public MarkupParser setLinkSchemas(Set<String> linkSchemas) {
        this.linkSchemas = linkSchemas == null ? Collections.<String>emptySet() : linkSchemas;
        return this;
    }

    public MarkupParser addProcessor(CancelProcessor processor) {
        processors.add(processor);
        return this;
    }

    public CharSequence parse(CharSequence text) {
        if (text == null) {
            return "";
        }
        // Links are searched in the given text but spanned on this copy, so their offsets hold
        // only while the emotion processor keeps the characters as they are, as ProcessorManager's
        // processor does by adding spans alone.
        CharSequence processed = processor == null ? text : processor.process(text, textSize);
        SpannableStringBuilder builder = new SpannableStringBuilder(processed);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            builder.setSpan(new LinkSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (String schema : linkSchemas) {
            // Each schema is matched literally, then a colon and everything up to the next
            // whitespace; with schema tel, tel:123 becomes a link to tel:123.
            Matcher schemaMatcher = Pattern.compile(Pattern.quote(schema) + ":[^\\s]+").matcher(text);
            while (schemaMatcher.find()) {
                builder.setSpan(new LinkSpan(schemaMatcher.group()), schemaMatcher.start(), schemaMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        for (CancelProcessor cancelProcessor : processors) {
            cancelProcessor.process(builder);
        }
        return builder;
    }

    /** A link drawn in the parser's link colour and underline. */
    private class LinkSpan extends URLSpan {
        LinkSpan(String url) {
            super(url);
        }

        /**
         * As an inner class the span reads the parser's fields at each draw, so later setter calls
         * change links already parsed; a null colour keeps URLSpan's own link colour.
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            if (linkColor != null) {
                paint.setColor(linkColor);
            }
            paint.setUnderlineText(linkUnderline);
        }
    }
}
