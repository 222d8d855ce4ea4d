/*
 * Builds styled, ellipsized rich text for a custom text view from a text description (plain
 * string, JSON object or JSON array). parseRichText drives the flow: it parses the text and
 * container-level JSON settings into a RichTextModel, turns the content into spans, and applies
 * line spacing, typeface and any converter. It then hands off to buildRichText, which adds side
 * images and trailing room before calling ellipsizeText and ellipsizeToLines to cut the text at
 * the last allowed line. All measuring goes through one lazily created shared text view whose
 * paint is reconfigured on every getTextPaint call, and pre-M layouts reuse a reflectively found
 * StaticLayout constructor kept in static fields.
 */
package com.dianping.richtext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.dianping.richtext.model.ImageModel;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 富文本组件工具类
 */
public class RichTextPicassoUtils {

    /**
     * Shared one-character ellipsis, used as the whole tail when nothing else fits and as the
     * suffix to strip when no ellipsize mode was asked for.
     */
    private static final SpannableStringBuilder ELLIPSIS = new SpannableStringBuilder("…");
    private static final String SPACE_PADDING = "          ";
    /**
     * Built once in the static block from twenty copies of SPACE_PADDING; appended where a last
     * visible line ended in a newline so that line becomes too wide and gets truncated.
     */
    private static String paddingSpaces;
    /**
     * Cached reflectively for pre-M devices together with textDirection; both are filled on first
     * use and reused by every later call.
     */
    private static Constructor staticLayoutConstructor;
    private static Object textDirection;

