/*
 * Builds one list row as a horizontal LinearLayout whose inner layout and accessors come from a
 * holder chosen by the row's int style. A row is built either in code from a Style, or from XML,
 * where the style is read first and the holder then reads its content attributes. The public
 * setters pass through to the holder and do nothing when there is no holder. Clicks pass through
 * an internal listener that lets an attached extension consume them before any listener set with
 * setOnClickListener runs.
 */
package com.meituan.android.common.ui.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.listview.extension.BaseMtListItemExtension;
import com.meituan.android.common.ui.listview.holder.BaseMtListItemHolder;
import com.meituan.android.common.ui.utils.UIUtil;

/**
 * 列表单元项目。
 * 各个格子由 Holder 参与解析和定制。
 * 使用方法：直接实例化即可，通过参数定制。
 */
public class MtListItem extends LinearLayout {

    /**
     * 创建时需要指定的样式参数
     */
    public enum Style {
        /** 单行样式 */
        ONELINE,
        /** 两行样式 */
        TWOLINE,
        /** 三行文字样式 */
        THREELINE,
        /** 地址样式 */
        ADDRESS,
        /** 问题样式 */
        QUESTION,
        /** 简单文字列表 */
        SHOWMORE
    }

    /** 单行样式 */
    public static final int STYLE_ONELINE = 0;
    /** 两行样式 */
    public static final int STYLE_TWOLINE = 1;
    /** 三行文字样式 */
    public static final int STYLE_THREELINE = 2;
    /** 地址文字样式 */
    public static final int STYLE_ADDRESS = 3;
    /** 问题样式 */
    public static final int STYLE_QUESTION = 4;
    /** 文字列表 */
    public static final int STYLE_SHOWMORE = 7;

    /**
     * 最大图片大小
     */
    public static final int IMAGE_SIZE_MAX = 22;
    /**
     * 最小图片大小
     */
    public static final int IMAGE_SIZE_MIN = 14;
    /**
     * 副文本默认颜色
     */
    public static final int COLOR_STYLE_GRAY = 0;
    /**
     * 副文本红色样式
     */
    public static final int COLOR_STYLE_RED = 1;
    /**
     * 副文本深色样式
     */
    public static final int COLOR_STYLE_DARK = 2;
    /**
     * 文字列表样式
     */
    public static final int SHOW_MORE_STYLE_DEFAULT = 0;
    /**
     * 文字列表样式 ，箭头和文本的颜色和默认的相反
     */
    public static final int SHOW_MORE_STYLE_ALT = 1;
    /**
     * item 处理器，定制自己，针对不同的Style有不同的实现
     */
    private BaseMtListItemHolder holder;
    /**
     * 实际的样式
     */
    private int itemStyle;

