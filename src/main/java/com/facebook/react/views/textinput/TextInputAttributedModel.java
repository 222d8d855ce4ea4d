/*
 * Parses one entry of attributed input into an immutable model. An entry is a map with a type,
 * optional text and, for image entries, an imageSource map. fromReadableMap builds the model and,
 * for type "image", calls createImageSource. That method fills an ImageSource from the uri and a
 * size, then issues a Picasso preload at that size.
 */
package com.facebook.react.views.textinput;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.image.ImageSource;
import com.squareup.picasso.Picasso;

class TextInputAttributedModel {

  public static final String TYPE_TEXT = "text";
  public static final String TYPE_IMAGE = "image";
  private static final String KEY_TYPE = "type";
  private static final String KEY_TEXT = "text";
  private static final String KEY_IMAGE_SOURCE = "imageSource";
  private static final String KEY_URI = "uri";
  private static final String KEY_WIDTH = "width";
  private static final String KEY_HEIGHT = "height";

  private final String type;
  private final String text;
  private final ImageSource imageSource;

  public TextInputAttributedModel(String type, String text,
      ImageSource imageSource) {
    this.type = type;
    this.text = text;
    this.imageSource = imageSource;
  }

  @Nullable
  static ImageSource createImageSource(
      Context context, @Nullable ReadableMap imageMap, int size) {
    if (context == null || imageMap == null) {
      return null;
    }
    try {
      // A missing or empty uri yields no source, so the entry keeps its text without an image.
      String uriStr = imageMap.hasKey(KEY_URI) ? imageMap.getString(KEY_URI) : null;
      if (TextUtils.isEmpty(uriStr)) {
        return null;
      }

      ImageSource imageSource = new ImageSource(context);
      imageSource.t(uriStr);
      // Width and height each fall back to size when the map lacks them; MRNTextInputView passes
      // its getImageSize value as size.
      if (imageMap.hasKey(KEY_WIDTH)) {
        imageSource.u(imageMap.getDouble(KEY_WIDTH));
      } else {
        imageSource.u(size);
      }
      if (imageMap.hasKey(KEY_HEIGHT)) {
        imageSource.q(imageMap.getDouble(KEY_HEIGHT));
      } else {
        imageSource.q(size);
      }

      Picasso.with(context.getApplicationContext())
          .load(imageSource.j())
          .preload((int) imageSource.k(), (int) imageSource.d());
      return imageSource;
    } catch (Throwable throwable) {
    }
    // Reached only when reading the map or building the source threw.
    return null;
  }

  @Nullable
  static TextInputAttributedModel fromReadableMap(
      Context context, @Nullable ReadableMap readableMap, int lineHeight) {
    if (context == null || readableMap == null) {
      return null;
    }
    try {
      String type = readableMap.hasKey(KEY_TYPE) ? readableMap.getString(KEY_TYPE) : null;
      // A missing or empty type drops the entry. Any other type is accepted, but only "image"
      // reads an image source.
      if (TextUtils.isEmpty(type)) {
        return null;
      }
      // Text defaults to empty, and callers skip models with empty text, so an image entry needs
      // text to appear at all.
      String textContent = "";
      if (readableMap.hasKey(KEY_TEXT)) {
        textContent = readableMap.getString(KEY_TEXT);
      }

      ImageSource imageSource = null;
      if (TYPE_IMAGE.equals(type)) {
        if (readableMap.hasKey(KEY_IMAGE_SOURCE)) {
          ReadableMap imageMap = readableMap.getMap(KEY_IMAGE_SOURCE);
          if (imageMap != null) {
            imageSource = createImageSource(context, imageMap, lineHeight);
          }
        }
      }

      return new TextInputAttributedModel(type, textContent, imageSource);
    } catch (Throwable throwable) {
    }
    // Reached only when reading the map threw, for example on a value of the wrong kind.
    return null;
  }

  public ImageSource getImageSource() {
    return imageSource;
  }

  public String getText() {
    return text;
  }

  public String getType() {
    return type;
  }

}
