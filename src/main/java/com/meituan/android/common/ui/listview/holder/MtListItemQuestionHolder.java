/*
 * Backs the QUESTION row style: a title, a hint, a right arrow and a tag text view whose
 * background can be tinted. From XML, readAttributes fills the title and hint, tints the tag when
 * a color is given and shows the arrow unless the attribute turns it off. The hint is hidden when
 * it is empty, there is no image, and setTag does nothing, so the tag text comes only from the
 * layout or from code that writes to the public tagView field.
 */
package com.meituan.android.common.ui.listview.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

/**
 * 问题样式Item
 */
public class MtListItemQuestionHolder extends  BaseMtListItemHolder {

    public TextView titleView;
    public TextView hintView;
    public ImageView arrowView;
    public AppCompatTextView tagView;

    @Override
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.commonui_list_item_title);
        hintView = (TextView) view.findViewById(R.id.commonui_list_item_hint);
        arrowView = (ImageView) view.findViewById(R.id.commonui_list_item_rightarrow);
        // The cast requires the layout's tag view to be an AppCompatTextView, not just a TextView.
        tagView = (AppCompatTextView) view.findViewById(R.id.commonui_list_item_tag);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(
                R.layout.commonui_list_item_question, parent, false);
    }

    @Override
    public void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MtListItem);
        final String mainTitle = ta.getString(R.styleable.MtListItem_itemMainTitle);
        final String subTitle = ta.getString(R.styleable.MtListItem_itemDescription);
        // -1 is the "no color" value; setTagColor skips tinting for it, so the layout's own
        // background stays.
        final int tagColor = ta.getColor(R.styleable.MtListItem_itemTagColor, -1);
        // 箭头默认显示
        final boolean showArrow = ta.getBoolean(R.styleable.MtListItem_showRightArrow, true);
        ta.recycle();

        // 设置标题文字
        setText(mainTitle);
        // 设置副标题文字
        setHint(subTitle);

        setTagColor(tagColor);

        // 设置箭头是否显示
        setRightArrowVisible(showArrow);
    }

    /**
     * 获得内容区文本内容
     */
    @Override
    public String getText() {
        return toSafeString(titleView.getText());
    }

    /**
     * 设置内容区文本内容
     * @param text
     */
    @Override
    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * 获得副标题文字
     */
    @Override
    public String getHint() {
        return toSafeString(hintView.getText());
    }

    /**
     * 设置副标题文字，为空时隐藏
     * @param hint
     */
    @Override
    public void setHint(String hint) {
        // Null and "" hide the hint; the old text stays in the view, so getHint can return text
        // that is not shown.
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }
    }

    /**
     * 获得图片
     */
    @Override
    public Drawable getImage() {
        // Always null, because this layout has no image view.
        return null;
    }

    /**
     * 设置图片
     * @param drawable
     */
    @Override
    public void setImage(Drawable drawable) {
    }

    /**
     * 右箭头是否可见
     */
    @Override
    public boolean isRightArrowVisible() {
        return arrowView.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置右箭头是否可见
     * @param visible
     */
    @Override
    public void setRightArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置图片大小
     * @param size 图片大小
     */
    @Override
    public void setImageSize(int size) {

    }

    /**
     * 获取副文本
     */
    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void setHintColorStyle(int style) {

    }

    /**
     * 设置副文本
     */
    @Override
    public void setSubtitle(String text) {

    }

    @Override
    public void setTextColor(int textColor) {

    }

    @Override
    public void setShowMoreStyle(int showMoreStyle) {

    }

    @Override
    public void setTag(String text) {

    }

    @Override
    public String getTag() {
        // Reads the tag view's text, which setTag never changes; null or empty text becomes "".
        return toSafeString(tagView.getText());
    }

    /**
     * 设置标签背景色，-1 表示不设置
     */
    @Override
    public void setTagColor(int tagColor) {
        if (tagColor == -1) {
            return;
        }
        // A single-color state list tints the tag background the same in every view state, pressed
        // or not.
        ViewCompat.setBackgroundTintList(tagView, ColorStateList.valueOf(tagColor));
    }
}
