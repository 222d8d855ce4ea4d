/*
 * Fills the two-line row: a left icon, a title, one hint line, a tag label and a right arrow.
 * createView inflates the layout, and bindViews looks up the views, which must happen before
 * readAttributes or any setter. readAttributes passes the title, hint, tag, tag colour, image and
 * arrow flag to the setters. The hint, tag and icon hide when given nothing. For the tag colour,
 * -1 means none, and in that case the tag keeps the colours the layout gives it.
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
 * 两行文本显示的布局类型 注意: 右侧箭头图标显示/隐藏可以用{@link #setRightArrowVisible(boolean)}来控制
 */
// It implements BaseMtListItemHolder's methods, which MtListItem calls. It sizes no image
// (setImageSize does nothing), like the address and question holders.
public class MtListItemTwoLineHolder extends BaseMtListItemHolder {
    public ImageView imageView; // 列表item左侧的图标
    public TextView titleView; // 列表item主要文本标题信息
    public TextView hintView; // 列表item副文本提示
    public ImageView arrowView; // 列表item右侧图标
    public AppCompatTextView tagView; // 标签显示

    @Override
    public void bindViews(View itemView) {
        this.imageView = (ImageView) itemView.findViewById(R.id.commonui_list_item_image);
        this.titleView = (TextView) itemView.findViewById(R.id.commonui_list_item_title);
        this.hintView = (TextView) itemView.findViewById(R.id.commonui_list_item_hint);
        this.arrowView = (ImageView) itemView.findViewById(R.id.commonui_list_item_rightarrow);
        // The tag view in the layout must be an AppCompatTextView for this cast to succeed.
        this.tagView = (AppCompatTextView) itemView.findViewById(R.id.commonui_list_item_tag);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        // attachToRoot is false, so the caller adds the view to parent.
        return LayoutInflater.from(context).inflate(R.layout.commonui_list_item_twoline, parent, false);
    }

    @Override
    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MtListItem);
        String mainTitle = styledAttributes.getString(R.styleable.MtListItem_itemMainTitle);
        String description = styledAttributes.getString(R.styleable.MtListItem_itemDescription);
        String tag = styledAttributes.getString(R.styleable.MtListItem_itemMainTag);
        // -1 is the value when itemTagColor is absent; setTagColor checks for it and then changes
        // nothing.
        int tagColor = styledAttributes.getColor(R.styleable.MtListItem_itemTagColor, -1);
        Drawable itemImage = styledAttributes.getDrawable(R.styleable.MtListItem_itemImage);
        // The arrow shows when showRightArrow is absent.
        boolean showRightArrow = styledAttributes.getBoolean(R.styleable.MtListItem_showRightArrow, true);
        styledAttributes.recycle();

        // 开始绑定所有属性值
        setText(mainTitle);
        setHint(description);
        // A null or empty tag hides the tag view.
        setTag(tag);
        // The colour is set after the text; with -1 the tag can be shown in the layout's own
        // colours.
        setTagColor(tagColor);
        setImage(itemImage);
        setRightArrowVisible(showRightArrow);
    }

    @Override
    public String getText() {
        return toSafeString(titleView.getText());
    }

    @Override
    public void setText(String text) {
        titleView.setText(text);
    }

    @Override
    public String getHint() {
        return toSafeString(hintView.getText());
    }

    @Override
    public void setHint(String hint) {
        // TextUtils.isEmpty covers null and "". Hiding keeps the old text, so getHint still
        // returns it after an empty hint.
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }
    }

    @Override
    public String getSubtitle() {
        // This row has no subtitle and setSubtitle does nothing, so the result here is always
        // empty.
        return "";
    }

    @Override
    public void setSubtitle(String subtitle) {

    }

    @Override
    public Drawable getImage() {
        // The drawable is still held after setImage(null) has hidden the view.
        return imageView.getDrawable();
    }

    @Override
    public void setImage(Drawable image) {
        if (image == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(image);
        }
    }

    @Override
    public boolean isRightArrowVisible() {
        // INVISIBLE also counts as hidden; only VISIBLE gives true.
        return arrowView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setRightArrowVisible(boolean isVisible) {
        arrowView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTag(String tag) {
        // The text is set before the visibility check, so a hidden tag still holds the empty or
        // null value it was given.
        tagView.setText(tag);
        tagView.setVisibility(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getTag() {
        return toSafeString(tagView.getText());
    }

    @Override
    public void setHintColorStyle(int hintStyle) {

    }

    public void setSubtitleStyle(int subtitleStyle) {

    }

    @Override
    public void setImageSize(int size) {
    }

    @Override
    public void setShowMoreStyle(int showMoreStyle) {

    }

    @Override
    public void setTextColor(int titleColor) {

    }

    @Override
    public void setTagColor(int tagColor) {
        // Example: a missing itemTagColor arrives as -1 and returns here; any other colour becomes
        // both the text colour and the background tint.
        if (tagColor == -1) {
            return;
        }

        tagView.setTextColor(tagColor);
        // A one-state tint list applied through ViewCompat, so the background tint also works
        // where View lacks the method.
        ViewCompat.setBackgroundTintList(tagView, ColorStateList.valueOf(tagColor));
    }
}
