/*
 * Static helpers that place image spans into editable text and keep them consistent while images
 * load asynchronously. setImageSpan first sets a 1x1-bitmap placeholder span sized from the
 * ImageSource, then starts a Picasso load. When the load completes, setLoadedImageSpan adds the
 * real span only if the placeholder is still at the same range with a matching source.
 * applyAttributedModels rebuilds a view's text from a model list, keeping the unchanged prefix and
 * calling setImageSpan for each model past it.
 */
package com.facebook.react.views.textinput;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.common.logging.FLog;
import com.facebook.react.DrawableHelper;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.views.image.ImageSource;
import com.squareup.picasso.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoDrawable;
import com.squareup.picasso.PicassoDrawableTarget;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.SizeReadyCallback;

import java.util.List;

public class MRNTextInputViewUtil {

  private static final String LOG_TAG = "MRNTextInputViewUtil";
  private static final int DEFAULT_TEXT_SIZE_SP = 14;

  static int getDefaultLineHeight() {
    TextPaint textPaint = new TextPaint();
    textPaint.setTextSize(PixelUtil.toPixelFromSP(DEFAULT_TEXT_SIZE_SP));
    // getFontMetricsInt(null) returns the recommended line spacing in pixels for this text size;
    // toFixedPoint then rounds it.
    float lineHeight = 1.0f * textPaint.getFontMetricsInt(null);
    return toFixedPoint(lineHeight);
  }

  // 以 24 位定点数四舍五入取整
  private static int toFixedPoint(float value) {
    // Scales by 2^24, adds half of that and shifts back, which rounds to the nearest integer. For
    // example, 18.6 becomes 19 and 18.4 becomes 18.
    long round = (long) (value * 16777216.0f);
    return (int) (round + 8388608L >> 24);
  }

  static CenterImageSpan getLastImageSpan(
      @Nullable Editable editable, int start, int end) {
    if (editable == null) {
      return null;
    }
    CenterImageSpan[] spans = editable.getSpans(start, end, CenterImageSpan.class);
    // Takes the last span that getSpans returns for the range, or null when the text is null or
    // the range holds none.
    return spans != null && spans.length > 0 ? spans[spans.length - 1] : null;
  }

  static boolean imageSourceChanged(
      @Nullable ImageSource oldImageSource, @Nullable ImageSource newImageSource) {
    // A missing source on either side, or the same instance on both, counts as unchanged.
    // Otherwise the sources differ if f() is not equal or if k() or d() differ.
    if (oldImageSource == null || newImageSource == null) {
      return false;
    }
    if (oldImageSource == newImageSource) {
      return false;
    }
    return !oldImageSource.f().equals(newImageSource.f())
        || oldImageSource.k() != newImageSource.k()
        || oldImageSource.d() != newImageSource.d();
  }

  private static void loadImage(Context context,
      ImageSource imageSource,
      PicassoDrawableTarget drawableTarget) {
    RequestCreator requestCreator = null;
    if (imageSource != null) {
      Uri uri = imageSource.j();
      // The first source that applies is used: the l() path through DrawableHelper, then the j()
      // Uri, then h() when m() holds and h() is positive, then e(). If none applies, only a log
      // line is written and nothing loads.
      if (imageSource.l()) {
        requestCreator = DrawableHelper.k(context, imageSource.j());
      } else if (uri != null) {
        requestCreator = Picasso.with(context).load(uri);
      } else if (imageSource.m() && imageSource.h() > 0) {
        requestCreator = Picasso.with(context).load(imageSource.h());
      } else if (imageSource.e() != null) {
        requestCreator = Picasso.with(context).load(imageSource.e());
      } else {
        FLog.i(LOG_TAG, "loadImage: null " + imageSource.h());
      }
    }
    if (requestCreator != null) {
      if (imageSource.g() != 0) {
        requestCreator.placeholder(imageSource.g());
      }
      if (imageSource.c() != 0) {
        requestCreator.error(imageSource.c());
      }
      if (imageSource.k() != 0 && imageSource.d() != 0) {
        // Adding 0.5 before the cast rounds to the nearest integer, so 39.6 becomes 40. The resize
        // applies only when both values are nonzero.
        requestCreator.resize((int) (imageSource.k() + 0.5), (int) (imageSource.d() + 0.5));
      }

      requestCreator.diskCacheStrategy(DiskCacheStrategy.SOURCE);
      requestCreator.into(drawableTarget);
    }
  }

