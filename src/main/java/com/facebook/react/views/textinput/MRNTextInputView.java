/*
 * An EditText that takes mixed text-and-image content from React commands. insertAttributedText
 * inserts one model at the cursor, and setAttributedValue replaces the whole content through
 * MRNTextInputViewUtil.applyAttributedModels. Both size images from getImageSize when a model
 * gives no size. A line-break flag changes the keyboard's action key, and each layout request
 * posts a deferred measure-and-layout pass that detaching cancels.
 */
package com.facebook.react.views.textinput;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持图文混排的 ReactEditText.
 */
public class MRNTextInputView extends ReactEditText {
  private static final String VIEW_NAME = "MRNTextInputView";

  private boolean disableLineBreakOnFocus;

  /**
   * Default constructor.
   *
   * @param context the application environment
   */
  public MRNTextInputView(Context context) {
    super(context);
    disableLineBreakOnFocus = false;
  }

  public boolean isDisableLineBreakOnFocus() {
    return disableLineBreakOnFocus;
  }

  public void setDisableLineBreakOnFocus(boolean disableLineBreakOnFocus) {
    this.disableLineBreakOnFocus = disableLineBreakOnFocus;
  }

  /**
   * Gives the image side used when a model sets no size: 1.2 times the line height, or the 14sp
   * default line height when the view reports none. For example, a line height of 50 gives 60.
   */
  private int getImageSize() {
    int lineHeight = getLineHeight();
    if (lineHeight <= 0) {
      lineHeight = MRNTextInputViewUtil.getDefaultLineHeight();
    }
    return (int) (lineHeight * 1.2f);
  }

  /**
   * Feeds a synthetic delete key-down through onKeyDown, so the deletion goes through the same
   * path as a typed delete.
   */
  void sendDeleteKey() {
    onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
  }

  void insertAttributedText(@Nullable ReadableMap attributedTextMap) {
    if (attributedTextMap == null) {
      return;
    }

    final TextInputAttributedModel model =
        TextInputAttributedModel.fromReadableMap(getContext(), attributedTextMap, getImageSize());
    if (model == null) {
      return;
    }

    final Editable editable = getText();
    if (editable == null) {
      return;
    }

    final String textContent = model.getText();
    if (TextUtils.isEmpty(textContent)) {
      return;
    }
    // The text goes in at the selection start, and the image span covers exactly the inserted
    // characters. A model without an image source leaves plain text, because setImageSpan returns
    // early on a null source.
    int start = getSelectionStart();
    int end = start + textContent.length();
    editable.insert(start, textContent);
    MRNTextInputViewUtil.setImageSpan(getContext(), editable, model.getImageSource(), start, end);
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    final InputConnection connection = super.onCreateInputConnection(outAttrs);
    // Clearing IME_FLAG_NO_ENTER_ACTION lets the keyboard show its action key when isMultiline() holds and
    // line breaks are disabled.
    if (isMultiline() && isDisableLineBreakOnFocus()) {
      outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
    }
    return connection;
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops any pending measure pass so that it cannot run after the view has left the window.
    removeCallbacks(measureAndLayout);
  }

  @Override
  public void requestLayout() {
    super.requestLayout();
    // Removing before posting keeps at most one pass queued, however many layout requests arrive.
    removeCallbacks(measureAndLayout);
    post(measureAndLayout);
  }

  private final Runnable measureAndLayout =
      new Runnable() {
        @Override
        public void run() {
          // Measures at exactly the current width with unbounded height, then lays the view out
          // again at its unchanged position.
          measure(
              MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
          layout(getLeft(), getTop(), getRight(), getBottom());
        }
      };

  void setAttributedValue(@Nullable ReadableArray attributedTextArray) {
    if (attributedTextArray == null) {
      return;
    }
    // An empty array clears the text. Entries that are null or fail to parse are skipped, and if
    // none remain the text is left unchanged.
    if (attributedTextArray.size() == 0) {
      setText("");
      return;
    }
    int arraySize = attributedTextArray.size();
    List<TextInputAttributedModel> modelList = new ArrayList<>();
    for (int i = 0; i < arraySize; i++) {
      ReadableMap map = attributedTextArray.getMap(i);
      if (map == null) {
        continue;
      }
      TextInputAttributedModel model =
          TextInputAttributedModel.fromReadableMap(getContext(), map, getImageSize());
      if (model != null) {
        modelList.add(model);
      }
    }

    if (modelList.size() > 0) {
      MRNTextInputViewUtil.applyAttributedModels(this, modelList);
    }
  }
}
