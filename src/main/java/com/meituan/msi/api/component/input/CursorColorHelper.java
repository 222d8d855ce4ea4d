/*
 * Tints the cursor and selection handles of one EditText and sets its highlight color. On Android
 * Q and later it uses the public drawable getters and setters; on Android P it leaves the view
 * unchanged; on older versions it reads resource ids from private TextView fields, builds tinted
 * drawables and writes them into fields of the view's Editor object, found through
 * findEditorClass. Reflection failures from missing or inaccessible fields are caught and ignored,
 * leaving the view as it was.
 */
package com.meituan.msi.api.component.input;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.meituan.msi.util.MsiGrayscaleConfig;
import com.meituan.msi.util.SystemInfoUtils;

import java.lang.reflect.Field;

class CursorColorHelper {
    private final EditText editText;

    CursorColorHelper(@NonNull EditText editText) {
        this.editText = editText;
    }

    /**
     * Walks up from the editor's class to android.widget.Editor so getDeclaredField sees fields
     * declared there even when the runtime object is a subclass. With a null editor or no match it
     * returns Object.class, on which the later field lookup throws NoSuchFieldException, which the
     * callers catch.
     */
    private Class findEditorClass(Object editor) {
        Class clazz = editor == null ? null : editor.getClass();
        while (clazz != null && !"android.widget.Editor".equals(clazz.getName())) {
            clazz = clazz.getSuperclass();
        }
        return clazz == null ? Object.class : clazz;
    }

    protected void applyCursorColor(@Nullable Integer cursorColor) {
        // A null color leaves the cursor as it is; nothing is reset.
        if (cursorColor == null) return;
        int systemVersion = Build.VERSION.SDK_INT;
        if (systemVersion >= Build.VERSION_CODES.Q) {
            Drawable cursorDrawable = editText.getTextCursorDrawable();
            if (cursorDrawable != null) {
                // Mutate gives this view its own drawable state, so tinting does not reach other
                // views that load the same drawable.
                cursorDrawable = cursorDrawable.mutate();
                cursorDrawable.setColorFilter(new BlendModeColorFilter(cursorColor, BlendMode.SRC_IN));
                cursorDrawable.setTint(cursorColor);
                editText.setTextCursorDrawable(cursorDrawable);
            }
        } else if (systemVersion == Build.VERSION_CODES.P) {
            //9.0 不支持
            return;
        } else {
            try {
                Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
                resField.setAccessible(true);
                int drawableResId = resField.getInt(editText);
                // A zero resource id means no cursor drawable resource is set, so there is nothing
                // to tint.
                if (drawableResId == 0) {
                    return;
                }
                Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
                if (drawable == null) return;
                drawable = drawable.mutate();
                drawable.setColorFilter(cursorColor, PorterDuff.Mode.SRC_IN);
                drawable.setTint(cursorColor);
                // The Editor field is written as a two-element array holding the same tinted
                // drawable in both slots.
                Drawable[] drawableList = new Drawable[]{drawable, drawable};
                Field editorField = TextView.class.getDeclaredField("mEditor");
                editorField.setAccessible(true);
                Object editor = editorField.get(editText);
                Field mCursorDrawable = findEditorClass(editor).getDeclaredField("mCursorDrawable");
                mCursorDrawable.setAccessible(true);
                mCursorDrawable.set(editor, drawableList);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }

    }

    /**
     * Paired by index with selectHandleFieldNames: entry i names the TextView resource field whose
     * drawable is written into Editor field i, so the two arrays must keep the same order and
     * length.
     */
    private static final String handleResFieldNames[] = {
            "mTextSelectHandleLeftRes",
            "mTextSelectHandleRightRes",
            "mTextSelectHandleRes",
    };

    private static final String selectHandleFieldNames[] = {
            "mSelectHandleLeft",
            "mSelectHandleRight",
            "mSelectHandleCenter",
    };

    public void setSelectionHandleColor(@Nullable Integer selectionHandleColor) {
        // On devices matching this check, with the named config switch on, the handles are left
        // untouched.
        if (SystemInfoUtils.isXiaomiDevice() && MsiGrayscaleConfig.isEnabled("1222400_85248369_setSelectionHandleColor")) {
            return;
        }
        int systemVersion = Build.VERSION.SDK_INT;
        if (systemVersion >= Build.VERSION_CODES.Q) {
            Drawable selectHandle = editText.getTextSelectHandle().mutate();
            Drawable selectHandleLeft = editText.getTextSelectHandleLeft().mutate();
            Drawable selectHandleRight = editText.getTextSelectHandleRight().mutate();
            // A null color clears both filter and tint, returning the handles to their untinted
            // look; otherwise all three get the same filter and tint.
            if (selectionHandleColor != null) {
                BlendModeColorFilter filter = new BlendModeColorFilter(selectionHandleColor, BlendMode.SRC_IN);
                selectHandle.setColorFilter(filter);
                selectHandleLeft.setColorFilter(filter);
                selectHandleRight.setColorFilter(filter);

                selectHandle.setTint(selectionHandleColor);
                selectHandleLeft.setTint(selectionHandleColor);
                selectHandleRight.setTint(selectionHandleColor);
            } else {
                selectHandle.clearColorFilter();
                selectHandleLeft.clearColorFilter();
                selectHandleRight.clearColorFilter();

                selectHandle.setTintList(null);
                selectHandleLeft.setTintList(null);
                selectHandleRight.setTintList(null);
            }
            editText.setTextSelectHandle(selectHandle);
            editText.setTextSelectHandleLeft(selectHandleLeft);
            editText.setTextSelectHandleRight(selectHandleRight);
        } else if (systemVersion == Build.VERSION_CODES.P) {
            //9.0 不支持
            return;
        } else {
            for (int index = 0; index < handleResFieldNames.length; index++) {
                String fieldName = handleResFieldNames[index];
                // Exceptions are caught inside the loop, so a missing field for one handle still
                // lets the remaining handles be tried.
                try {
                    //android.widget.TextView.java: mTextSelectHandleLeftRes, mTextSelectHandleRightRes, mTextSelectHandleRes
                    Field resField = TextView.class.getDeclaredField(fieldName);
                    resField.setAccessible(true);
                    int drawableResId = resField.getInt(editText);
                    // This returns from the whole method, so a zero id at index 0 also skips the
                    // right and center handles.
                    if (drawableResId == 0) return;
                    Drawable handle = ContextCompat.getDrawable(editText.getContext(), drawableResId).mutate();
                    if (selectionHandleColor != null) {
                        handle.setColorFilter(selectionHandleColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        handle.clearColorFilter();
                    }
                    Field editorField = TextView.class.getDeclaredField("mEditor");
                    editorField.setAccessible(true);
                    Object editor = editorField.get(editText);
                    //android.widget.Editor.java: mSelectHandleLeft, mSelectHandleRight, mSelectHandleCenter
                    Field handleField = findEditorClass(editor).getDeclaredField(selectHandleFieldNames[index]);
                    handleField.setAccessible(true);
                    handleField.set(editor, handle);
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                }
            }
        }
    }

    protected void setHighlightColor(@Nullable Integer highlightColor) {
        // A null color keeps the current highlight color.
        if (highlightColor == null) return;
        editText.setHighlightColor(highlightColor);
    }
}
