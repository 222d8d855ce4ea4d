/*
 * Defines the per-style part of a list row: each subclass inflates its own layout, keeps
 * references to its child views and implements the text, hint, image, arrow, tag and color
 * accessors, often as no-ops when its layout has no such view. create picks the subclass from an
 * MtListItem style int. Callers must call createView, then bindViews with its result, before any
 * accessor or readAttributes, because the shown subclasses use their stored child views without
 * null checks.
 */
package com.meituan.android.common.ui.listview.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.common.ui.listview.MtListItem;
import com.meituan.android.common.ui.listview.extension.BaseMtListItemExtension;

/**
 * 列表视图项目的帮助类，实际上这才是Holder
 */
abstract public class BaseMtListItemHolder {
    /**
     * 根据样式创建对应的holder，未知样式返回null
     */
    public static BaseMtListItemHolder create(int style) {
        // For example, STYLE_SHOWMORE (7) gives a show-more holder and STYLE_QUESTION (4) gives a
        // question holder.
        if (style == MtListItem.STYLE_ONELINE) {
            return new MtListItemOneLineHolder();
        } else if (style == MtListItem.STYLE_SHOWMORE) {
            return new MtListItemShowMoreHolder();
        }else if (style == MtListItem.STYLE_TWOLINE) {
            return new MtListItemTwoLineHolder();
        } else if (style == MtListItem.STYLE_THREELINE) {
            return new MtListItemThreeLineHolder();
        } else if (style == MtListItem.STYLE_ADDRESS) {
            return new MtListItemAddressHolder();
        } else if (style == MtListItem.STYLE_QUESTION) {
            return new  MtListItemQuestionHolder();
        }
        else {
            // Ints with no style constant, such as 5 or 6, give null.
            return null;
        }
    }

    /**
     * 获得内容区文本内容
     */
    public abstract String getText();

    /**
     * 设置内容区文本内容
     * @param text
     */
    public abstract void setText(String text);

    /**
     * 获得副标题文字
     */
    public abstract String getHint();

    /**
     * 设置副标题文字
     * @param hint
     */
    public abstract void setHint(String hint);

    /**
     * 获得图片
     */
    public abstract Drawable getImage();

    /**
     * 设置图片
     * @param drawable
     */
    public abstract void setImage(Drawable drawable);

    /**
     * 右箭头是否可见
     */
    public abstract boolean isRightArrowVisible();

    /**
     * 设置右箭头是否可见
     * @param visible
     */
    public abstract void setRightArrowVisible(boolean visible);

    /**
     * 按照不同布局进行初始化。
     * @param context context对象，譬如Activity
     * @return 新的视图对象
     */
    public abstract View createView(Context context, ViewGroup parent);

    /**
     * 设置图片大小
     * @param size 图片大小
     */
    public abstract void setImageSize(int size);

    /**
     * 设置底部hint的样式
     * @param style
     */
    public abstract void setHintColorStyle(int style);

    /**
     * String泛化toString方法，防止空指针
     * @param data
     */
    String toSafeString(CharSequence data) {
        // TextUtils.isEmpty treats null and zero length alike, so both give "" and this method
        // never returns null.
        if (!TextUtils.isEmpty(data)) {
            return data.toString();
        }
        return "";
    }

    /**
     * 获取副文本
     */
    public abstract String getSubtitle();

    /**
     * 设置副文本
     */
    public abstract void setSubtitle(String text);

    /**
     * 设置item 主标题颜色
     */
    public abstract void setTextColor(int textColor);

    public abstract void setTag(String text);

    public abstract String getTag();

    public abstract void setTagColor(int tagColor);

    /**
     * 设置文字列表样式
     */
    public abstract void setShowMoreStyle(int showMoreStyle);

    /**
     * 读取View xml 中的属性
     * @param context
     * @param attrs
     */
    public abstract void readAttributes(Context context, AttributeSet attrs);
    /**
     * 保存view中的子视图
     * @param view
     */
    public abstract void bindViews(View view);

    /**
     * 判断是否可以接收额外功能
     */
    public boolean acceptExtension(BaseMtListItemExtension extension) {
        // MtListItem.setExtension attaches an extension only when this returns true, so a subclass
        // can override it to refuse some extensions.
        return true;
    }



}
