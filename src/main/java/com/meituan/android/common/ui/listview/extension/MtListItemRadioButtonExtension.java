/*
 * Adds a selectable icon to an MtListItem and keeps the checked state as the icon view's selected
 * flag. attach creates the icon at the start or end of the row, hides the right arrow and routes
 * row clicks here; detach removes the icon and restores the arrow. In the default mode a row click
 * toggles the state and is not passed on; in exclusive mode only the icon toggles, and row clicks
 * go to the row's listener. attach must run before setChecked, isChecked, toggle or
 * setImageClickMode, because they all use the icon view it creates.
 */
package com.meituan.android.common.ui.listview.extension;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.listview.MtListItem;
import com.meituan.android.common.ui.utils.UIUtil;

/**
 * MtListItem的radio按钮扩展。使用默认的样式
 */
public class MtListItemRadioButtonExtension extends BaseMtListItemExtension {

    protected int clickMode = MODE_DEFAULT;
    protected boolean iconAtStart;
    protected ImageView imageView;
    protected OnStateChangeListener stateChangeListener;
    /**
     * -1 selects the library's default checked-button drawable in attach.
     */
    protected int imageRes = -1;
    private boolean savedArrowVisible = false;

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggle();
        }
    };
    /**
     * 使用默认资源的构造函数
     */
    public MtListItemRadioButtonExtension() {

    }

    public MtListItemRadioButtonExtension(@DrawableRes int res, boolean isAtStart) {
        imageRes = res;
        iconAtStart = isAtStart;
    }

    public MtListItemRadioButtonExtension(boolean isAtStart) {
        iconAtStart = isAtStart;
    }

    @Override
    public void attach(MtListItem item) {

        final Context context = item.getContext();
        imageView = new ImageView(context);
        final int height = UIUtil.dp2px(context, 34);
        // The icon is 34dp wide and as tall as the row.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setImageResource(imageRes == -1? R.drawable.commonui_circle_checked_button_selected : imageRes);
        if (iconAtStart) {
            // The 12dp padding goes on the side that faces the row's content: the right side when
            // the icon is at the start, the left side when it is at the end.
            imageView.setPadding(0, 0, UIUtil.dp2px(context, 12), 0);
            item.addView(imageView, 0, params);
        } else {
            imageView.setPadding(UIUtil.dp2px(context, 12),  0, 0, 0);
            item.addView(imageView, params);
        }
        // 记录箭头原来是否显示，解除绑定时还原
        savedArrowVisible = item.isRightArrowVisible();
        item.setRightArrowVisible(false);
        // Needed so that row clicks reach onClick even if the caller never set a click listener on
        // the row.
        item.installClickListener();
    }

    @Override
    public void detach(MtListItem item) {
        item.removeView(imageView);
        // Restores the arrow state saved in attach; the icon view reference is kept, so isChecked
        // still works after detach.
        item.setRightArrowVisible(savedArrowVisible);
    }

    @Override
    public boolean acceptView(View view) {
        return true;
    }

    @Override
    public View getExtensionView() {
        return imageView;
    }

    /**
     * 单选按钮扩展点击函数
     * @param v
     * @return 取决于是否在允许MtListItem点击
     */
    @Override
    public boolean onClick(View v) {
        // 默认模式：点击item即切换状态，不通知外部
        if (clickMode == MODE_DEFAULT) {
            clickListener.onClick(v);
            return false;
            // 其他模式：交给外部的点击监听器处理
        } else {
            return true;
        }
    }

    /**
     * 设置单选框的状态
     * @param checked
     */
    public void setChecked(boolean checked) {
        imageView.setSelected(checked);
        // The listener fires on every call, even when the state does not change; setChecked(true)
        // twice notifies twice.
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(this, checked);
        }
    }

    /**
     * 取得单选按钮状态
     */
    public boolean isChecked() {
        return imageView.isSelected();
    }

    /**
     * 切换选择状态
     */
    public void toggle() {
        // The state is read back from the icon, so toggle flips whatever selection is currently
        // shown.
        setChecked(!isChecked());
    }

    /**
     * 设置图标的点击模式
     * @param clickMode
     */
    public void setImageClickMode(int clickMode) {
        // 图标本身不响应点击
        if (clickMode == MODE_DEFAULT) {
            // Both the icon's own listener and the clickMode field read by onClick are updated.
            // Unknown mode values change nothing.
            this.clickMode = clickMode;
            imageView.setOnClickListener(null);
            // 图标本身响应点击并切换状态
        } else if (clickMode == MODE_EXCLUSIVE) {
            this.clickMode = clickMode;
            // In exclusive mode the icon toggles itself through clickListener while onClick
            // returns true, so a click on the row outside the icon reaches the row's listener.
            imageView.setOnClickListener(clickListener);
        }
    }
    /**
     * 单选框状态改变触发。
     */
    public interface OnStateChangeListener {
        /**
         * 当选框的选择状态发生改变
         * @param extension 单选框扩展
         * @param checked 选择改变为这个值，如果true说明当前被选择
         */
        public void onStateChanged(BaseMtListItemExtension extension, boolean checked);
    }

    public OnStateChangeListener getStateChangeListener() {
        return stateChangeListener;
    }

    public void setStateChangeListener(OnStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }
}
