/*
 * Shows a verification result banner made of an icon, a message and a background that together
 * reflect one of three states. Callers either pass a state to setState, which picks a built-in
 * message, or call updateState directly with their own text. Both paths end by restyling the three
 * child views that are looked up once at construction.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.meituan.android.yoda.R;

public class NewImgSelectionVerifyStateView extends FrameLayout {

    /**
     * Looked up once in initView from the inflated layout. Each may be null if the layout lacks
     * the id, which is why updateState checks each one before use.
     */
    private BaseImageView statusImage;
    private BaseTextView statusText;
    private RelativeLayout bannerLayout;

    /**
     * These are the only values setState and updateState act on; any other value leaves the view
     * unchanged.
     */
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_WARNING = 1;
    public static final int STATE_ERROR = 2;

    public NewImgSelectionVerifyStateView(@NonNull Context context) {
        this(context, null);
    }

    public NewImgSelectionVerifyStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewImgSelectionVerifyStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the layout's views become children of this view and the
        // returned view is this view itself; the lookups below therefore search this view's own
        // tree.
        View contentView = LayoutInflater.from(context).inflate(R.layout.yoda_new_img_selection_caption_layout, this, true);

        statusImage = (BaseImageView) contentView.findViewById(R.id.img_verify_states);
        statusText = (BaseTextView) contentView.findViewById(R.id.tv_verify_states);
        bannerLayout = (RelativeLayout) contentView.findViewById(R.id.rl_states_banner);
    }

    /**
     * Maps a state to a fixed message and passes both on. For an unknown state the message stays
     * null, and updateState, which has no default case, changes nothing.
     */
    public void setState(int state) {
        String info = null;
        switch (state) {
            case STATE_SUCCESS:
                info  = "验证通过";
                break;
            case STATE_WARNING:
                info = "刷新频繁, 请稍后重试";
                break;
            case STATE_ERROR:
                info = "验证失败, 请稍后重试";
                break;
            default:
                break;
        }
        updateState(state, info);

    }

    /**
     * Applies the text colour, status icon and banner background for the given state, using the
     * caller's tips as the text, so a custom message can be shown with the standard styling. The
     * three cases differ only in the resources they pick.
     */
    public void updateState(int state, String tips) {
        switch (state) {
            case STATE_SUCCESS:
                if (statusText != null) {
                    statusText.setText(tips);
                    statusText.setTextColor(getResources().getColor(R.color.yoda_new_img_selection_verify_text_state_success));
                }

                if (statusImage != null) {
                    statusImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.yoda_verify_status_success));
                }

                if (bannerLayout != null) {
                    bannerLayout.setBackgroundResource(R.drawable.yoda_new_img_selection_state_success);
                }
                break;
            case STATE_WARNING:
                if (statusText != null) {
                    statusText.setText(tips);
                    statusText.setTextColor(getResources().getColor(R.color.yoda_new_img_selection_verify_text_state_warning));
                }

                if (statusImage != null) {
                    statusImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.yoda_verify_status_warning));
                }
                if (bannerLayout != null) {
                    bannerLayout.setBackgroundResource(R.drawable.yoda_new_img_selection_state_warning);
                }
                break;
            case STATE_ERROR:
                if (statusText != null) {
                    statusText.setText(tips);
                    statusText.setTextColor(getResources().getColor(R.color.yoda_new_img_selection_verify_text_state_error));
                }
                if (statusImage != null) {
                    statusImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.yoda_verify_status_error));
                }
                if (bannerLayout != null) {
                    bannerLayout.setBackgroundResource(R.drawable.yoda_new_img_selection_state_error);
                }
                break;
        }

    }

}