    static {
        // Repeat SPACE_PADDING so the padding is far wider than any realistic line width.
        StringBuilder padding = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            padding.append(SPACE_PADDING);
        }
        paddingSpaces = padding.toString();
    }

    // 共用TextView;
    private static BaseRichTextView sharedTextView;

    /**
     * 对文字进行ellsize处理
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static SpannableStringBuilder ellipsizeText(Context mContext, SpannableStringBuilder text, float size, Typeface typeface, float width, float trailingWidth, int maxLines, float lineSpacing, TextUtils.TruncateAt ellipsize) {
        // The paint comes from the shared view, so its size and typeface hold only until the next
        // getTextPaint call.
        TextPaint textPaint = getTextPaint(mContext, size, typeface);
        return ellipsizeToLines(textPaint, text, width, trailingWidth, maxLines, lineSpacing, ellipsize);
    }

    /**
     * 对文字进行EllipSize处理
     *
     * @param ptTextWidth     文字宽度
     * @param ptTrailingWidth 尾部预留宽度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static SpannableStringBuilder ellipsizeToLines(TextPaint textPaint, SpannableStringBuilder aText, float ptTextWidth, float ptTrailingWidth, int maxLines, float lineSpacing, TextUtils.TruncateAt ellipsize) {
        //textWidth不做限定的情况下
        float textWidth = ptTextWidth > 0 ? ptTextWidth : Integer.MAX_VALUE;
        // A maxLines of zero or less means no line limit; a width of zero or less is likewise
        // treated as unbounded just above.
        int mal = maxLines <= 0 ? Integer.MAX_VALUE : maxLines;
        try {
            StaticLayout layout = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the public builder takes the line spacing, max lines and ellipsize
                // mode directly.
                layout = StaticLayout.Builder.obtain(aText, 0, aText.length(), textPaint, (int) Math.ceil(textWidth))
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .setLineSpacing(lineSpacing, 1.0f)
                        .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                        .setIncludePad(false)
                        .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                        .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
                        .setMaxLines(mal)
                        .setEllipsize(ellipsize)
                        .setEllipsizedWidth((int) Math.ceil(textWidth))
                        .build();
            } else {
                // Below API 23 the hidden constructor that accepts a text direction and max lines
                // is looked up once and cached; a lookup failure throws into the catch below,
                // which returns the input text unchanged.
                if (staticLayoutConstructor == null || textDirection == null) {
                    textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR;

                    staticLayoutConstructor = StaticLayout.class.getConstructor(CharSequence.class, int.class, int.class, TextPaint.class, int.class, Layout.Alignment.class, TextDirectionHeuristic.class, float.class, float.class, boolean.class, TextUtils.TruncateAt.class, int.class, int.class);
                    staticLayoutConstructor.setAccessible(true);
                }
                // Spacing multiplier 1 and extra spacing 0 are passed here, so lineSpacing has no
                // effect on this path; parseRichText adds spacing as a span on these versions
                // instead.
                layout = (StaticLayout) staticLayoutConstructor.newInstance(aText, 0, aText.length(), textPaint, (int) Math.ceil(textWidth), Layout.Alignment.ALIGN_NORMAL, textDirection, 1.0f, 0, false, ellipsize,
                        (int) Math.ceil(textWidth), mal);
            }

            // Index of the last line that will be shown; for example, a 5-line layout with
            // maxLines 3 gives index 2.
            int prevLine = Math.min(layout.getLineCount(), mal) - 1;
            SpannableStringBuilder newString = new SpannableStringBuilder();

            // Character range of that last visible line; everything before it is kept as is and
            // only this line is re-ellipsized.
            int lineStart = layout.getLineStart(prevLine);
            int lineEnd = layout.getLineEnd(prevLine);


            // subSequence of a SpannableStringBuilder keeps the span objects, which copySpans
            // relies on to rejoin spans that cross lineStart.
            CharSequence prev = aText.subSequence(0, lineStart);
            newString.append(prev);


            CharSequence next = aText.subSequence(lineStart, lineEnd);

            //对于/n的补齐，会导致使用layout.getLineEnd(prevLine)获取的内容不准确。此处进行替换
            //特将\n替换为200个空格
            if (next.toString().endsWith("\n")) {
                // The newline is dropped before measuring; the padding then forces the line past
                // the width limit so an ellipsis is placed even though the line itself would have
                // fit.
                next = next.subSequence(0, next.length() - 1);
                //当尾字为\n的时候也要进行将省略号挤出局
                if (next instanceof SpannableStringBuilder)
                    ((SpannableStringBuilder) next).append(paddingSpaces);
            }

            CharSequence nextString;
            // When no ellipsize mode is given but trailing room is needed, END mode is used to
            // find the cut point, and the added ellipsis is removed further down. In both branches
            // the available width is the full width minus the paragraph's left offset and the
            // trailing width.
            if (ellipsize == null && ptTrailingWidth > 0) {
                nextString = TextUtils.ellipsize(next, textPaint, textWidth - layout.getParagraphLeft(prevLine) - ptTrailingWidth, TextUtils.TruncateAt.END, false, null);
            } else {
                //处理多余尾宽
                float textWidthLimit = textWidth - layout.getParagraphLeft(prevLine) - ptTrailingWidth;
                nextString = TextUtils.ellipsize(next, textPaint, textWidthLimit, ellipsize, false, null);
            }
            // An empty String result means not even one character fit; with an ellipsize mode the
            // tail becomes a lone ellipsis, otherwise the empty tail is kept.
            if (nextString.length() == 0 && nextString instanceof String) {
                if (ellipsize != null) {
                    nextString = ELLIPSIS;
                }
            }


            //处理多余的省略号
            if (ellipsize == null) {
                // Only when the caller asked for no ellipsis: drop the ellipsis that END mode
                // appended, e.g. "abc…" becomes "abc".
                String ellipsisString = ELLIPSIS.toString();
                if (nextString.length() > ellipsisString.length()) {
                    CharSequence endSequence = nextString.subSequence(nextString.length() - ellipsisString.length(), nextString.length());
                    if (ellipsisString.equals(endSequence.toString())) {
                        nextString = nextString.subSequence(0, nextString.length() - ellipsisString.length());
                    }
                }
                //延长多折的尾字排版
                if (ptTrailingWidth > 0 && nextString.length() < next.length()) {
                    float textWidthLimit = textWidth - layout.getParagraphLeft(prevLine) - ptTrailingWidth;
                    if (textPaint.measureText(next.subSequence(0, nextString.length() + 1).toString()) < textWidthLimit) {
                        nextString = next.subSequence(0, nextString.length() + 1);

                    }
                }
            }

            // The visible text is the untouched lines before the last one followed by the rebuilt
            // last line.
            newString.append(nextString);


            //将prev与next组合在一起返回
            if (prev instanceof SpannableStringBuilder && nextString instanceof SpannableStringBuilder) {
                // Spans are rejoined only when both halves are span builders; a plain String tail,
                // such as an empty ellipsize result, skips this step.
                copySpans(newString, (SpannableStringBuilder) prev, (SpannableStringBuilder) nextString);
            }
            return newString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure in layout or reflection falls back to the original, unellipsized text.
        return aText;
    }

    /**
     * @param leftKerning         第一行缩进
     * @param ellipsizeToFit      是否按区域计算
     */
    public static SpannableStringBuilder buildRichText(Context context, SpannableStringBuilder text, Double leftKerning, boolean ellipsizeToFit, ImageModel leftImageModel, ImageModel rightImageModel, float textSize, Typeface typeface, float width, int maxLines, float lineSpacing, TextUtils.TruncateAt truncateAt, int advancedEllipsizeWidth, int advancedEllipsizeHeight, float trailingWidth, TextUpdateListener textUpdateListener) {
        // Image models of type 2 are neither measured nor inserted; other types reserve their
        // width converted from dip to px.
        SpannableStringBuilder result = text;
        float leftImageWidth = leftImageModel != null && leftImageModel.type != 2 ? RichTextUtils.dip2px(context, leftImageModel.width) : 0;
        float rightImageWidth = rightImageModel != null && rightImageModel.type != 2 ? RichTextUtils.dip2px(context, rightImageModel.width) : 0;

        //尾字宽
        float itrailingWidth = trailingWidth + rightImageWidth;

        if (leftImageWidth != 0 || itrailingWidth != 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            if (leftImageModel != null && leftImageModel.type != 2) {
                // The left image is placed before the text so it takes part in the kerning and the
                // line measuring like a leading character.
                SpannableStringBuilder imageBuilder = new SpannableStringBuilder();
                imageBuilder.append(RichTextUtils.buildImageSpan(context, leftImageModel, advancedEllipsizeWidth, advancedEllipsizeHeight, textUpdateListener));
                imageBuilder.append(text);
                result = imageBuilder;
            }

            if (result != null && leftKerning != null) {
                RichTextUtils.applyKerning(result, leftKerning);
            }
            //有图片或尾宽时总是按区域截断
            result = ellipsizeText(context, result, textSize, typeface, width, itrailingWidth, maxLines, lineSpacing, truncateAt);

            builder.append(result);

            if (rightImageModel != null && rightImageModel.type != 2) {
                // Added after ellipsizing so the right image always survives truncation.
                builder.append(RichTextUtils.buildImageSpan(context, rightImageModel, advancedEllipsizeWidth, advancedEllipsizeHeight, textUpdateListener));
            }
            result = builder;
        } else {
            if (result != null && leftKerning != null) {
                RichTextUtils.applyKerning(result, leftKerning);
            }
            // With no images and no trailing width, truncation runs only when ellipsizeToFit is
            // set, and with zero trailing room.
            if (ellipsizeToFit) {
                result = ellipsizeText(context, result, textSize, typeface, width, itrailingWidth, maxLines, lineSpacing, truncateAt);
            }
        }
        return result;
    }

    /**
     * For each span object present in both fromSsb and toAll, re-sets it on toSsb from its start
     * in fromSsb to its end in toAll shifted by fromSsb's length, so a span split at the line
     * boundary covers the joined text as one range. Matching is by object identity.
     */
    public static void copySpans(SpannableStringBuilder toSsb, SpannableStringBuilder fromSsb, SpannableStringBuilder toAll) {
        // copy the spans from the original text into the new text
        Object[] objects = fromSsb.getSpans(0, fromSsb.length(), Object.class);
        Object[] toObjects = toAll.getSpans(0, toAll.length(), Object.class);
        for (Object toObj : toObjects) {
            for (Object obj : objects) {
                if (toObj == obj) {
                    toSsb.setSpan(obj,
                            fromSsb.getSpanStart(obj),
                            toAll.getSpanEnd(toObj) + fromSsb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }


    public static TextPaint getTextPaint(Context mContext, float textSize, Typeface typeface) {
        // Created from the application context on first use, so the shared view does not hold on
        // to the caller's context.
        if (sharedTextView == null) {
            sharedTextView = new BaseRichTextView(mContext.getApplicationContext());
        }
        sharedTextView.setTypeface(typeface);
        // Size is given in dip, and the same dip value is passed to every caller of this method.
        sharedTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // Strike-through and underline flags are reset so the state of a previous use does not
        // carry into the returned paint.
        sharedTextView.getPaint().setStrikeThruText(false);
        sharedTextView.getPaint().setUnderlineText(false);
        return sharedTextView.getPaint();
    }


    /**
     * Reuses the given drawable when present so earlier settings are kept unless the JSON
     * overrides them; a null JSON returns it as it was.
     */
    public static GradientDrawable buildBackgroundDrawable(Context context, JSONObject json, GradientDrawable gradientDrawable) {
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
        }
        if (json == null) {
            return gradientDrawable;
        }

        //设置背景色
        String backgroundColorString = RichTextUtils.getString(json, RichTextKey.KEY_LABEL_COLOR);
        if (!TextUtils.isEmpty(backgroundColorString)) {
            try {
                // An unparseable color makes the background transparent rather than failing.
                gradientDrawable.setColor(Color.parseColor(backgroundColorString));
            } catch (Exception e) {
                gradientDrawable.setColor(Color.TRANSPARENT);
            }
        }

        //设置圆角
        if (RichTextUtils.has(json, RichTextKey.KEY_CORNER_RADIUS)) {
            float radius = (float) RichTextUtils.getDouble(json, RichTextKey.KEY_CORNER_RADIUS);
            // Only a positive radius is applied, converted from dip to px.
            if (radius > 0) {
                gradientDrawable.setCornerRadius(RichTextUtils.dip2px(context, radius));
            }
        }

        //设置外框
        if (RichTextUtils.has(json, RichTextKey.KEY_BORDER_WIDTH)) {
            String bordColorString = RichTextUtils.getString(json, RichTextKey.KEY_BORDER_COLOR);
            float borderWidth = (float) RichTextUtils.getDouble(json, RichTextKey.KEY_BORDER_WIDTH);
            // A stroke is set only for a positive width; a missing color defaults to black, and an
            // unparseable color throws into the catch, leaving no stroke.
            if (borderWidth > 0) {
                try {
                    gradientDrawable.setStroke(RichTextUtils.dip2px(context, borderWidth), TextUtils.isEmpty(bordColorString) ? Color.BLACK : Color.parseColor(bordColorString));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return gradientDrawable;
    }


    public static RichTextModel parseRichText(Context context, TextViewInfo richTextOriginModel) {
        // Null input or empty text yields a model holding an empty builder with all other fields
        // at their defaults.
        RichTextModel richTextModel = new RichTextModel();

        //文本为空，直接返回
        if (richTextOriginModel == null || RichTextUtils.isEmpty(richTextOriginModel.text)) {
            richTextModel.text = new SpannableStringBuilder();
            return richTextModel;
        }


        richTextModel.lineSpacing = richTextOriginModel.lineSpacing;
        Object parseResult;
        boolean singleStyle = true;
        int verticalAlignment = 0; //文字居中、居上、居下
        // Text wrapped in braces is tried as a JSON object and text wrapped in brackets as a JSON
        // array; a parse failure falls back to the raw string, and isJson is set only when parsing
        // succeeds.
        if (richTextOriginModel.text.startsWith("{") && richTextOriginModel.text.endsWith("}")) {
            //符合json结构
            try {
                JSONObject json = new JSONObject(richTextOriginModel.text);
                parseResult = json;

                //richlist来生成
                if (RichTextUtils.has(json, RichTextKey.KEY_RICH_TEXT_LIST)) {
                    // Only an object holding the rich text list carries container settings; an
                    // object without that list is passed on whole with singleStyle left true.
                    singleStyle = false;
                    //底色
                    richTextModel.background = RichTextPicassoUtils.buildBackgroundDrawable(context, json, richTextOriginModel.background);

                    //竖排布局
                    verticalAlignment = RichTextUtils.getInt(json, RichTextKey.KEY_VERTICAL_ALIGNMENT);

                    //行距
                    if (RichTextUtils.has(json, RichTextKey.KEY_LINE_SPACING)) {
                        richTextModel.lineSpacing = (float) RichTextUtils.dip2px(context, (float) RichTextUtils.getDouble(json, RichTextKey.KEY_LINE_SPACING));
                    }
                    //对齐方式
                    if (RichTextUtils.has(json, RichTextKey.KEY_ALIGNMENT)) {
                        int align = RichTextUtils.getInt(json, RichTextKey.KEY_ALIGNMENT);
                        if (RichTextUtils.alignmentMap != null && RichTextUtils.alignmentMap.containsKey(align)) {
                            richTextModel.alignment = RichTextUtils.alignmentMap.get(align);
                        }
                    }

                    //缩进
                    if (RichTextUtils.has(json, RichTextKey.KEY_FIRST_LINE_INDENT) || richTextOriginModel.kerning != null) {
                        double kerning = RichTextUtils.dip2px(context, (float) RichTextUtils.getDouble(json, RichTextKey.KEY_FIRST_LINE_INDENT));
                        // Double.compare places NaN above every number, so the result is at least
                        // zero only for NaN, which becomes 0.
                        richTextModel.kerning = Double.compare(kerning, Double.NaN) >= 0 ? 0 : kerning;
                    }

                    //内边距
                    if (RichTextUtils.isUniformPadding(json)) {
                        if (RichTextUtils.has(json, RichTextKey.KEY_PADDING)) {
                            richTextModel.padding = RichTextUtils.dip2px(context, RichTextUtils.getInt(json, RichTextKey.KEY_PADDING));
                        }
                    } else {
                        if (RichTextUtils.has(json, RichTextKey.KEY_PADDING_TOP)) {
                            richTextModel.paddingTop = RichTextUtils.dip2px(context, RichTextUtils.getInt(json, RichTextKey.KEY_PADDING_TOP));
                        }
                        if (RichTextUtils.has(json, RichTextKey.KEY_PADDING_RIGHT)) {
                            richTextModel.paddingRight = RichTextUtils.dip2px(context, RichTextUtils.getInt(json, RichTextKey.KEY_PADDING_RIGHT));
                        }
                        if (RichTextUtils.has(json, RichTextKey.KEY_PADDING_BOTTOM)) {
                            richTextModel.paddingBottom = RichTextUtils.dip2px(context, RichTextUtils.getInt(json, RichTextKey.KEY_PADDING_BOTTOM));
                        }
                        if (RichTextUtils.has(json, RichTextKey.KEY_PADDING_LEFT)) {
                            richTextModel.paddingLeft = RichTextUtils.dip2px(context, RichTextUtils.getInt(json, RichTextKey.KEY_PADDING_LEFT));
                        }
                    }

                    // From here on only the list is turned into spans; the settings above were
                    // read from its container object.
                    parseResult = RichTextUtils.getObject(json, RichTextKey.KEY_RICH_TEXT_LIST);

                }
                richTextModel.isJson = true;
            } catch (Exception e) {
                parseResult = richTextOriginModel.text;
                e.printStackTrace();
            }
        } else if (richTextOriginModel.text.startsWith("[") && richTextOriginModel.text.endsWith("]")) {
            try {
                parseResult = new JSONArray(richTextOriginModel.text);
                richTextModel.isJson = true;
            } catch (Exception e) {
                parseResult = richTextOriginModel.text;
                e.printStackTrace();
            }
        } else {
            parseResult = richTextOriginModel.text;
        }


        //记载字号
        richTextModel.textSize = richTextOriginModel.textSize;
        richTextModel.textColor = RichTextUtils.parseColor(richTextOriginModel.textColor, richTextOriginModel.defaultColor);
        if (richTextOriginModel.kerning != null) {
            //需要判断是否有效
            richTextModel.kerning = Double.compare(richTextOriginModel.kerning, Double.NaN) < 0 ? (double) richTextOriginModel.kerning.intValue() : 0.0;
        }

        SpannableStringModel spannableStringModel = RichTextUtils.buildSpannable(context, richTextOriginModel.text, parseResult, richTextOriginModel.textSize, verticalAlignment, richTextOriginModel.textUpdateListener, richTextOriginModel.defaultColor, singleStyle);
        SpannableStringBuilder text = spannableStringModel.text;

        //在6.0以下再设置一次行距
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && text != null) {
            if (richTextModel.lineSpacing != null) {
                text.setSpan(RichTextUtils.createLineSpacingSpan(richTextModel.lineSpacing, text.length(), richTextOriginModel.maxLines), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        //加载字体
        RichTextUtils.loadTypefaces(context);
        //设置自定义字体
        if (text != null && RichTextUtils.typefaceMap.containsKey(richTextOriginModel.fontName)) {
            // A custom typeface is applied only when its font name was registered by
            // loadTypefaces.
            text.setSpan(new CustomTypefaceSpan("", RichTextUtils.typefaceMap.get(richTextOriginModel.fontName)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //特殊转换
        if (richTextOriginModel.spannableConvertor != null) {
            // The converter receives the text size in px, not dip.
            text = richTextOriginModel.spannableConvertor.convert(text, RichTextUtils.dip2px(context, richTextOriginModel.textSize));
        }
        //构建有尾字的字串
        text = buildRichText(context, text, richTextModel.kerning, richTextOriginModel.ellipsizeToFit, richTextOriginModel.leftImage, richTextOriginModel.rightImage, richTextOriginModel.textSize, richTextOriginModel.typeface, richTextOriginModel.width, richTextOriginModel.maxLines, richTextOriginModel.lineSpacing, richTextOriginModel.truncateAt, spannableStringModel.advancedEllipsizeWidth, verticalAlignment, richTextOriginModel.trailingWidth, richTextOriginModel.textUpdateListener);
        richTextModel.text = text;
        return richTextModel;
    }
}