  static void setImageSpan(
      Context context,
      @Nullable final Editable editableString,
      final ImageSource imageSource,
      final int start,
      final int end) {

    if (editableString == null || imageSource == null) {
      FLog.i(LOG_TAG, "setImageSpan, spannableText or imageSource is null.");
      return;
    }

    // Rejects a start or end outside the text, since setSpan throws on such a range.
    if (start < 0 || end > editableString.length()) {
      FLog.i(
          LOG_TAG, "setImageSpan, start: " + start + ", end: " + end + ", length: " + editableString
              .length() + ", text: " + editableString.toString());
      return;
    }

    // The placeholder is set synchronously with the same bounds the loaded image will get, so the
    // range takes its final size at once. The loaded span later checks that this placeholder is
    // still there.
    setPlaceHolderImageSpan(editableString, imageSource, start, end);
    loadImage(context, imageSource,
        new PicassoDrawableTarget() {
          @Override
          public void getSize(SizeReadyCallback cb) {
            // When both k() and d() are positive, they are reported directly as the target size
            // and the target's own size lookup is skipped.
            if (imageSource.k() > 0 && imageSource.d() > 0) {
              cb.onSizeReady((int) imageSource.k(), (int) imageSource.d());
              return;
            }
            super.getSize(cb);
          }

          @Override
          public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            Log.e(LOG_TAG, "onLoadFailed:" + e.getMessage(), e);
          }

          @Override
          public void onResourceReady(PicassoDrawable resource, Picasso.LoadedFrom from) {
            // Bounds start at 0,0 because CenterImageSpan.getSize reports rect.right as the span
            // width.
            resource.setBounds(0, 0, (int) imageSource.k(), (int) imageSource.d());
            CenterImageSpan centerImageSpan =
                new CenterImageSpan(resource, CenterImageSpan.VERTICAL_ALIGNMENT_CENTER,
                    imageSource);
            // The editable and range were captured when the load started; setLoadedImageSpan's
            // checks catch edits made since then.
            setLoadedImageSpan(editableString, centerImageSpan, start, end);
          }
        });
  }

  private static boolean setLoadedImageSpan(
      @NonNull Editable editableString,
      @NonNull CenterImageSpan imageSpan,
      int start,
      int end) {
    CenterImageSpan[] appliedSpans =
        editableString.getSpans(start, end, CenterImageSpan.class);
    if (appliedSpans == null || appliedSpans.length == 0) {
      FLog.i(LOG_TAG, "setLoadedImageSpan 默认Span校验失败(该位置已不存在ImageSpan)，跳过设置！"
          + imageSpan.getImageSource().f() + "=> " + imageSpan.getImageSource().k() + "*"
          + imageSpan.getImageSource().d());
      return false;
    }
    // Compares against the last span in the range. The loaded span is added only if that span is
    // still a placeholder, its source is unchanged by imageSourceChanged, and it sits at exactly
    // start..end.
    CenterImageSpan preImageSpan = appliedSpans[appliedSpans.length - 1];
    if (preImageSpan == null || !preImageSpan.isPlaceholder()
        || imageSourceChanged(preImageSpan.getImageSource(), imageSpan.getImageSource())
        || spanLocationChanged(editableString, preImageSpan, start, end)) {
      FLog.i(LOG_TAG,
          "setLoadedImageSpan 默认Span校验失败(该位置ImageSpan已发生改变)，跳过设置！"
              + imageSpan.getImageSource().f() + "=> " + imageSpan.getImageSource().k() + "*"
              + imageSpan.getImageSource().d());
      return false;
    } else {
      FLog.i(LOG_TAG,
          "setLoadedImageSpan 默认Span校验通过，开始设置！" + imageSpan.getImageSource().f()
              + "=> " + imageSpan.getImageSource().k() + "*" + imageSpan.getImageSource().d());
      // The placeholder span is not removed here; the loaded span is set over the same range
      // alongside it.
      editableString.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      return true;
    }
  }

  private static void setPlaceHolderImageSpan(
      @NonNull Editable editableString, @NonNull ImageSource imageSource, int start, int end) {

    // 设置默认占位Span
    Bitmap placeHolderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
    BitmapDrawable placeHolderDrawable = new BitmapDrawable(placeHolderBitmap);
    placeHolderDrawable.setBounds(0, 0, (int) imageSource.k(), (int) imageSource.d());
    FLog.i(LOG_TAG, "setPlaceHolderImageSpan 默认Span开始设置！" + imageSource.f()
        + "=> " + imageSource.k() + "*" + imageSource.d());
    CenterImageSpan placeholderSpan =
        new CenterImageSpan(placeHolderDrawable, CenterImageSpan.VERTICAL_ALIGNMENT_CENTER,
            imageSource, true);
    editableString.setSpan(placeholderSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  // 判断CemterImageSpan位置是否已发生改变
  private static boolean spanLocationChanged(
      @NonNull Editable editableString, CenterImageSpan imageSpan, int start, int end) {
    if (imageSpan == null) {
      return true;
    }
    int preSpanStart = editableString.getSpanStart(imageSpan);
    int preSpanEnd = editableString.getSpanEnd(imageSpan);
    FLog.i(LOG_TAG,
        "spanLocationChanged pre span:" + preSpanStart + "=>" + preSpanEnd
            + ", now span:" + start + "=>" + end);
    // getSpanStart and getSpanEnd return -1 for a span that is no longer attached, so a removed
    // span counts as moved.
    return !(preSpanStart == start && preSpanEnd == end);
  }

  static void applyAttributedModels(EditText editText, List<TextInputAttributedModel> modelList) {
    if (editText == null || modelList == null || modelList.size() <= 0) {
      return;
    }

    Editable preEditable = editText.getText();
    final String preEditableText = preEditable != null ? preEditable.toString() : "";
    StringBuilder textContentBuilder = new StringBuilder();
    {
      boolean hasDifferent = false;
      // start ends as the length of the unchanged prefix. It grows past each model whose text sits
      // at exactly that offset in the old text and whose image source is unchanged, and it stops
      // growing at the first model that differs.
      int start = 0;
      for (TextInputAttributedModel model : modelList) {
        if (model == null) {
          continue;
        }
        final String modelText = model.getText();
        if (TextUtils.isEmpty(modelText)) {
          continue;
        }
        int preTextIndex = preEditableText.indexOf(modelText, start);
        int end = start + modelText.length();
        CenterImageSpan currentImageSpan = getLastImageSpan(preEditable, start, end);
        ImageSource preImageSource = currentImageSpan != null ? currentImageSpan.getImageSource()
            : null;

        if (hasDifferent || preTextIndex != start || imageSourceChanged(preImageSource,
            model.getImageSource())) {
          hasDifferent = true;
        } else {
          start += modelText.length();
        }
        textContentBuilder.append(modelText);
      }
      String newText = textContentBuilder.toString();
      // Only the text decides this early return: when the strings match, no spans are reapplied,
      // even if image sources changed.
      if (newText.equals(preEditableText)) {
        return;
      } else {
        int lastLen = preEditableText.length();
        Editable editable = preEditable;
        if (editable == null) {
          editText.setText(textContentBuilder.toString());
          editable = editText.getText();
        } else {
          // Keeps the prefix, deletes the old tail and appends the new tail from the builder. For
          // example, old text "hi" with models "hi" and "[x]" gives start 2, so nothing is deleted
          // and "[x]" is appended.
          editable.delete(start, lastLen);
          editable.append(textContentBuilder, start, textContentBuilder.length());
        }

        {
          int preStart = 0;
          int nowStart = 0;
          for (TextInputAttributedModel model : modelList) {
            if (model == null) {
              continue;
            }
            final String modelText = model.getText();
            if (TextUtils.isEmpty(modelText)) {
              continue;
            }
            nowStart = nowStart + modelText.length();
            // Only models ending past the kept prefix get setImageSpan. In the example above, "hi"
            // ends at 2 and is skipped, while "[x]" gets 2..5. Text models carry no image source,
            // so setImageSpan just logs and returns for them.
            if (nowStart > start) {
              setImageSpan(editText.getContext(), editable,
                  model.getImageSource(), preStart, nowStart);
            }
            preStart = nowStart;
          }
        }
      }
    }
  }

  private MRNTextInputViewUtil() {
  }
}
