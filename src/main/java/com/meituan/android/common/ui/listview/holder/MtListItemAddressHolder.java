/*
 * Backs the ADDRESS row style: a layout with a title, a hint and a right arrow, and no image, tag
 * or color controls, so those methods return empty values or do nothing. From XML, readAttributes
 * fills the title and hint and shows the arrow unless the attribute turns it off. The hint view is
 * hidden whenever the hint text is empty.
 */
package com.meituan.android.common.ui.listview.holder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

/**
 * 编辑地址item，没有图标
 */
public class MtListItemAddressHolder extends BaseMtListItemHolder {

    public TextView titleView;
    public TextView hintView;
    public ImageView arrowView;
    /**
     * 初始化View
     */
    @Override
    public void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.commonui_list_item_title);
        hintView = (TextView) view.findViewById(R.id.commonui_list_item_hint);
        arrowView = (ImageView) view.findViewById(R.id.commonui_list_item_rightarrow);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        // The parent supplies only the layout parameters; with attachToRoot false, MtListItem adds
        // the view itself.
        return LayoutInflater.from(context).inflate(
               R.layout.commonui_list_item_address, parent, false);
    }

    @Override
    public void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MtListItem);
        final String mainTitle = ta.getString(R.styleable.MtListItem_itemMainTitle);
        final String subTitle = ta.getString(R.styleable.MtListItem_itemDescription);
        // 箭头默认显示
        final boolean showArrow = ta.getBoolean(R.styleable.MtListItem_showRightArrow, true);
        // All values are read before recycle, because the TypedArray must not be used after it is
        // recycled.
        ta.recycle();
        // 设置标题文字
        setText(mainTitle);
        // 设置副标题文字
        setHint(subTitle);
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
        // Null and "" both hide the view. The old text stays, so after setHint("a") and then
        // setHint(null), getHint still returns "a".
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
       // Always null, because this layout has no image view; setImage ignores its argument.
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
        // Only VISIBLE counts as shown; GONE, which setRightArrowVisible(false) sets, and
        // INVISIBLE both read as false.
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

    @Override
    public void setHintColorStyle(int style) {

    }

    /**
     * 获取副文本
     */
    @Override
    public String getSubtitle() {
        return "";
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
    public void setTag(String text) {

    }

    @Override
    public String getTag() {
        // Returns "" where the one-line holder returns null, so MtListItem.getTag differs by
        // style.
        return "";
    }

    @Override
    public void setTagColor(int tagColor) {

    }

    @Override
    public void setShowMoreStyle(int showMoreStyle) {

    }

}
