/*
 * Extends the AppCompat Toolbar to pad its navigation button and title by attribute-given pixel
 * amounts and, when enabled, to hide the button, draw its icon at the title's left and give the
 * title the navigation click listener. Toolbar's private child views are reached by reflection,
 * with the Field objects cached statically for every instance. The padding runs once inside
 * onMeasure behind a flag that addView, setTitle and setNavigationIcon clear, and the toolbar is
 * then measured again.
 */
package com.sankuai.android.spawn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sankuai.android.spawn.R;

import java.lang.reflect.Field;

/**
 * A {@link androidx.appcompat.widget.Toolbar} that applies custom padding to the
 * navigation button and title, and can optionally show the navigation icon inside the title.
 */
public class MtToolbar extends Toolbar {

    /**
     * From navUseTitle, false by default; checked in addView and in onMeasure's two-view branch.
     */
    private boolean useTitleForNav;
    /**
     * Pixel paddings from navPaddingLeft and navPaddingRight, where -1 means unset; onMeasure
     * applies nothing unless both are zero or more.
     */
    private int navPaddingLeft;
    private int navPaddingRight;

    /**
     * True once onMeasure has padded the current title and icon; cleared so the next measure pass
     * redoes the work.
     */
    private boolean layoutDone;
    /**
     * Set after a title view is configured, so later adds skip styling and
     * setNavigationOnClickListener forwards to the title.
     */
    private boolean titleStyled;

    private OnClickListener navClickListener;

    /**
     * Each stays null if its lookup fails, and the matching getter then returns null.
     */
    static Field tempMarginsField;
    static Field titleViewField;
    static Field navButtonField;

    public MtToolbar(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public MtToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MtToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Zeroes the first two entries of Toolbar's private mTempMargins array; expects that array to
     * exist with at least two entries, and a failed lookup or access is only printed.
     */
    private void clearTempMargins() {
        if (tempMarginsField == null) {
            try {
                tempMarginsField = Toolbar.class.getDeclaredField("mTempMargins");
                tempMarginsField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (tempMarginsField != null) {
            int[] mTempMargins;
            try {
                mTempMargins = (int[]) tempMarginsField.get(this);
                mTempMargins[0] = 0;
                mTempMargins[1] = 0;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MtToolbar, defStyle, 0);
        navPaddingLeft = a.getDimensionPixelSize(R.styleable.MtToolbar_navPaddingLeft, -1);
        navPaddingRight = a.getDimensionPixelSize(R.styleable.MtToolbar_navPaddingRight, -1);
        useTitleForNav = a.getBoolean(R.styleable.MtToolbar_navUseTitle, false);

        a.recycle();
    }

    private void resetLayoutDone() {
        layoutDone = false;
    }

    private void styleTitleView() {
        if (titleStyled) {
            return;
        }
        TextView titleView = getTitleView();
        if (titleView != null) {
            // The child is already added, so its layout params exist; MATCH_PARENT height with
            // vertical centring gives the title a full-height tap area.
            ViewGroup.LayoutParams lp = titleView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            titleView.setLayoutParams(lp);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            // This takes the listener held at this moment. A later setNavigationOnClickListener
            // passes its listener to the title directly once it is styled.
            titleView.setOnClickListener(navClickListener);
            titleStyled = true;
        }
    }

    /**
     * Returns Toolbar's navigation ImageButton, or null if the field is missing, unreadable or not
     * yet filled by Toolbar.
     */
    private ImageButton getNavButton() {
        if (navButtonField == null) {
            try {
                navButtonField = Toolbar.class.getDeclaredField("mNavButtonView");
                navButtonField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (navButtonField != null) {
            try {
                return (ImageButton) navButtonField.get(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private TextView getTitleView() {
        if (titleViewField == null) {
            try {
                titleViewField = Toolbar.class.getDeclaredField("mTitleTextView");
                titleViewField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        if (titleViewField != null) {
            try {
                return (TextView) titleViewField.get(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Any added child may be the title view, so styling is tried after each add until one
        // succeeds.
        if (useTitleForNav) {
            styleTitleView();
        }
        resetLayoutDone();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With navPaddingLeft 16 and navPaddingRight 8 and both views shown, the button gets
        // (16,0,0,0) and the title (0,0,8,0); with useTitleForNav the title gets (16,0,8,0) and
        // the button is hidden.
        if (!layoutDone && navPaddingLeft >= 0 && navPaddingRight >= 0) {
            TextView titleView = getTitleView();
            ImageButton navButton = getNavButton();

            // A measured width of zero counts as absent, sending the pass to the single-view
            // branch, where the one present view gets both paddings.
            boolean hasTitleView = titleView != null && titleView.getMeasuredWidth() > 0;
            boolean hasNavButton = navButton != null && navButton.getMeasuredWidth() > 0;

            if (hasTitleView && hasNavButton) {
                if (useTitleForNav) {
                    navButton.setVisibility(View.GONE);
                    titleView.setPadding(navPaddingLeft, 0, navPaddingRight, 0);
                    // The button's current drawable becomes the title's left compound drawable at
                    // intrinsic size.
                    titleView.setCompoundDrawablesWithIntrinsicBounds(navButton.getDrawable(), null,
                            null, null);
                } else {
                    navButton.setPadding(navPaddingLeft, 0, 0, 0);
                    titleView.setPadding(0, 0, navPaddingRight, 0);
                }
            } else {
                if (hasTitleView) {
                    titleView.setPadding(navPaddingLeft, 0, navPaddingRight, 0);
                } else if (hasNavButton) {
                    navButton.setPadding(navPaddingLeft, 0, navPaddingRight, 0);
                }
            }
            layoutDone = true;
            // Measured again because the new padding, visibility and drawable change the sizes
            // from the first pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(icon);
        resetLayoutDone();
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        super.setNavigationOnClickListener(listener);
        // Kept so the title view can receive the same listener when useTitleForNav is set. If the
        // title is already styled, it receives the listener here.
        navClickListener = listener;
        TextView titleView = titleStyled ? getTitleView() : null;
        if (titleView != null) {
            titleView.setOnClickListener(listener);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // A title can create the title view or change its width, so paddings are redone on the
        // next measure.
        resetLayoutDone();
    }
}
