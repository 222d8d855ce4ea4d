/*
 * Extends React Native's text input so its content can mix plain text with inline images described
 * by segments from JavaScript. setAttributedValue and insertAttributedValue turn maps into
 * TextInputAttributedModel segments and edit the Editable to hold their text. They cover image
 * segments at once with a blank CenterImageSpan placeholder, and then with a span of the drawable
 * Picasso delivers. Every text change, whether made by the user or by these methods, is sent back
 * as an OnChangeAttributedRawValueEvent carrying the plain text. The image size comes from the
 * line height, or from a precomputed default when layout has not set one yet.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.rnview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;

import com.dianping.networklog.Logan;
import com.dianping.util.ViewUtils;
import com.facebook.react.DrawableHelper;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.image.ImageSource;
import com.facebook.react.views.textinput.ReactEditText;
import com.squareup.picasso.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoDrawable;
import com.squareup.picasso.PicassoDrawableTarget;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.SizeReadyCallback;

import java.util.ArrayList;
import java.util.List;

public class SGBMRNTextInputView extends ReactEditText {

    // Default text size used to estimate the line height before layout
    private static final int DEFAULT_TEXT_SIZE = 14;
    private final ReactContext reactContext;
    private final int defaultLineHeight;

    /**
     * Placeholder span with a blank square bitmap. It is created on the first setImageSpan call
     * and reused afterwards.
     */
    private ImageSpan imageSpan;

    public SGBMRNTextInputView(ReactContext context) {
        super(context);
        reactContext = context;
        // The watcher fires the raw-text event for every edit, including setText and the edits
        // made by the attributed-value methods.
        addTextChangedListener(new TextWatcherDelegator());
        defaultLineHeight = computeDefaultLineHeight(context);
    }

    /**
     * Line height used until layout gives a real one: the recommended interline spacing of a 14 sp
     * paint, rounded to an int.
     */
    private int computeDefaultLineHeight(Context context) {
        TextPaint tp = new TextPaint();
        tp.setTextSize(ViewUtils.spToPx(context, DEFAULT_TEXT_SIZE));
        int lineSpacing = tp.getFontMetricsInt(null);
        return roundToInt(lineSpacing * 1.0f);
    }

    /**
     * Rounds half up for non-negative values, so 20.5 becomes 21 and 20.4 becomes 20.
     */
    private int roundToInt(float v) {
        // fixed-point rounding: scale by 2^24, add one half, shift back
        return (int) ((long) (v * 1.6777216E07F) + 8388608L >> 24);
    }

    private void logWarning(String msg) {
        Logan.w("GCTextInputView::" + msg, 3);
    }

    /**
     * Builds a Picasso request from the first branch that matches, in the order shown, and
     * delivers the result to target asynchronously. A null imageSource loads nothing and logs
     * nothing. A source that matches no branch logs a warning and loads nothing.
     */
    private void loadImage(final ImageSource imageSource, PicassoDrawableTarget target) {
        RequestCreator request = null;
        if (imageSource != null) {
            Uri uri = imageSource.j();
            if (imageSource.l()) {
                request = DrawableHelper.k(reactContext, imageSource.j());
            } else if (uri != null) {
                request = Picasso.with(reactContext).load(uri);
            } else if (imageSource.m() && imageSource.h() > 0) {
                request = Picasso.with(reactContext).load(imageSource.h());
            } else if (imageSource.e() != null) {
                request = Picasso.with(reactContext).load(imageSource.e());
            } else {
                logWarning("loadImage: " + uri + " " + imageSource.h());
            }
        }

        // request is non-null only when imageSource was non-null, so the calls below can read it.
        if (request != null) {
            // placeholder image.
            if (imageSource.g() != 0) {
                request.placeholder(imageSource.g());
            }
            // error image.
            if (imageSource.c() != 0) {
                request.error(imageSource.c());
            }

            // width and height.
            if (imageSource.k() != 0.0 && imageSource.d() != 0.0) {
                int width = (int) (imageSource.k() + 0.5);
                int height = (int) (imageSource.d() + 0.5);
                request.resize(width, height);
            }

            // cache strategy
            request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request.into(target);
        }
    }

    /**
     * Covers start to end at once with the placeholder span, then starts the image load. Once the
     * load finishes, it covers the same range with a span of the loaded drawable. Segments without
     * an image source stop at the null check, so plain text segments never get a span.
     */
    private void setImageSpan(Editable spannableText, final ImageSource imageSource, int start, int end) {
        if (null == spannableText || null == imageSource) {
            logWarning("setImageSpan, spannableText or imageSource is null.");
            return;
        }

        // The view length is only logged. The bounds check uses the Editable's own length.
        int length = length();
        if (start < 0 || end > spannableText.length()) {
            logWarning("setImageSpan, start: " + start + ", end: " + end +
                    ", length: " + length + ", text: " + spannableText.toString());
            return;
        }

        // The placeholder is created once, so its size comes from the line height at the first
        // call.
        if (imageSpan == null) {
            int imageSize = getImageSize();
            imageSpan = new CenterImageSpan(new BitmapDrawable(reactContext.getResources(),
                    Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888)),
                    CenterImageSpan.VERTICAL_ALIGN_CENTER);
        }
        spannableText.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        loadImage(imageSource, new PicassoDrawableTarget() {

            @Override
            public void getSize(SizeReadyCallback cb) {

                // Passes the image source's two values to Picasso as the target size when both are
                // positive. Otherwise the superclass decides the size.
                if (imageSource.k() > 0 && imageSource.d() > 0) {
                    cb.onSizeReady((int) imageSource.k(), (int) imageSource.d());
                } else {
                    super.getSize(cb);
                }
            }

            // Runs after setImageSpan has returned, so the text may have shrunk in the meantime.
            // The range is checked again against the current length before the new span is set.
            // The bounds come from k() and d(), truncated.
            @Override
            public void onResourceReady(PicassoDrawable drawable, Picasso.LoadedFrom from) {
                // width and height
                drawable.setBounds(0, 0, (int) imageSource.k(), (int) imageSource.d());
                if (end > spannableText.length()) {
                    logWarning("onResourceReady, end: " + end + ", length: " + spannableText.length());
                    return;
                }
                CenterImageSpan imageSpan = new CenterImageSpan(drawable, CenterImageSpan.VERTICAL_ALIGN_CENTER);
                spannableText.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        });
    }

    /**
     * Forwards every text change to JavaScript. The before and after callbacks do nothing.
     */
    private class TextWatcherDelegator implements TextWatcher {

        private final EventDispatcher eventDispatcher;

        public TextWatcherDelegator() {
            // The dispatcher is looked up once, while the view is being constructed, and reused
            // for each event.
            this.eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, SGBMRNTextInputView.this.getId());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * The count from incrementAndGetEventCounter rises with every event.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // dispatch an Event {@link OnChangeAttributedRawValueEvent} carrying s.toString()
            this.eventDispatcher.dispatchEvent(new OnChangeAttributedRawValueEvent(SGBMRNTextInputView.this.getId(), s.toString(), incrementAndGetEventCounter()));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Makes the text equal to the concatenation of the segment texts while editing only the part
     * at or after the selection. It then sets spans for the segments that end after the selection
     * start. The text before selectionStart, and in the replacement case the text after
     * selectionEnd, is taken as unchanged.
     */
    private void applyAttributedModels(List<TextInputAttributedModel> models) {
        if (models == null || models.size() <= 0) {
            return;
        }

        String originalText = getText().toString();
        StringBuilder builder = new StringBuilder();

        int index = 0;
        // Collects each non-null, non-empty segment text into newText, which is the text the view
        // should end up holding.
        for (TextInputAttributedModel model : models) {
            if (model == null) {
                continue;
            }
            String text = model.getText();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            int end = originalText.indexOf(text, index);
            if (end == index) {
                // 头部前的字段都相同
                index += text.length();
            }
            builder.append(text);
        }

        String newText = builder.toString();
        if (newText.equals(originalText)) {
            // 属性数据源没有变化，不再处理
            return;
        }

        Editable editable = getText();
        // Selection and length are read before any edit, and all three branches measure against
        // the text as it was. Replacement example: "abcXYZdef" with selection 3 to 6 and newText
        // "abc12def" deletes "XYZ" and inserts newText.substring(3, 8 + 6 - 9), which is "12".
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        int originalLength = originalText.length();

        // Example with the cursor at the end: text "ab", cursor 2 and newText "abcd" append "cd".
        // With newText "a", the new text is shorter than the cursor position, so the tail from 1
        // is deleted instead.
        if (selectionStart >= originalLength) {
            // 光标在文本尾部，从尾部追加
            if (newText.length() < selectionStart) {
                editable.delete(newText.length(), originalLength);
            } else {
                editable.append(newText.substring(selectionStart));
            }
        } else if (selectionEnd >= originalLength) {
            // 选中区域跨过尾部，从尾部追加，不替换
            editable.delete(selectionStart, originalLength);
            // Keeps the text before selectionStart and replaces everything after it with the rest
            // of newText.
            editable.append(newText.substring(selectionStart));
        } else {
            // 替换选中区域
            editable.delete(selectionStart, selectionEnd);
            // 这里比较绕，newText.length() + selectionEnd - originalLength这个东西是被替换文本后面的那段文字
            editable.insert(selectionStart, newText.substring(selectionStart, newText.length() + selectionEnd - originalLength));
        }

        // start and end track the cumulative offsets of the segments in newText. They skip the
        // same null and empty segments as the first loop, so each range matches that segment's
        // place in the text.
        int start = 0, end = 0;
        for (TextInputAttributedModel model : models) {
            if (model == null) {
                continue;
            }
            String text = model.getText();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            end += text.length();
            // Segments "ab" and "xyz" with selectionStart 2 give a span over 2 to 5 only. Text
            // segments reach setImageSpan but are dropped there because they have no image source.
            if (end > selectionStart) {
                // 输出的属性text字段，超过光标初始位置，需要处理成对应的图片文本
                setImageSpan(editable, model.getImageSource(), start, end);
            }
            start = end;
        }
    }

    /**
     * Returns 1.2 times the line height, truncated, falling back to defaultLineHeight when the
     * line height is not positive. A line height of 50 gives 60.
     */
    private int getImageSize() {
        int height = getLineHeight();
        if (0 >= height) {
            height = defaultLineHeight;
        }
        return (int) (1.2f * height);
    }

    /**
     * Sends a synthetic KEYCODE_DEL down event through onKeyDown, so deletion follows the view's
     * normal key handling. No up event is sent.
     */
    void deleteLastChar() {
        int keyCode = KeyEvent.KEYCODE_DEL;
        onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Inserts the segment's text at the selection start without removing any selected text, then
     * covers the inserted range with an image span. A null map, an unparseable model, a null
     * Editable or empty text leaves the view unchanged.
     */
    void insertAttributedValue(ReadableMap attributedValue) {
        if (attributedValue == null) {
            return;
        }
        TextInputAttributedModel model = TextInputAttributedModel.parseModel(reactContext, attributedValue, getImageSize());
        if (model == null) {
            return;
        }

        Editable editable = getText();
        if (editable == null) {
            return;
        }

        String text = model.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        int start = getSelectionStart();
        int end = start + text.length();

        editable.insert(start, text);

        setImageSpan(editable, model.getImageSource(), start, end);
    }

    /**
     * An empty array clears the text. Otherwise each entry is parsed and null or unparseable ones
     * are skipped. If none remain, the text stays as it is.
     */
    void setAttributedValue(ReadableArray attributedValue) {
        if (attributedValue == null) {
            return;
        }
        int length = attributedValue.size();
        if (length == 0) {
            setText("");
            return;
        }

        List<TextInputAttributedModel> models = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ReadableMap readableMap = attributedValue.getMap(i);
            if (readableMap == null) {
                continue;
            }
            TextInputAttributedModel model = TextInputAttributedModel.parseModel(reactContext, readableMap, getImageSize());
            if (model != null) {
                models.add(model);
            }
        }

        if (models.size() > 0) {
            applyAttributedModels(models);
        }
    }

    /**
     * setText also fires the text watcher, so JavaScript receives a change event with empty text.
     */
    void clearText() {
        setText("");
    }
}
