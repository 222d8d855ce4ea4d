/*
 * Backs the ONELINE row style: a layout with an optional leading image, a title, a hint and a
 * right arrow. From XML, readAttributes applies the title, hint, image, arrow, image size and hint
 * color in that order, with defaults of 22dp, a shown arrow and a gray hint. The image is hidden
 * when it is null, and its size changes only while it is shown. The text color, tag, subtitle and
 * show-more setters do nothing for this style.
 */
package com.meituan.android.common.ui.listview.holder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.listview.MtListItem;
import com.meituan.android.common.ui.utils.UIUtil;

/**
 * item one line , 内容区一行文字，左侧可有图片。
 *
 */
public class MtListItemOneLineHolder extends BaseMtListItemHolder {

    public ImageView imageView;
    public TextView titleView;
    public TextView hintView;
    public ImageView arrowView;
    @Override
    public void bindViews(View view) {
        // With a null view nothing is bound and every field stays null.
        if (view == null) {
            return;
        }
        imageView = (ImageView)view.findViewById(R.id.commonui_list_item_image);
        titleView = (TextView)view.findViewById(R.id.commonui_list_item_title);
        hintView = (TextView)view.findViewById(R.id.commonui_list_item_hint);
        arrowView = (ImageView)view.findViewById(R.id.commonui_list_item_rightarrow);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(
                R.layout.commonui_list_item_oneline, parent, false);
    }

    @Override
    public void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MtListItem);
        final String mainTitle = ta.getString(R.styleable.MtListItem_itemMainTitle);
        final String subTitle = ta.getString(R.styleable.MtListItem_itemDescription);
        // getDrawable gives null when the attribute is absent, and setImage turns that into a
        // hidden image.
        final Drawable image = ta.getDrawable(R.styleable.MtListItem_itemImage);
        // 图标尺寸，默认22dp
        final int imageSize = ta.getInteger(R.styleable.MtListItem_itemImageStyle, 22);
        // 箭头默认显示
        final boolean showArrow = ta.getBoolean(R.styleable.MtListItem_showRightArrow, true);
        // 副文本颜色样式
        final int colorStyle = ta.getInteger(R.styleable.MtListItem_itemDescriptionColorStyle,
                MtListItem.COLOR_STYLE_GRAY);
        // The order below matters: setImage must run before setImageSize, because setImageSize
        // resizes only a visible image, so an item without itemImage keeps its layout size. The
        // size is converted from dp without the 14 to 22 clamp that MtListItem.setImageSize
        // applies, so 40 stays 40dp here.
        ta.recycle();
        // 设置标题文字
        setText(mainTitle);
        // 设置副标题文字
        setHint(subTitle);
        // 设置图片
        setImage(image);
        // 设置箭头是否显示
        setRightArrowVisible(showArrow);

        // 设置图片大小
        setImageSize(UIUtil.dp2px(context, imageSize));

        //设置副文本字体颜色
        setHintColorStyle(colorStyle);


    }

    /**
     * 获得内容区文本内容
     */
    @Override
    public String getText(){
       return toSafeString(titleView.getText());
    }

    /**
     * 设置内容区文本内容
     * @param text
     */
    @Override
    public void setText(String text){
        titleView.setText(text);

    }

    /**
     * 获得副标题文字
     */
    @Override
    public String getHint(){
        return toSafeString(hintView.getText());
    }

    /**
     * 设置副标题文字
     * @param hint
     */
    @Override
    public void setHint(String hint){
        // Unlike the address and question holders, this never hides the hint view; null simply
        // clears the text.
        hintView.setText(hint);
    }

    /**
     * 获得图片
     */
    @Override
    public Drawable getImage() {
       return imageView.getDrawable();
    }

    /**
     * 设置图片，为null时隐藏
     * @param drawable
     */
    @Override
    public void setImage(Drawable drawable){
        // Null hides the view but keeps its old drawable, so getImage still returns the previous
        // image afterwards.
        if (drawable == null) {
            imageView.setVisibility(View.GONE);
            return;
        }else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(drawable);
        }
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
     * 设置图片大小，仅在图片可见时生效
     * @param size 图片大小
     */
    @Override
    public void setImageSize(int size) {
        // The size is in pixels. While the image is GONE the call is ignored, so calling
        // setImageSize before setImage with a non-null drawable leaves the later image at its
        // layout size.
        if (imageView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Width and height get the same value, so the image box is square.
            params.height = size;
            params.width = size;
            imageView.setLayoutParams(params);
        }
    }

    @Override
    public void setHintColorStyle(int style) {
        // Any style other than RED or DARK, including unknown ints, falls through to the gray
        // default.
        if (style == MtListItem.COLOR_STYLE_RED) {
            hintView.setTextColor(Color.rgb(0xec, 0x53,0x30));
        }else if(style == MtListItem.COLOR_STYLE_DARK){
            hintView.setTextColor(Color.rgb(0x33, 0x33,0x33));
        }else {
            hintView.setTextColor(Color.rgb(0x99, 0x99,0x99));
        }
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
    public String getTag() {
        // Returns null, not "", because this layout has no tag view.
        return null;
    }


    @Override
    public void setTag(String text) {

    }

    @Override
    public void setShowMoreStyle(int showMoreStyle) {

    }

    @Override
    public void setTagColor(int tagColor) {

    }
}
