package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.epassport.base.R;

import java.util.ArrayList;

/**
 * 带一个清除按钮的 EditText
 */
public class InputClearEditText extends MultipleDrawableEditText {
    
    /**
     * Clear button image; buildIconSizes and buildIconListeners recognise it by reference, so it
     * must remain the same instance.
     */
    private Drawable clearIcon;
    
    /**
     * Reused list that getIcons rebuilds on every call; it holds either the clear icon or nothing.
     */
    private ArrayList<Drawable> activeIcons;
    
    /**
     * Pixel width applied only to the clear icon, like iconHeight below; both default to
     * defaultDrawableSize and can be overridden by ep_iconWidth and ep_iconHeight.
     */
    private int iconWidth;
    
    private int iconHeight;

    /**
     * Optional replacement for the default clear behaviour of emptying the text.
     */
    private OnClickListener customClearListener;
    
    /**
     * The listener actually attached to the clear icon; it checks customClearListener at click
     * time, so setting a custom listener later needs no icon rebuild.
     */
    private OnClickListener clearClickProxy;
    
    public InputClearEditText(Context context) {
        super(context);
        // Sizes are set before initAttributes, which overwrites them only when attributes are
        // given.
        iconHeight = iconWidth = defaultDrawableSize;
        this.initAttributes(null);
    }
    
    public InputClearEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iconHeight = iconWidth = defaultDrawableSize;
        this.initAttributes(attrs);
    }
    
    public InputClearEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconHeight = iconWidth = defaultDrawableSize;
        this.initAttributes(attrs);
    }
    
    /**
     * 重新构造图片的大小数组，使 clear 图标的大小为自定义的大小
     * 
     * @param icons 图片数组
     * @return 对应图片的大小数组
     */
    private int[][] buildIconSizes(Drawable[] icons) {
        // Returns a parallel array of {width, height} per icon: the configured size for the clear
        // icon and the intrinsic size for any other. Null or empty input returns null.
        if (icons != null && icons.length > 0) {
            int[][] iconsSizes = new int[icons.length][];
            for (int i = 0; i < icons.length; i++) {
                final Drawable icon = icons[i];
                iconsSizes[i] = new int[2];
                if (icon == clearIcon) {
                    iconsSizes[i][0] = iconWidth;
                    iconsSizes[i][1] = iconHeight;
                } else {
                    iconsSizes[i][0] = icon.getIntrinsicWidth();
                    iconsSizes[i][1] = icon.getIntrinsicHeight();
                }
            }
            return iconsSizes;
        }
        return null;
    }
    
    /**
     * 为 clear 图标添加对应的监听器
     * 
     * @param icons 图片数组
     * @return 对应图片的点击事件数组
     */
    private OnClickListener[] buildIconListeners(Drawable[] icons) {
        if (icons != null && icons.length > 0) {
            OnClickListener[] iconListeners = new OnClickListener[icons.length];
            for (int i = 0; i < icons.length; i++) {
                // Only the clear icon gets a listener; every other slot stays null.
                if (icons[i] == clearIcon) {
                    iconListeners[i] = clearClickProxy;
                } else {
                    iconListeners[i] = null;
                }
            }
            return iconListeners;
        }
        return null;
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = (getContext()).obtainStyledAttributes(attrs,
                    R.styleable.InputClearEditText);
            iconWidth = a.getDimensionPixelSize(
                    R.styleable.InputClearEditText_ep_iconWidth,
                    defaultDrawableSize);
            iconHeight = a.getDimensionPixelSize(
                    R.styleable.InputClearEditText_ep_iconHeight,
                    defaultDrawableSize);
            a.recycle();
        }

        // Loaded before the initial getIcons call, which compares against it.
        clearIcon = getContext().getResources().getDrawable(
                R.drawable.epassport_selector_clear_text);
        clearClickProxy = new onClearIconClickListenerProxyImpl();
        
        // 对 clear 图标进行初始化
        Drawable[] iconsInitial = getIcons();
        // Icons, sizes and listeners are passed as arrays matched by index; with empty text or a
        // disabled view, the icon array is empty and both helper results are null.
        setRightDrawablesWithSizes(iconsInitial, buildIconSizes(iconsInitial),
                buildIconListeners(iconsInitial));
        
        // Clear 图标根据输入内容动态添加或移除
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Do nothing
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Do nothing
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so the icon appears with the first character and
                // disappears once the text is emptied; this path does not check focus.
                Drawable[] icons = getIcons();
                setRightDrawablesWithSizes(icons, buildIconSizes(icons),
                        buildIconListeners(icons));
            }
        });
    }

    /**
     * 获取被激活的图标
     * 
     * @return 被激活的图标
     */
    private Drawable[] getIcons() {
        if (this.activeIcons == null) {
            this.activeIcons = new ArrayList<Drawable>();
        }
        this.activeIcons.clear();
        
        // The clear icon is active only for non-empty text on an enabled view.
        if (!TextUtils.isEmpty(getText().toString()) && this.isEnabled()) {
            this.activeIcons.add(this.clearIcon);
        }
        
        // Sized to the list, so toArray fills this array instead of allocating another.
        Drawable[] icons = new Drawable[this.activeIcons.size()];
        return this.activeIcons.toArray(icons);
    }
    
    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        Drawable[] icons;
        // Losing focus removes all right icons; gaining focus restores the clear icon if the text
        // is non-empty.
        if (focused) {
            icons = getIcons();
        } else {
            icons = new Drawable[] {};
        }
        setRightDrawablesWithSizes(icons, buildIconSizes(icons), buildIconListeners(icons));
    }

    /**
     * 自定义 clear 图标的点击监听代理事件
     */
    private class onClearIconClickListenerProxyImpl implements OnClickListener {
        
        @Override
        public void onClick(View v) {
            // A custom listener fully replaces the default, so the text is not cleared unless that
            // listener clears it.
            if (customClearListener != null) {
                customClearListener.onClick(v);
            } else {
                // Emptying the text triggers afterTextChanged, which removes the clear icon.
                setText("");
            }
        }
    }

    /**
     * 设置 clear 图标的点击事件
     * 
     * @param clickListener 点击事件
     */
    public void setOnClearIconClickListener(OnClickListener clickListener) {
        // Null restores the default clearing; because clearClickProxy reads this field at click
        // time, the change applies from the next click.
        this.customClearListener = clickListener;
    }
}