    /**
     * 内部点击监听器
     */
    private OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean delegateClick = true;
            // 如果有Extension介入的话就以extension的返回结果决定是否要触发click监听器。
            if (extension != null) {
                delegateClick = extension.onClick(v);
            }
            // The external listener can be null when only an extension has installed the internal
            // listener, as the radio button extension does in attach.
            if (delegateClick && externalClickListener != null) {
                externalClickListener.onClick(v);
            }
        }
    };

    /**
     * extension 介入，为本列表单元的交互方式服务，继承自BaseMtListItemExtension
     */
    private BaseMtListItemExtension extension;

    /**
     * 由外部传入的click监听器
     */
    private OnClickListener externalClickListener;

    /**
     * 从XML创建时使用的构造函数
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public MtListItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The style must be read before initView, because initView picks the holder from
        // itemStyle.
        readAttributes(context, attrs);
        initView(context);
        // This must run after initView, because the holder's readAttributes calls its setters,
        // which use the views bound there.
        holder.readAttributes(context, attrs);
    }


    /**
     * 创建方法
     * @param context
     * @param style 样式
     */
    public MtListItem(Context context, Style style) {
        super(context);
        // This path skips holder.readAttributes, so the row shows only what its inflated layout
        // sets until the setters are called.
        this.itemStyle = toStyleValue(style);
        initView(context);
    }

    /**
     * 从XML创建时使用的构造函数
     * @param context
     * @param attrs
     */
    public MtListItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置extension
     * @param extension
     */
    public void setExtension(BaseMtListItemExtension extension) {
        // The base holder accepts every extension; only an accepted one is stored and attached,
        // and attach may add views and install the internal click listener.
        if (holder.acceptExtension(extension)) {
            this.extension = extension;
            extension.attach(this);
        }
    }

    /**
     * 解除extension
     */
    public void detachExtension() {
        if (this.extension != null) {
            // detach runs before the field is cleared so the extension can undo its changes to
            // this row, for example by restoring the arrow.
            this.extension.detach(this);
            this.extension = null;
        }
    }

    /**
     * 读取一些属性
     *
     * @param context
     * @param attrs
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MtListItem);
        // A missing itemStyle attribute gives STYLE_ONELINE.
        itemStyle = ta.getInteger(R.styleable.MtListItem_itemStyle, STYLE_ONELINE);
        ta.recycle();
    }

    /**
     * 按样式创建holder并初始化视图
     * @param context
     */
    private void initView(Context context) {
        // 设置好边距
        final int padding = UIUtil.dp2px(context, 12);

        // 构造holder
        holder = BaseMtListItemHolder.create(itemStyle);

        // 设置属性
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        // Sets 12dp of horizontal padding on both sides and none on top and bottom; views that
        // extensions add later sit inside this padding.
        setPadding(padding, 0, padding, 0);

        // 创造视图
        final View view = holder.createView(context, this);

        // holder绑定在view上面
        holder.bindViews(view);

        // createView inflates without attaching, so the holder's root is added here as the row's
        // only child until an extension adds more.
        addView(view);
    }

    public Style getStyle() {
        return fromStyleValue(itemStyle);
    }

    /**
     * Maps a Style to its int constant: QUESTION gives 4 and SHOWMORE gives 7; these ints serve
     * both as adapter view types and as holder keys.
     */
    public static int toStyleValue(Style style) {
        int result = 0;
        switch (style) {
            case ONELINE:
                result = STYLE_ONELINE;
                break;
            case TWOLINE:
                result = STYLE_TWOLINE;
                break;
            case THREELINE:
                result = STYLE_THREELINE;
                break;
            case ADDRESS:
                result = STYLE_ADDRESS;
                break;
            case QUESTION:
                result = STYLE_QUESTION;
                break;
            case SHOWMORE:
                result = STYLE_SHOWMORE;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Reverses toStyleValue; ints with no constant, such as 5 or 6, give ONELINE. The SHOWMORE
     * case falls into default, which only breaks, so 7 still gives SHOWMORE.
     */
    public static Style fromStyleValue(int style) {
        Style result = Style.ONELINE;
        switch (style) {
            case STYLE_ONELINE:
                result = Style.ONELINE;
                break;
            case STYLE_TWOLINE:
                result = Style.TWOLINE;
                break;
            case STYLE_THREELINE:
                result = Style.THREELINE;
                break;
            case STYLE_ADDRESS:
                result = Style.ADDRESS;
                break;
            case STYLE_QUESTION:
                result = Style.QUESTION;
                break;
            case STYLE_SHOWMORE:
                result = Style.SHOWMORE;
            default:
                break;
        }
        return result;
    }

    public String getText() {
        // Null when there is no holder; otherwise the holder's text, which the shown holders turn
        // into "" when it is empty.
        return holder != null ? holder.getText() : null;
    }

    public void setText(String text) {
        if (holder != null) {
            holder.setText(text);
        }
    }

    public String getHint() {
        return holder != null ? holder.getHint() : null;
    }

    public void setHint(String hint) {
        if (holder != null) {
            holder.setHint(hint);
        }
    }

    public Drawable getImage() {
        return holder != null ? holder.getImage() : null;
    }

    public void setImage(Drawable drawable) {
        if (holder != null) {
            holder.setImage(drawable);
        }
    }

    public boolean isRightArrowVisible() {
        return holder != null ? holder.isRightArrowVisible() : false;
    }

    public void setRightArrowVisible(boolean visible) {

        if (holder != null) {
            holder.setRightArrowVisible(visible);
        }
    }

    public void setImageSize(int size) {
        // Clamps the dp value to the range 14 to 22 before converting it to pixels: 30 becomes 22,
        // 10 becomes 14 and 18 stays 18. The holder receives pixels, not dp.
        int imageSize = Math.min(Math.max(size, IMAGE_SIZE_MIN), IMAGE_SIZE_MAX);
        if (holder != null) {
            holder.setImageSize(UIUtil.dp2px(getContext(), imageSize));
        }
    }

    public void setHintColorStyle(int style) {
        if (holder != null) {
            holder.setHintColorStyle(style);
        }
    }

    public void setTextColor(int color) {
        if (holder != null) {
            holder.setTextColor(color);
        }
    }

    public void setShowMoreStyle(int style) {
        if (holder != null) {
            holder.setShowMoreStyle(style);
        }
    }

    /**
     * This overloads View.setTag(Object) and sends the text to the holder; a call with a
     * non-String argument still sets the View's own tag.
     */
    public void setTag(String tag) {
        if (holder != null) {
            holder.setTag(tag);
        }
    }

    /**
     * Because of this override, getTag returns the holder's tag text, not an object stored through
     * View.setTag; it is null without a holder, "" for the address holder and null for the
     * one-line holder.
     */
    @Override
    public String getTag() {
        return holder != null ? holder.getTag() : null;
    }

    public void setTagColor(int color) {
        if (holder != null) {
            holder.setTagColor(color);
        }
    }

    /**
     * 保存外部点击监听器，点击由内部监听器转发给它
     * @param l
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        externalClickListener = l;
        // The internal listener is installed here too, not only by an extension, so a plain item's
        // click reaches the stored listener.
        installClickListener();
    }

    /**
     * 某些extension工作的时候需要调用此方法设置onClick监听器
     */
    public void installClickListener() {
        // Installs the internal listener through View's own setter and leaves
        // externalClickListener unchanged, so an extension can receive clicks without replacing
        // the caller's listener.
        super.setOnClickListener(internalClickListener);
    }
}
