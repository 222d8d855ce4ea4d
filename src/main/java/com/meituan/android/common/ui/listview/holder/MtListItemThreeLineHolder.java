/*
 * Fills the three-line row: a left icon, a title, a hint line, a second hint line and a right
 * arrow. createView inflates the layout, bindViews looks up the five views, and readAttributes
 * reads the XML attributes and hands them to the setters. This means bindViews must run before
 * readAttributes or any setter. The hint and the icon hide when given nothing, while the second
 * hint is set as given. The tag, colour, style and size setters do nothing here.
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
 * 三行文本显示的布局类型 注意: 右侧箭头图标显示/隐藏可以用{@link #setRightArrowVisible(boolean)}来控制
 */
// It implements BaseMtListItemHolder's methods, which MtListItem calls. It sizes no image
// (setImageSize does nothing), like the address and question holders.
public class MtListItemThreeLineHolder extends BaseMtListItemHolder {
    public ImageView imageView; // 列表item左侧的图标
    public TextView titleView; // 列表item主要文本标题信息
    public TextView hintView; // 列表item副文本提示
    public ImageView arrowView; // 右侧小箭头
    public TextView hint2View; // 第二行的提示

    @Override
    public void bindViews(View itemView) {
        // itemView must be non-null here, since this method has no early return.
        this.imageView = (ImageView) itemView.findViewById(R.id.commonui_list_item_image);
        this.titleView = (TextView) itemView.findViewById(R.id.commonui_list_item_title);
        this.hintView = (TextView) itemView.findViewById(R.id.commonui_list_item_hint);
        this.arrowView = (ImageView) itemView.findViewById(R.id.commonui_list_item_rightarrow);
        this.hint2View = (TextView) itemView.findViewById(R.id.commonui_list_item_hint2);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        // attachToRoot is false, so the caller adds the view to parent; the holder does not keep
        // the returned root.
        return LayoutInflater.from(context).inflate(R.layout.commonui_list_item_threeline, parent, false);
    }

    @Override
    public void readAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.MtListItem);
        String mainTitle = styledAttributes.getString(R.styleable.MtListItem_itemMainTitle);
        String description = styledAttributes.getString(R.styleable.MtListItem_itemDescription);
        String description2 = styledAttributes.getString(R.styleable.MtListItem_itemDescription2);
        Drawable itemImage = styledAttributes.getDrawable(R.styleable.MtListItem_itemImage);
        // The arrow shows when showRightArrow is absent; missing strings and a missing image read
        // as null.
        boolean showRightArrow = styledAttributes.getBoolean(R.styleable.MtListItem_showRightArrow, true);
        styledAttributes.recycle();

        // 开始绑定所有属性值
        setText(mainTitle);
        // A null description hides the hint line and a null image hides the icon, through the
        // checks in setHint and setImage.
        setHint(description);
        setImage(itemImage);
        // The second hint is set even when null, and its visibility is left as the layout has it.
        setSubtitle(description2);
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
        // TextUtils.isEmpty covers both null and "". Hiding does not clear the text, so getHint
        // still returns the previous hint after an empty one.
        if (TextUtils.isEmpty(hint)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }
    }

    @Override
    public String getSubtitle() {
        return toSafeString(hint2View.getText());
    }

    @Override
    public void setSubtitle(String subtitle) {
        hint2View.setText(subtitle);
    }

    @Override
    public Drawable getImage() {
        // The drawable is still held after setImage(null) has hidden the view, so this can return
        // it.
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
        // GONE rather than INVISIBLE, so the hidden arrow frees its space in the row.
        arrowView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTag(String tag) {

    }

    @Override
    public String getTag() {
        // Returns "" here, where the show-more holder returns null.
        return "";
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
    public void setTagColor(int tagColor) {

    }

    @Override
    public void setTextColor(int titleColor) {

    }
}
