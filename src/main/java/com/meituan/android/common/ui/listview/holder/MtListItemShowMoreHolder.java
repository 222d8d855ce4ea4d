/*
 * Builds and fills the one-line "show more" row. createView inflates the layout and keeps its
 * root. bindViews looks up the title, arrow and left image. readAttributes reads the XML
 * attributes and passes them through setText, setShowMoreStyle and setTextColor. The view fields
 * stay null until bindViews has run, so readAttributes and each setter that touches a view depend
 * on it running first. The arrow follows the title: setTextColor tints it, and setShowMoreStyle
 * picks its drawable and decides how the title shares the row with it.
 */
package com.meituan.android.common.ui.listview.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.listview.extension.BaseMtListItemExtension;

/**
 * Holder for the one-line "show more" row. Only the title, the title colour and the arrow style
 * can be set; the other setters do nothing, and their getters return null, "" or false.
 */
// It implements BaseMtListItemHolder's methods, which MtListItem calls. It sizes no image
// (setImageSize does nothing), like the address and question holders.
public class MtListItemShowMoreHolder extends BaseMtListItemHolder {
    // 布局中的内容
    LinearLayout rootView;
    TextView titleView; // 列表item主要文本标题信息
    /**
     * Its background is both the arrow image chosen by setShowMoreStyle and the target of the tint
     * applied in setTextColor.
     */
    AppCompatImageView arrowView;
    ImageView imageView;// 最左侧的大图标信息

    @Override
    public void bindViews(View itemView) {
        // On null the fields keep whatever they held before, which is null on a fresh holder.
        if (itemView == null) {
            return;// 没有对应布局, 直接返回
        }
        this.titleView = (TextView) itemView.findViewById(R.id.commonui_list_item_title);
        this.arrowView = (AppCompatImageView) itemView.findViewById(R.id.commonui_list_item_rightarrow);
        this.imageView = (ImageView) itemView.findViewById(R.id.commonui_list_item_image);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        // The root is kept here only, since bindViews does not set rootView; attachToRoot is
        // false, so the caller adds the returned view to parent.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.commonui_list_item_oneline, parent, false);
        return rootView;
    }

    @Override
    public void readAttributes(final Context context, final AttributeSet attrs) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MtListItem);
        int titleColor = styledAttributes.getColor(R.styleable.MtListItem_itemTitleColor, Color.rgb(0x99, 0x99, 0x99));
        // With no itemShowMoreStyle this is 0, which setShowMoreStyle treats as the down-arrow
        // layout; a missing itemMainTitle reads as null.
        int showMoreStyle = styledAttributes.getInteger(R.styleable.MtListItem_itemShowMoreStyle, 0);
        String mainTitle = styledAttributes.getString(R.styleable.MtListItem_itemMainTitle);

        // Every value is copied into a local first because the TypedArray must not be read after
        // recycle.
        styledAttributes.recycle();

        // 设定默认style参数, 这些信息一般界面中不可替换
        titleView.setTextSize(14);
        // The 14 given to setTextSize is in sp. The left image is hidden, and nothing in this
        // holder shows it again because setImage does nothing.
        imageView.setVisibility(View.GONE);

        setText(mainTitle);
        setShowMoreStyle(showMoreStyle);
        // The colour is applied after the style, so the tint goes onto the arrow background that
        // setShowMoreStyle has just chosen.
        setTextColor(titleColor);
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
        return null;
    }

    @Override
    public void setHint(String hint) {

    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void setSubtitle(String subtitle) {

    }

    @Override
    public Drawable getImage() {
        return null;
    }

    @Override
    public void setImage(Drawable image) {

    }

    @Override
    public boolean isRightArrowVisible() {
        return false;
    }

    @Override
    public void setRightArrowVisible(boolean isVisible) {

    }

    @Override
    public void setTag(String tag) {
    }

    @Override
    public String getTag() {
        return null;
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
    public boolean acceptExtension(BaseMtListItemExtension extension) {
        return false;
    }

    @Override
    public void setTagColor(int tagColor) {

    }


    @Override
    public void setTextColor(int titleColor) {
        // ColorStateList.valueOf gives the same colour for every view state, and ViewCompat
        // applies the background tint even on releases whose View has no such method.
        titleView.setTextColor(titleColor);
        ViewCompat.setBackgroundTintList(arrowView, ColorStateList.valueOf(titleColor)); // 箭头图标与标题同色
    }

    @Override
    public void setShowMoreStyle(int showMoreStyle) {
        // 两种显示模式, 需要处理一下
        if (showMoreStyle == 1) {// 右边没有下拉按钮
            // Example: style 1 gives the right arrow and a title with weight 1 and width 0, so the
            // title takes all free width and the arrow is pushed to the row's end.
            arrowView.setBackgroundResource(R.drawable.commonui_list_item_ic_arrow_right);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            linearLayoutParams.weight = 1;
            linearLayoutParams.width = 0;// 与weight共同起作用
            titleView.setLayoutParams(linearLayoutParams);
        } else { // 右边有一个下拉按钮
            // Any other value, including the default 0, gives the down arrow and a wrap-content
            // title of weight 0, so the arrow sits straight after the title text.
            arrowView.setBackgroundResource(R.drawable.commonui_list_item_ic_arrow_right_down);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            linearLayoutParams.weight = 0;
            linearLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            // 恢复可能修改的参数
            linearLayoutParams.rightMargin = 0;
            // Changing the params object alone does not request a new layout; setLayoutParams
            // does.
            titleView.setLayoutParams(linearLayoutParams);
        }
    }
}
