/*
 * Shows a full-width popup whose content sits on a tinted mask layer, placed in one of three ways:
 * centered over the screen, filling the space above an anchor view, or filling the space below it.
 * Content is installed first through inflateContent, setContent or setContentWithParams, which
 * wrap it in the mask built by createLayout. A show method must come after that, because it casts
 * the content's layout params to FrameLayout.LayoutParams and sets their gravity. The show method
 * records showType, and the overridden dismiss reads it to pick the matching exit animation. The
 * window is removed only after that animation ends.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.meituan.android.common.ui.R;

/**
 * 蒙板弹框
 */
public class MongoliaPopupWindow {

    /**
     * Context used to build the mask, inflate content and load the animation resources.
     */
    private Context context;
    /**
     * Anonymous subclass whose dismiss plays an exit animation on contentView before really
     * closing.
     */
    private PopupWindow popupWindow;
    private View contentView;
    /**
     * Set by each show method; starts as CENTER, so a dismiss before any show uses the fade-out.
     */
    private ShowType showType = ShowType.CENTER;
    private Animation showAnimation;
    private Animation dismissAnimation;
    private PopupWindow.OnDismissListener dismissListener;
    private View.OnClickListener backgroundClickListener;

    public MongoliaPopupWindow(Context context) {
        this.context = context;
        popupWindow = new PopupWindow() {
            @Override
            public void dismiss() {
                // Called on every dismiss, including a tap on the mask, so contentView must
                // already be set.
                Animation animation = getDismissAnimation(showType);
                // Registering a listener replaces any earlier one, so a custom dismiss animation
                // reused across dismisses keeps only the newest listener.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // run the real dismiss after the animation callback has returned
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissWithoutAnimation();
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The window stays on screen while this runs; only the posted callback removes it.
                contentView.startAnimation(animation);

                // The listener fires as soon as the exit animation starts, before the window is
                // actually gone.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            private void dismissWithoutAnimation() {
                // Calls PopupWindow's own dismiss, bypassing the override above, which would
                // otherwise start the animation again.
                super.dismiss();
            }
        };
        popupWindow.setAnimationStyle(R.style.MongoliaPopupWindowAnimation);
        // Focusable and outside-touchable let the window take key events and react to touches
        // outside its bounds; setBackgroundDrawable gives it an empty background drawable.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public View inflateContent(final int contentLayoutId) {
        FrameLayout mask = createLayout();
        // Inflating with the mask as parent but not attached yields FrameLayout.LayoutParams from
        // the XML, which the show methods cast and modify.
        contentView = LayoutInflater.from(context).inflate(contentLayoutId, mask, false);
        mask.addView(contentView);
        popupWindow.setContentView(mask);

        return contentView;
    }

    public void setContent(final View content) {
        setContentWithParams(content, null);
    }

