/*
 * Turns rich text JSON into Android spannable text for the rich text views. buildSpannable takes a
 * plain string, one style object or an array of them; it raises one shared line height over all
 * text pieces, then appends image pieces through buildImageSpan and text pieces through
 * appendText. Every style read goes through nameOf, so a piece may use either key form. Fonts come
 * from typefaceMap, which loadTypefaces must fill beforehand, or no font span is added.
 */
package com.dianping.richtext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.dianping.richtext.model.ImageModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds spans from rich text JSON. A style object's keys are RichTextKey's short keys or their
 * long names (keyToName); a missing number reads as 0 (getDouble: NaN).
 */
public class RichTextUtils {

    /** A text size and the font's descent at that size: images sit that far below the baseline, scaled. */
    public static final float referenceHeight = 100f;
    public static final float referenceDescent;

    static {
        // Computed once at class load, with the Paint's default typeface.
        Paint paint = new Paint();
        paint.setTextSize(referenceHeight);
        referenceDescent = paint.getFontMetrics().descent;
    }

    /** The "al" values: 0 left, 1 centre, 2 right. */
    public static final HashMap<Integer, Layout.Alignment> alignmentMap = new HashMap<>();

    static {
        // ALIGN_NORMAL and ALIGN_OPPOSITE follow the paragraph direction, so in right-to-left text
        // 0 and 2 swap sides.
        alignmentMap.put(0, Layout.Alignment.ALIGN_NORMAL);
        alignmentMap.put(1, Layout.Alignment.ALIGN_CENTER);
        alignmentMap.put(2, Layout.Alignment.ALIGN_OPPOSITE);
    }

