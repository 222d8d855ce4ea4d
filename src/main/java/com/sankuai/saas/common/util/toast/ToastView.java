/*
 * A horizontal or vertical LinearLayout holding an optional icon and a message, inflated from a
 * layout and drawn over a rounded, colored GradientDrawable. Each visual setting is cached in a
 * field. Every public setter returns early when the value is unchanged and otherwise updates both
 * the field and the view. applyStyle pushes all the settings of a ToastStyle through those
 * setters. The icon stays hidden until setImg receives a non-empty URL, which it loads through the
 * platform ImageService.
 */
package com.sankuai.saas.common.util.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.sankuai.saas.common.util.ui.UIUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.media.ImageService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

public class ToastView extends LinearLayout {

    static final int DEFAULT_DIRECTION = ToastDirection.HORIZONTAL;

    static final int DEFAULT_TEXT_COLOR = Color.WHITE;

    /**
     * These pixel values are computed once, when the class loads, from the dp figures given here.
     */
    static final int DEFAULT_HORIZONTAL_PADDING = UIUtils.dpToPx(24);

    static final int DEFAULT_VERTICAL_PADDING = UIUtils.dpToPx(16);

    static final int DEFAULT_VIEW_MARGIN = UIUtils.dpToPx(16);

    static final int DEFAULT_ICON_SIZE = UIUtils.dpToPx(30);

    static final int DEFAULT_TEXT_SIZE = UIUtils.dpToPx(16);

    /**
     * The default background is black with alpha 0xCC, which is about 80% opacity.
     */
    static final int DEFAULT_BG_COLOR = Color.parseColor("#CC000000");

    static final int DEFAULT_BG_RADIUS = UIUtils.dpToPx(4);

    private int direction = DEFAULT_DIRECTION;

    private ImageView iconView;

    private TextView messageView;

    /**
     * Created in initView and kept, so that color and radius changes modify the same drawable that
     * is set as the background.
     */
    private GradientDrawable background;

    private int horizontalPadding = DEFAULT_HORIZONTAL_PADDING;

    private int verticalPadding = DEFAULT_VERTICAL_PADDING;

    private int viewMargin = DEFAULT_VIEW_MARGIN;

    // px
    private int iconSize = DEFAULT_ICON_SIZE;

    // px
    private int textSize = DEFAULT_TEXT_SIZE;

    private int textColor = DEFAULT_TEXT_COLOR;

    private int bgColor = DEFAULT_BG_COLOR;

    // px
    private int bgRadius = DEFAULT_BG_RADIUS;

    public ToastView(Context context) {
        super(context);
        initView(context);
    }

    public ToastView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToastView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ToastView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the layout's children to this view. The layout must provide an icon with id img
        // and a message with android.R.id.message. setIconMargin later casts the icon's layout
        // params to margin params.
        LayoutInflater.from(context).inflate(R.layout.saas_common_uikit_layout_toast, this, true);

        iconView = findViewById(R.id.img);
        messageView = findViewById(android.R.id.message);

        // Applies the cached defaults directly, because the public setters would return early when
        // the fields already hold these values.
        super.setGravity(Gravity.CENTER_VERTICAL);
        super.setOrientation(LinearLayout.HORIZONTAL);
        super.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        background = new GradientDrawable();
        background.setColor(bgColor);
        background.setCornerRadius(bgRadius);
        super.setBackground(background);
        // The icon starts hidden; setImg toggles it.
        iconView.setVisibility(GONE);
        setImgSizeInternal(iconSize);