    public void setContentWithParams(final View content, final FrameLayout.LayoutParams params) {
        contentView = content;

        final FrameLayout mask = createLayout();
        // Without explicit params the content spans the mask's width and wraps its own height.
        final FrameLayout.LayoutParams finalParams
            = null == params ?
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT) : params;
        mask.addView(content, finalParams);
        popupWindow.setContentView(mask);
    }

    /**
     * The background click listener is read here, at content-setting time, so
     * setOnBackgroundClickListener must be called before the content is set. Without a listener,
     * tapping the mask dismisses the popup.
     */
    protected FrameLayout createLayout() {
        FrameLayout mask = new FrameLayout(context);
        mask.setBackgroundResource(R.color.commonui_mongolia_popup_window_bg);
        if (null != backgroundClickListener) {
            mask.setOnClickListener(backgroundClickListener);
        } else {
            mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return mask;
    }

    public void showAboveAnchor(final View anchor) {
        // Acts as a toggle: calling a show method while visible closes the popup instead.
        if (isShowing()) {
            dismiss();
            return;
        }

        this.showType = ShowType.ANCHOR_TOP;

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Anchor's top edge on screen minus the top of the visible frame, e.g. anchor at y 600
        // with frame top 72 gives a 528 px window ending at the anchor.
        int anchorY = getLocationY(anchor) - getWindowTop(anchor);
        popupWindow.setHeight(anchorY);
        ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL
            | Gravity.BOTTOM;

        Animation animation = getShowAnimation(showType);
        contentView.startAnimation(animation);
        // The content animation starts before the window is shown, so it plays as the popup
        // appears.
        popupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
    }

    public void showBelowAnchor(final View anchor) {
        if (isShowing()) {
            dismiss();
            return;
        }

        this.showType = ShowType.ANCHOR_BOTTOM;

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Space from the anchor's bottom edge to the visible frame's bottom, e.g. frame bottom
        // 1920, anchor y 200, height 100 gives 1620 px; Gravity.BOTTOM pins the window to the
        // screen bottom.
        int anchorY = getWindowBottom(anchor) - getLocationY(anchor) - anchor.getHeight();
        popupWindow.setHeight(anchorY);
        ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL
            | Gravity.TOP;

        Animation animation = getShowAnimation(showType);
        contentView.startAnimation(animation);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void showCentered(View anchor) {
        if (isShowing()) {
            dismiss();
            return;
        }

        this.showType = ShowType.CENTER;

        // Fills the window; the anchor only supplies the window token for showAtLocation.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = Gravity.CENTER;

        Animation animation = getShowAnimation(showType);
        contentView.startAnimation(animation);
        popupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Goes through the animated override, not an immediate close.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnDismissListener(final PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * A custom animation replaces the built-in choice for all three show types, and the same
     * instance is reused on every show.
     */
    public void setShowAnimation(Animation showAnimation) {
        this.showAnimation = showAnimation;
    }

    public void setOnBackgroundClickListener(View.OnClickListener clickListener) {
        this.backgroundClickListener = clickListener;
    }

    public void setDismissAnimation(Animation animation) {
        this.dismissAnimation = animation;
    }

    /**
     * Y coordinate of the view's top edge in screen coordinates.
     */
    private int getLocationY(final View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Visible display frame excludes system decorations such as the status bar.
     */
    private int getWindowTop(final View view) {
        final Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    private int getWindowBottom(final View view) {
        final Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    /**
     * A custom animation wins; otherwise each call loads a fresh instance of the resource that
     * matches the type.
     */
    private Animation getShowAnimation(final ShowType type) {
        if (null != showAnimation) {
            return showAnimation;
        }

        Animation animation = null;

        switch (type) {
            case CENTER:
                animation = AnimationUtils.loadAnimation(context, R.anim.commonui_fade_in);
                break;
            case ANCHOR_TOP:
                animation = AnimationUtils.loadAnimation(context,
                    R.anim.commonui_mongolia_top_popup_window_bottom_in);
                break;
            case ANCHOR_BOTTOM:
                animation = AnimationUtils.loadAnimation(context,
                    R.anim.commonui_mongolia_bottom_popup_window_bottom_in);
                break;
            default:
                break;
        }

        return animation;
    }

    /**
     * Mirrors getShowAnimation with the exit resources for each show type.
     */
    private Animation getDismissAnimation(final ShowType type) {
        if (null != dismissAnimation) {
            return dismissAnimation;
        }

        Animation animation = null;

        switch (type) {
            case CENTER:
                animation = AnimationUtils.loadAnimation(context, R.anim.commonui_fade_out);
                break;
            case ANCHOR_TOP:
                animation = AnimationUtils.loadAnimation(context,
                    R.anim.commonui_mongolia_top_popup_window_bottom_out);
                break;
            case ANCHOR_BOTTOM:
                animation = AnimationUtils.loadAnimation(context,
                    R.anim.commonui_mongolia_bottom_popup_window_out);
                break;
            default:
                break;
        }

        return animation;
    }

    private enum ShowType {
        CENTER,
        ANCHOR_TOP,
        ANCHOR_BOTTOM
    }
}
