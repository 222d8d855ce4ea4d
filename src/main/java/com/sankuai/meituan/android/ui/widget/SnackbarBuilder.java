/*
 * Wraps a Snackbar in a fluent builder. Each constructor resolves a host view: an activity's
 * content view, a dialog's decor view, a popup's content view or the given view. init then creates
 * a centered Snackbar on that view with rounded corners. Every setter returns this and does
 * nothing when creation was skipped, so calls can be chained unconditionally before show()
 * displays the result. Most setters find the message text or action button by id and restyle it,
 * while the icon methods insert extra children into the SnackbarLayout and adjust the message
 * padding around them. Calls are order-sensitive: a later padding or background call overwrites
 * what an earlier icon, colour or corner call set.
 */
package com.sankuai.meituan.android.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class SnackbarBuilder {
    /**
     * Duration codes read by SnackbarManager: DURATION_LONG waits 3500 ms, DURATION_SHORT 2000 ms
     * and DURATION_INDEFINITE schedules no timeout. Any other value is taken as a delay in
     * milliseconds, so 1500 hides after 1.5 s.
     */
    public static final int DURATION_LONG = 0;

    public static final int DURATION_SHORT = -1;

    public static final int DURATION_INDEFINITE = -2;
    public static final int ICON_PLACEMENT_START = 1;
    public static final int ICON_PLACEMENT_END = 2;
    /**
     * Side selectors for applyMessagePadding; they only need to be distinct from each other.
     */
    private static final int PADDING_TOP = 1, PADDING_LEFT = 2, PADDING_BOTTOM = 3, PADDING_RIGHT = 4;
    /**
     * Stays null when init was skipped because of a null host view or an empty message; every
     * public method checks it first, so such a builder silently does nothing.
     */
    private Snackbar snackbar;

    /**
     * Applied at creation and after each colour change, converted with dpToPx, so 6 dp becomes 18
     * px on a 3.0-density screen.
     */
    private static final int CORNER_RADIUS_DP = 6;

    public SnackbarBuilder(@NonNull Activity activity, CharSequence message, int duration) {
        // A null content view is passed on to init, which then leaves the builder empty.
        init(activity.findViewById(android.R.id.content), message, duration);
    }

    public SnackbarBuilder(@NonNull View view, CharSequence message, int duration) {
        init(view, message, duration);
    }

    public SnackbarBuilder(@NonNull PopupWindow popupWindow, CharSequence message, int duration) {
        init(popupWindow.getContentView(), message, duration);
    }

    public SnackbarBuilder(@NonNull Dialog dialog, CharSequence message, int duration) {
        // Unlike the other constructors, this one checks the message for null itself, and it skips
        // creation when the dialog has no window or decor view.
        Window window = dialog.getWindow();
        if (window != null && window.getDecorView() != null && message != null) {
            init(window.getDecorView(), message, duration);
        }
    }

    public static SnackbarBuilder makeForActivity(@NonNull Activity activity, CharSequence message, int duration) {
        return new SnackbarBuilder(activity, message, duration);
    }

    public static SnackbarBuilder makeForDialog(@NonNull Dialog dialog, CharSequence message, int duration) {
        return new SnackbarBuilder(dialog, message, duration);
    }

    public static SnackbarBuilder makeForView(View view, CharSequence message, int duration) {
        return new SnackbarBuilder(view, message, duration);
    }

    public static SnackbarBuilder makeForPopupWindow(@NonNull PopupWindow popupWindow, CharSequence message, int duration) {
        return new SnackbarBuilder(popupWindow, message, duration);
    }

    /**
     * Inserts into the snackbar's own layout at index, so 0 places the view before the message and
     * getChildCount() places it after the last child; the cast expects the view to be a
     * SnackbarLayout.
     */
    private SnackbarBuilder addCustomView(View snackbarView, int index) {
        if (snackbar != null) {
            ((SnackbarLayout) snackbar.getView()).addView(snackbarView, index);
        }
        return this;
    }

    /**
     * Replaces the padding of one side of the message view and keeps the other three as they are;
     * an unrecognised direction changes nothing.
     */
    private void applyMessagePadding(int value, int direction) {
        if (snackbar == null) {
            return;
        }
        View text = snackbar.getView().findViewById(R.id.snackbar_text);
        switch (direction) {
            case PADDING_TOP:
                text.setPadding(text.getPaddingLeft(), value, text.getPaddingRight(), text.getPaddingBottom());
                break;
            case PADDING_RIGHT:
                text.setPadding(text.getPaddingLeft(), text.getPaddingTop(), value, text.getPaddingBottom());
                break;
            case PADDING_LEFT:
                text.setPadding(value, text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom());
                break;
            case PADDING_BOTTOM:
                text.setPadding(text.getPaddingLeft(), text.getPaddingTop(), text.getPaddingRight(), value);
                break;
        }
    }

    /**
     * Stacks the icon below the message. It first switches the layout to vertical and centered,
     * then appends the icon at the end. The icon-gap padding goes under the message and the
     * vertical padding above it, and the icon gets a bottom margin and a minimum width from the
     * icon dimension.
     */
    public SnackbarBuilder addIconBottom(View iconView) {
        if (snackbar == null) {
            return this;
        }
        setOrientationCentered(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical_mt);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        applyMessagePadding(iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_message_icon_padding_mt), PADDING_BOTTOM);
        applyMessagePadding(iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical_mt), PADDING_TOP);

        iconView.setLayoutParams(params);
        snackbar.getView().setMinimumWidth(iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_minwidth_mt));
        addCustomView(iconView, getChildCount());
        return this;
    }

    /**
     * Mirror of addIconBottom: the icon goes in at index 0, above the message, so the icon gap
     * becomes the message's top padding and the icon gets a top margin instead.
     */
    public SnackbarBuilder addIconTop(View iconView) {
        if (snackbar == null) {
            return this;
        }
        setOrientationCentered(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical_mt);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        applyMessagePadding(iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_message_icon_padding_mt), PADDING_TOP);
        applyMessagePadding(iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_padding_vertical_mt), PADDING_BOTTOM);

        iconView.setLayoutParams(params);
        snackbar.getView().setMinimumWidth(iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_minwidth_mt));
        addCustomView(iconView, 0);
        return this;
    }

    /**
     * Like addIconBottom but with caller-supplied pixel values: l, t, r and b become the message
     * padding and bottomMargin becomes the icon's bottom margin, with the icon appended below the
     * message.
     */
    public SnackbarBuilder addIconWithMargins(View iconView, int l, int t, int r, int b, int bottomMargin) {
        if (snackbar == null) {
            return this;
        }
        setOrientationCentered(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = bottomMargin;
        params.gravity = Gravity.CENTER_HORIZONTAL;

        applyMessagePadding(l, PADDING_LEFT);
        applyMessagePadding(t, PADDING_TOP);
        applyMessagePadding(r, PADDING_RIGHT);
        applyMessagePadding(b, PADDING_BOTTOM);

        iconView.setLayoutParams(params);
        snackbar.getView().setMinimumWidth(iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_minwidth_mt));
        addCustomView(iconView, getChildCount());
        return this;
    }

    /**
     * Keeps the current orientation and inserts the icon before the message, vertically centered,
     * with the icon-to-message gap applied as the message's left padding; without a snackbar both
     * helper calls do nothing.
     */
    public SnackbarBuilder addIconStart(View iconView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        applyMessagePadding(iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_message_margin_mt), PADDING_LEFT);

        params.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(params);
        addCustomView(iconView, 0);
        return this;
    }

    /**
     * Same as addIconStart, except that it appends the icon after the last child and applies the
     * gap as the message's right padding.
     */
    public SnackbarBuilder addIconEnd(View iconView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        applyMessagePadding(iconView.getContext().getResources().getDimensionPixelOffset(R.dimen.snackbar_design_icon_message_margin_mt), PADDING_RIGHT);

        params.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(params);
        addCustomView(iconView, getChildCount());
        return this;
    }

    /**
     * An existing GradientDrawable is reused and therefore edited in place, and a ColorDrawable
     * becomes a new one of the same colour. Anything else, null included, yields a blank new
     * drawable that drops the old background.
     */
    private GradientDrawable toGradientDrawable(Drawable drawable) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (drawable instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable) drawable;
        } else if (drawable instanceof ColorDrawable) {
            gradientDrawable.setColor(((ColorDrawable) drawable).getColor());
        }
        return gradientDrawable;
    }

    /**
     * A null view or a null or empty message returns early and leaves snackbar null; otherwise the
     * snackbar is created with Gravity.CENTER on the view and given the default rounded corners.
     */
    private void init(View view, CharSequence message, int duration) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        snackbar = Snackbar.makeWithGravity(view, message, duration, Gravity.CENTER);
        setCornerRadius(dpToPx(view.getContext(), CORNER_RADIUS_DP));
    }

    public SnackbarBuilder setBackgroundColor(int color) {
        if (snackbar != null) {
            // View.setBackgroundColor swaps the background for a plain ColorDrawable, so the
            // corner radius is applied again to turn it back into a rounded GradientDrawable.
            snackbar.getView().setBackgroundColor(color);
            setCornerRadius(dpToPx(snackbar.getView().getContext(), CORNER_RADIUS_DP));
        }
        return this;
    }

    public SnackbarBuilder setBackgroundColorHex(String colorHex) {
        if (snackbar != null) {
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
            // IllegalArgumentException for a string it cannot read.
            snackbar.getView().setBackgroundColor(Color.parseColor(colorHex));
            setCornerRadius(dpToPx(snackbar.getView().getContext(), CORNER_RADIUS_DP));
        }
        return this;
    }

    public SnackbarBuilder setBackgroundResource(int resid) {
        if (snackbar != null) {
            // The resource replaces the rounded background as it is; corners are only restored by
            // a later setCornerRadius call.
            snackbar.getView().setBackgroundResource(resid);
        }
        return this;
    }

    public SnackbarBuilder setActionTextColor(int color) {
        if (snackbar != null) {
            Button button = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
            button.setTextColor(color);
        }
        return this;
    }

    /**
     * 四边设置相同的margin.
     */
    public SnackbarBuilder setMarginAll(int margin) {
        if (snackbar != null) {
            return setMargins(margin, margin, margin, margin);
        }
        return this;
    }

    public SnackbarBuilder setGravity(int gravity) {
        if (snackbar != null) {
            snackbar.setGravity(gravity);
        }
        return this;
    }

    public SnackbarBuilder setMargins(int l, int t, int r, int b) {
        if (snackbar != null) {
            // Margins take effect only when the snackbar view's layout params support margins,
            // which depends on the parent it sits in; otherwise a warning is logged and nothing
            // changes.
            if (snackbar.getView().getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                snackbar.setMargins(l, t, r, b);
            } else {
                Log.w("SnackbarBuilder", "the LayoutParams of view is not instanceof MarginLayoutParams");
            }
        }
        return this;
    }

    public SnackbarBuilder setMessageText(String message) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setText(message);
        }
        return this;
    }

    @Deprecated
    @TargetApi(17)
    public SnackbarBuilder setMessageCentered() {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // TEXT_ALIGNMENT_GRAVITY makes the gravity setting on the next line decide the text
            // placement instead of a text alignment.
            textView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            textView.setGravity(Gravity.CENTER);
        }
        return this;
    }

    public SnackbarBuilder setMessageTextColor(int color) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
        }
        return this;
    }

    public SnackbarBuilder setMessageTextColorHex(String colorHex) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.parseColor(colorHex));
        }
        return this;
    }

    public SnackbarBuilder setMessagePaddingHorizontal(int start, int end) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // Only left and right are replaced; top and bottom come from the compound padding,
            // which also includes space for any compound drawable.
            textView.setPadding(start, textView.getCompoundPaddingTop(), end, textView.getCompoundPaddingBottom());
        }
        return this;
    }

    public SnackbarBuilder setMessagePaddingVertical(int top, int bottom) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // Only top and bottom are replaced; left and right come from the compound padding,
            // which also includes space for any compound drawable.
            textView.setPadding(textView.getCompoundPaddingLeft(), top, textView.getCompoundPaddingRight(), bottom);
        }
        return this;
    }

    public SnackbarBuilder setMessagePadding(int left, int top, int right, int bottom) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setPadding(left, top, right, bottom);
        }
        return this;
    }

    public SnackbarBuilder setMessageLineSpacing(float add, float multi) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setLineSpacing(add, multi);
        }
        return this;
    }

    public SnackbarBuilder setMessageTextSize(int spValue) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // TextView.setTextSize(float) reads the value as scaled pixels, so 14 means 14 sp.
            textView.setTextSize(spValue);
        }
        return this;
    }

    public SnackbarBuilder setMessageMaxWidth(int pixels) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // The limit is in pixels, not dp; dpToPx converts a dp value first.
            textView.setMaxWidth(pixels);
        }
        return this;
    }

    public SnackbarBuilder setSwipeEnabled(boolean enabled) {
        if (snackbar != null) {
            snackbar.reparent(enabled);
        }
        return this;
    }

    public SnackbarBuilder setSnackbarWidth(int widthInPixels) {
        if (snackbar != null) {
            // Writing the params back through setLayoutParams requests a new layout; a view with
            // no layout params keeps its width.
            ViewGroup.LayoutParams params = snackbar.getView().getLayoutParams();
            if (params != null) {
                params.width = widthInPixels;
                snackbar.getView().setLayoutParams(params);
            }
        }
        return this;
    }

    /**
     * Sets the snackbar's gravity, despite the name: callers pass Gravity flags here.
     */
    public SnackbarBuilder setSnackbarHeight(int heightInPixels) {
        if (snackbar != null) {
            snackbar.setGravity(heightInPixels);
        }
        return this;
    }

    public SnackbarBuilder setOrientationCentered(int orientation) {
        // Works only when the snackbar view is a SnackbarLayout. It centres the message and the
        // layout horizontally, lets the message wrap its width, centres the snackbar itself and
        // then applies the orientation; the icon methods call it with VERTICAL before inserting
        // the icon.
        if (snackbar != null && snackbar.getView() instanceof SnackbarLayout) {
            LinearLayout snackbarLayout = (LinearLayout) snackbar.getView();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) snackbarLayout.findViewById(R.id.snackbar_text).getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // The layout's 0dp width only suits the horizontal row; stacked, the message wraps.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            snackbarLayout.findViewById(R.id.snackbar_text).setLayoutParams(params);
            snackbarLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            setGravity(Gravity.CENTER);

            snackbarLayout.setOrientation(orientation);
        }
        return this;
    }

    public SnackbarBuilder setCornerRadius(float radius) {
        if (snackbar != null) {
            GradientDrawable gradientDrawable = toGradientDrawable(snackbar.getView().getBackground());
            if (gradientDrawable != null) {
                // Negative radii are clamped to 0, so -4 gives square corners; the drawable is set
                // back as the background because toGradientDrawable may have built a new one.
                gradientDrawable.setCornerRadius(radius <= 0 ? 0 : radius);
                snackbar.getView().setBackground(gradientDrawable);
            }
        }
        return this;
    }

    /**
     * 可以手动设置是否为单行.
     */
    public SnackbarBuilder setMessageSingleLine(boolean singleLine) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setSingleLine(singleLine);
        }
        return this;
    }

    public SnackbarBuilder setAnimationDuration(int type) {
        if (snackbar != null) {
            snackbar.setType(type);
        }
        return this;
    }

    public void show() {
        // Does nothing when no snackbar was created, for example for an empty message.
        if (snackbar != null) {
            snackbar.show();
        }
    }

    public SnackbarBuilder dismiss() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        return this;
    }

    public int getHeight() {
        if (snackbar != null) {
            // The height is 0 before the view has been laid out, and 0 is also returned when no
            // snackbar exists.
            return snackbar.getView().getHeight();
        }
        return 0;
    }

    public int getChildCount() {
        if (snackbar != null) {
            // Counts the direct children of the snackbar view; the icon methods pass it as the
            // insertion index to append at the end.
            return ((ViewGroup) snackbar.getView()).getChildCount();
        }
        return 0;
    }

    public View getView() {
        if (snackbar != null) {
            return snackbar.getView();
        }
        // Null when no snackbar was created, so callers must check the result.
        return null;
    }

    public boolean isShown() {
        if (snackbar != null) {
            return snackbar.isShown();
        }
        return false;
    }

    public static int dpToPx(@NonNull Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Multiplies by the display density and truncates: 6 dp at density 2.75 is 16.5, returned
        // as 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