        setIconMargin(viewMargin, 0);
        // The text size and color are set up only when the layout provides a message view.
        if (messageView != null) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            messageView.setTextColor(textColor);
        }
    }

    private void setIconMargin(int hMargin, int vMargin) {
        // Requires the icon's layout params to be MarginLayoutParams, which the LinearLayout
        // parent supplies. Only the right and bottom margins are set; the other two keep their
        // current values.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
        layoutParams.rightMargin = hMargin;
        layoutParams.bottomMargin = vMargin;
        iconView.setLayoutParams(layoutParams);
    }

    private void setImgSizeInternal(int imgSize) {
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = imgSize;
        layoutParams.height = imgSize;
        iconView.setLayoutParams(layoutParams);
    }

    /**
     * Order matters here: direction is set before viewMargin, so the margin lands on the correct
     * side for the new orientation.
     */
    public void applyStyle(@NonNull ToastStyle style) {
        Preconditions.requireNonNull(style);
        setDirection(style.getDirection());
        setContentPadding(style.getHorizontalPadding(), style.getVerticalPadding());
        setViewMargin(style.getViewMargin());
        setImgSize(style.getIconSize());
        setTextSize(style.getTextSize());
        setTextColor(style.getTextColor());
        setBgColor(style.getBgColor());
        setBgRadius(style.getBgRadius());
    }

    /**
     * Both sides use the same value; for example, (24dp, 16dp) in px gives 24dp left and right and
     * 16dp top and bottom.
     */
    public void setContentPadding(int horizontalPadding, int verticalPadding) {
        if (this.horizontalPadding == horizontalPadding
                && this.verticalPadding == verticalPadding) {
            return;
        }
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;

        super.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }


    public void setBgColor(int bgColor) {
        if (this.bgColor == bgColor) {
            return;
        }
        this.bgColor = bgColor;
        this.background.setColor(bgColor);
    }

    public void setBgRadius(int bgRadius) {
        if (this.bgRadius == bgRadius) {
            return;
        }
        this.bgRadius = bgRadius;
        this.background.setCornerRadius(bgRadius);
    }


    public void setDirection(@ToastDirection int direction) {
        if (this.direction == direction) {
            return;
        }
        this.direction = direction;
        // Horizontal centers the children vertically and puts the gap to the right of the icon;
        // vertical centers them horizontally and puts the gap below the icon. Any other value
        // updates only the field, and setViewMargin then treats it as vertical.
        if (direction == ToastDirection.HORIZONTAL) {
            super.setGravity(Gravity.CENTER_VERTICAL);
            super.setOrientation(LinearLayout.HORIZONTAL);
            setIconMargin(viewMargin, 0);
        } else if (direction == ToastDirection.VERTICAL) {
            super.setGravity(Gravity.CENTER_HORIZONTAL);
            super.setOrientation(LinearLayout.VERTICAL);
            setIconMargin(0, viewMargin);
        }
    }

    public void setImg(@Nullable String url) {
        // A null or empty URL clears the drawable and hides the icon, so the text has the row to
        // itself.
        if (TextUtils.isEmpty(url)) {
            iconView.setVisibility(GONE);
            iconView.setImageDrawable(null);
        } else {
            iconView.setVisibility(VISIBLE);
            // Looks up ImageService from BundlePlatform on each call and has it load the URL into
            // the icon view.
            ImageService imageService = BundlePlatform.getService(ImageService.class);
            imageService.loadImage(imageService.createImageSource(url), iconView);
        }
    }

    public void setImgSize(int imgSize) {
        if (this.iconSize == imgSize) {
            return;
        }
        this.iconSize = imgSize;
        setImgSizeInternal(imgSize);
    }

    public void setTextColor(int textColor) {
        if (this.textColor == textColor) {
            return;
        }
        this.textColor = textColor;
        this.messageView.setTextColor(textColor);
    }

    public void setTextSize(int textSize) {
        if (this.textSize == textSize) {
            return;
        }
        this.textSize = textSize;
        // The size is in raw pixels, not sp, so system font scaling does not apply.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setViewMargin(int msgMargin) {
        if (viewMargin == msgMargin) {
            return;
        }
        viewMargin = msgMargin;

        // Uses the same side choice as setDirection: the right margin when horizontal, otherwise
        // the bottom margin.
        if (direction == ToastDirection.HORIZONTAL) {
            setIconMargin(viewMargin, 0);
        } else {
            setIconMargin(0, viewMargin);
        }

    }

    @Deprecated
    public void setIcon(@Nullable String url) {
        // Kept as an alias of setImg; SaasToast.setIcon still calls it.
        setImg(url);
    }

    public void setText(@Nullable String message) {
        // A null message shows empty text.
        this.messageView.setText(message);
    }
}