    /** Fonts by file name (without extension) from the app's assets/fonts. */
    public static final HashMap<String, Typeface> typefaceMap = new HashMap<>();
    /**
     * Set before loading starts, so a failed load is not tried again; loadTypefaces is
     * synchronized so only one caller fills the map.
     */
    private static boolean typefacesLoaded;

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 14dp at density 2.75 is
        // 38.5, which gives 39.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    private static String nameOf(JSONObject json, String key) {
        // The key as given wins over its long name; when neither is present the key is returned,
        // so the opt* readers give their missing-value defaults.
        if (json.has(key)) {
            return key;
        }
        String name = RichTextKey.keyToName.get(key);
        return name != null && json.has(name) ? name : key;
    }

    public static boolean has(JSONObject json, String key) {
        // A null object counts as having no key; the getters below have no such null check.
        return json != null && json.has(nameOf(json, key));
    }

    public static String getString(JSONObject json, String key) {
        return json.optString(nameOf(json, key));
    }

    public static int getInt(JSONObject json, String key) {
        return json.optInt(nameOf(json, key));
    }

    public static double getDouble(JSONObject json, String key) {
        return json.optDouble(nameOf(json, key));
    }

    public static Object getObject(JSONObject json, String key) {
        return json.opt(nameOf(json, key));
    }

    private static boolean isTrue(JSONObject json, String key) {
        Object value = getObject(json, key);
        // Only a Boolean true or a number whose int part is not zero counts: 1 is true, but 0.5
        // truncates to 0 and is false, and the string "true" is false.
        return Boolean.TRUE.equals(value) || (value instanceof Number && ((Number) value).intValue() != 0);
    }

    /**
     * One padding for all sides unless a side is given on its own.
     */
    public static boolean isUniformPadding(JSONObject json) {
        return !has(json, RichTextKey.KEY_PADDING_TOP) && !has(json, RichTextKey.KEY_PADDING_RIGHT)
                && !has(json, RichTextKey.KEY_PADDING_BOTTOM) && !has(json, RichTextKey.KEY_PADDING_LEFT);
    }

    public static int parseColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            // Color.parseColor throws on an unknown format, so a bad colour falls back to the
            // default instead of failing the whole text.
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    public static synchronized void loadTypefaces(Context context) {
        if (typefacesLoaded) {
            return;
        }
        typefacesLoaded = true;
        try {
            String[] files = context.getAssets().list("fonts");
            if (files == null) {
                return;
            }
            for (String file : files) {
                int dot = file.lastIndexOf('.');
                // A dot at index 0 gives no extension, so a name like ".ttf" is skipped; the
                // extension is lower-cased, so "Din.TTF" loads under the key "Din".
                String ext = dot > 0 ? file.substring(dot + 1).toLowerCase() : "";
                if (ext.equals("ttf") || ext.equals("otf")) {
                    typefaceMap.put(file.substring(0, dot), Typeface.createFromAsset(context.getAssets(), "fonts/" + file));
                }
            }
        } catch (Exception e) {
            // One failing file ends the loop; the fonts loaded before it stay in the map.
            e.printStackTrace();
        }
    }

    /**
     * Indents the first line by kerning px.
     */
    public static void applyKerning(SpannableStringBuilder text, Double kerning) {
        if (text.length() > 0 && kerning != null && !kerning.isNaN() && kerning > 0) {
            // Null, NaN and values of 0 or less add nothing; 3.7 is cut to a 3px indent, and later
            // lines get no margin.
            text.setSpan(new LeadingMarginSpan.Standard(kerning.intValue(), 0), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Adds lineSpacing px below every line but the last of a text of textLength chars.
     */
    public static LineHeightSpan createLineSpacingSpan(final float lineSpacing, final int textLength, int maxLines) {
        return new LineHeightSpan() {
            @Override
            public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
                // chooseHeight gets each line's end offset; only the line ending at textLength
                // counts as last. With textLength 20 and lines ending at 12 and 20, only the first
                // gets the spacing, cut to whole pixels (4.8 becomes 4).
                if (end < textLength) {
                    fm.descent += (int) lineSpacing;
                    fm.bottom += (int) lineSpacing;
                }
            }
        };
    }

    /**
     * One character carrying the image: loaded from its url (type 1) or a drawable by name.
     */
    public static CharSequence buildImageSpan(Context context, ImageModel image, int lineHeight, int verticalAlign, TextUpdateListener listener) {
        // A single space stands in the text for the image; the span covers just that character.
        SpannableStringBuilder builder = new SpannableStringBuilder(" ");
        int width = dip2px(context, image.width);
        int height = dip2px(context, image.height);
        // Only a url image (type 1) gets the update listener, which lets a view such as
        // BaseRichTextView set its text again once the picture arrives.
        DPImageSpan span = image.type == DPImageSpan.TYPE_IMAGE
                ? new DPImageSpan(context, image.url, width, height, lineHeight, verticalAlign, listener)
                : new DPImageSpan(context, image.url, width, height, lineHeight, verticalAlign);
        builder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The styled text of a plain string, a style object or a list of them (type 1 pieces are
     * images of url "u", "w" by "h" dp). Pieces without a size or colour keep the view's.
     */
    public static SpannableStringModel buildSpannable(Context context, String text, Object parseResult, float textSize, int verticalAlignment,
                                                      TextUpdateListener listener, int defaultColor, boolean singleStyle) {
        SpannableStringModel model = new SpannableStringModel();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<JSONObject> pieces = new ArrayList<>();
        if (parseResult instanceof JSONArray) {
            JSONArray array = (JSONArray) parseResult;
            for (int i = 0; i < array.length(); i++) {
                // Array entries that are not objects are skipped.
                JSONObject piece = array.optJSONObject(i);
                if (piece != null) {
                    pieces.add(piece);
                }
            }
        } else if (parseResult instanceof JSONObject) {
            pieces.add((JSONObject) parseResult);
        } else {
            // With no JSON, the parsed value's text is used, or the raw text when there is none;
            // no style is applied.
            builder.append(parseResult != null ? parseResult.toString() : text);
        }

        // A first pass finds the tallest text size, so that images placed before a larger piece
        // still get the full line height: 14dp text with pieces of 12 and 18 at density 2 gives
        // 28, 24 and 36 px, so 36.
        int lineHeight = dip2px(context, textSize);
        for (JSONObject piece : pieces) {
            if (getInt(piece, RichTextKey.KEY_TYPE) != DPImageSpan.TYPE_IMAGE && has(piece, RichTextKey.KEY_TEXT_SIZE)) {
                lineHeight = Math.max(lineHeight, dip2px(context, (float) getDouble(piece, RichTextKey.KEY_TEXT_SIZE)));
            }
        }
        for (JSONObject piece : pieces) {
            if (getInt(piece, RichTextKey.KEY_TYPE) == DPImageSpan.TYPE_IMAGE) {
                ImageModel image = new ImageModel();
                image.type = DPImageSpan.TYPE_IMAGE;
                image.url = getString(piece, RichTextKey.KEY_URL);
                image.width = (float) getDouble(piece, RichTextKey.KEY_WIDTH);
                image.height = (float) getDouble(piece, RichTextKey.KEY_HEIGHT);
                // A NaN width or height fails the > 0 test, so an image piece missing a size is
                // dropped, as is one with no url.
                if (!isEmpty(image.url) && image.width > 0 && image.height > 0) {
                    builder.append(buildImageSpan(context, image, lineHeight, verticalAlignment, listener));
                }
            } else {
                appendText(context, builder, piece);
            }
        }
        model.text = builder;
        // The shared line height is handed back to the caller as the model's
        // advancedEllipsizeWidth.
        model.advancedEllipsizeWidth = lineHeight;
        return model;
    }

    private static void appendText(Context context, SpannableStringBuilder builder, JSONObject piece) {
        String text = getString(piece, RichTextKey.KEY_TEXT);
        if (isEmpty(text)) {
            // A piece with no text adds nothing, even if it has styles or a link.
            return;
        }
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        List<Object> spans = new ArrayList<>();
        if (has(piece, RichTextKey.KEY_TEXT_SIZE)) {
            spans.add(new AbsoluteSizeSpan(dip2px(context, (float) getDouble(piece, RichTextKey.KEY_TEXT_SIZE))));
        }
        if (has(piece, RichTextKey.KEY_TEXT_COLOR)) {
            // An unparseable colour gives black text or a transparent background.
            spans.add(new ForegroundColorSpan(parseColor(getString(piece, RichTextKey.KEY_TEXT_COLOR), Color.BLACK)));
        }
        if (has(piece, RichTextKey.KEY_BACKGROUND_COLOR)) {
            spans.add(new BackgroundColorSpan(parseColor(getString(piece, RichTextKey.KEY_BACKGROUND_COLOR), Color.TRANSPARENT)));
        }
        int style = getInt(piece, RichTextKey.KEY_TEXT_STYLE);
        // Only 1 (bold), 2 (italic) and 3 (bold italic) are Typeface styles; other values add no
        // style span.
        if (style > 0 && style <= Typeface.BOLD_ITALIC) {
            spans.add(new StyleSpan(style));
        }
        if (isTrue(piece, RichTextKey.KEY_STRIKETHROUGH)) {
            spans.add(new StrikethroughSpan());
        }
        if (isTrue(piece, RichTextKey.KEY_UNDERLINE)) {
            spans.add(new UnderlineSpan());
        }
        String fontName = getString(piece, RichTextKey.KEY_FONT_NAME);
        // Only names loaded by loadTypefaces give a font span.
        if (typefaceMap.containsKey(fontName)) {
            spans.add(new CustomTypefaceSpan("", typefaceMap.get(fontName)));
        }
        String link = getString(piece, RichTextKey.KEY_LINK);
        if (!isEmpty(link)) {
            // The link span is told whether the piece set its own text colour and underline.
            spans.add(new LinkActionSpan(link, null, has(piece, RichTextKey.KEY_TEXT_COLOR), has(piece, RichTextKey.KEY_UNDERLINE)));
        }
        for (Object span : spans) {
            // Exclusive bounds keep text appended later by the next piece out of this piece's
            // spans.
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
