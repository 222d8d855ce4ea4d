/*
 * Builds a row of tappable login-option icons inside a LinearLayout from a list of OAuthItem
 * entries. The constructor keeps its own copy of the list and takes its Context from the
 * container. render() and setItems() clear the container and add one 43dp square ImageView per
 * item, with side margins set by the item count. Each icon picks its drawable by item type,
 * carries the type as its tag and a localized content description, and passes clicks to the
 * listener given to setOnItemClickListener.
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.MainThread;
import androidx.core.content.ContextCompat;

import com.meituan.passport.R;
import com.meituan.passport.plugins.NewSSOLoginInfoHook;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.sso.SSOInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OAuthRender {

    private LinearLayout container;

    private List<OAuthItem> items;
    private Context context;
    OnItemClickListener itemClickListener;

    /**
     * Copies the list so later changes to the caller's list do not reach the rendered row; a null
     * list becomes empty. The container must be non-null, since its Context is read here.
     */
    public OAuthRender(List<OAuthItem> items, LinearLayout container) {
        if (items != null) {
            this.items = new ArrayList<>(items);
        } else {
            this.items = new ArrayList<>();
        }
        this.container = container;
        initContext();
    }

    /**
     * Returns null before any context exists and the generic login string for a null item or an
     * unknown type. For "same_account", the first SSOInfo's appShowName is put in front of that
     * login string when the hook's list is non-empty.
     */
    private String getItemDescription(OAuthItem item) {
        if (context == null) {
            return null;
        }

        if (item == null) {
            return context.getString(R.string.passport_login_type_login);
        }

        switch (item.type) {
            case "weixin":
                return context.getString(R.string.passport_login_type_wechat);
            case "tencent":
                return context.getString(R.string.passport_login_type_qq);
            case "password_free":
                return context.getString(R.string.passport_login_type_operator);
            case "same_account":
                if (NewSSOLoginInfoHook.getInstance().getSSOInfoList() != null && NewSSOLoginInfoHook.getInstance().getSSOInfoList().size() > 0) {
                    return ((SSOInfo) NewSSOLoginInfoHook.getInstance().getSSOInfoList().get(0)).appShowName + context.getString(R.string.passport_login_type_login);
                }
                return context.getString(R.string.passport_login_type_login);
            case "verification_code/password":
                return context.getString(R.string.passport_login_type_phone);
            default:
                return context.getString(R.string.passport_login_type_login);
        }

    }

    /**
     * Horizontal margins of each icon depend on the number of items.
     */
    private void rebuildItems() {
        // Clearing first lets render() run again without doubling the icons.
        container.removeAllViews();

        if (this.items == null) {
            return;
        }

        int size = this.items.size();
        int width = Utils.dpToPx(getContext(), 43.0f);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width, width);
        // Margins apply to both sides of every icon, so 3 items get 12.5dp + 43dp + 12.5dp = 68dp
        // each. Counts of 0, 1 or 6 and up get no margin.
        switch (size) {
            case 2:
                itemParams.setMargins(Utils.dpToPx(getContext(), 25.0f), 0, Utils.dpToPx(getContext(), 25.0f), 0);
                break;
            case 3:
                itemParams.setMargins(Utils.dpToPx(getContext(), 12.5f), 0, Utils.dpToPx(getContext(), 12.5f), 0);
                break;
            case 4:
                itemParams.setMargins(Utils.dpToPx(getContext(), 11.0f), 0, Utils.dpToPx(getContext(), 11.0f), 0);
                break;
            case 5:
                itemParams.setMargins(Utils.dpToPx(getContext(), 7.5f), 0, Utils.dpToPx(getContext(), 7.5f), 0);
                break;
            default:
                break;
        }

        // Passes a read-only view so adding the views cannot change the stored list.
        addItemViews(container, Collections.unmodifiableList(this.items), itemParams);
    }

    private void addItemViews(LinearLayout container, List<OAuthItem> items, LinearLayout.LayoutParams itemParams) {
        for (int i = 0; i < items.size(); i++) {
            container.addView(createItemView(items.get(i)), itemParams);
        }
    }

    /**
     * A null item yields a blank ImageView with no drawable, click listener, tag or description.
     */
    public View createItemView(final OAuthItem item) {
        ImageView imageView = new ImageView(getContext());
        if (item == null) {
            return imageView;
        }

        try {
            Drawable drawable;

            if (TextUtils.equals(item.type, "same_account")) {
                drawable = item.listDrawable != null ? item.listDrawable : ContextCompat.getDrawable(getContext(), item.imageRes);
            } else if (TextUtils.equals(item.type, "password_free")) {
                // Operator "0" selects telephoneRes and "1" selects mobileRes. Any other value,
                // including null, selects unicomRes.
                String operator = PassportPlugins.getInstance().getOperatorHook().getOperatorType();
                if (TextUtils.equals(operator, "0")) {
                    drawable = ContextCompat.getDrawable(getContext(), item.telephoneRes);
                } else if (TextUtils.equals(operator, "1")) {
                    drawable = ContextCompat.getDrawable(getContext(), item.mobileRes);
                } else {
                    drawable = ContextCompat.getDrawable(getContext(), item.unicomRes);
                }
            } else {
                drawable = ContextCompat.getDrawable(getContext(), item.imageRes);
            }

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageDrawable(drawable);
        } catch (Resources.NotFoundException e) {
            LogUtil.failIfDebugException(e);
        }
        // The listener field is read at click time, so a listener set after render() still
        // receives clicks.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
        imageView.setTag(item.type);

        imageView.setContentDescription(getItemDescription(item));
        return imageView;
    }

    /**
     * Replaces the stored items in place and rebuilds the views at once; a null list clears the
     * row.
     */
    @MainThread
    public void setItems(List<OAuthItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        render();
    }

    private Context getContext() {
        return context;
    }

    private void initContext() {
        context = container.getContext();
    }

    /**
     * Returns this so it can be chained after setOnItemClickListener.
     */
    @MainThread
    public OAuthRender render() {
        rebuildItems();
        return this;
    }

    public OAuthRender setOnItemClickListener(OnItemClickListener item) {
        itemClickListener = item;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(OAuthItem item);
    }
}
