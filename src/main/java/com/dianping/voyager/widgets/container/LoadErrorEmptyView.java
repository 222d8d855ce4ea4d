/*
 * Shows one of three status panels (empty, loading or error) from a layout chosen by the current
 * theme, or hides itself once content has loaded. initViews inflates that layout, hides all three
 * sections and records each section's original children. If the theme gives layout id 0, nothing
 * is inflated and every later method returns early. setModel picks the section for a status, sets
 * its message and can swap in a caller's custom view, while a tap on the error section calls the
 * retry listener. reset puts the recorded children back with empty text so the view can be reused.
 */
package com.dianping.voyager.widgets.container;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.shield.component.R;
import com.dianping.shield.component.utils.PageContainerThemeManager;
import com.dianping.shield.component.utils.PageContainerThemePackage;
import com.dianping.shield.preload.ShieldPreloadInterface;

import java.util.ArrayList;

public class LoadErrorEmptyView extends FrameLayout implements ShieldPreloadInterface {

    /**
     * Captured once at construction; onThemeChanged below does nothing, so a later theme change
     * does not reach an existing instance.
     */
    private PageContainerThemePackage themePackage;

    public enum LoadStatusEnum {
        LOADING, ERROR, EMPTY, SUCCESS;
    }

    LoadRetryListener retryListener;
    LinearLayout emptyLayout;
    LinearLayout errorLayout;
    LinearLayout loadingLayout;
    TextView emptyText;
    TextView errorText;
    TextView loadingText;

    /**
     * Each section's children as first inflated, kept so resetLayoutViews can rebuild the section
     * after setEmptyView, setErrorView, setLoadingView or a custom view has replaced or hidden
     * them.
     */
    private ArrayList<View> emptyViews;
    private ArrayList<View> errorViews;
    private ArrayList<View> loadingViews;

    public LoadErrorEmptyView(Context context) {
        super(context);
        initViews();
    }

    public LoadErrorEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        themePackage = PageContainerThemeManager.Companion.getInstance().getThemePackage();
        // With no layout id the three layouts stay null, and setModel, the view setters and
        // resetLayoutViews all see that and do nothing.
        if (themePackage.getLoadErrorEmptyLayoutRes() == 0){
            return;
        }
        inflate(getContext(), themePackage.getLoadErrorEmptyLayoutRes(), this);
        emptyLayout = (LinearLayout) findViewById(R.id.voyager_empty_layout);
        emptyText = (TextView) findViewById(R.id.voyager_empty_view);
        emptyLayout.setVisibility(View.GONE);
        // The snapshot is taken right after inflation, before any caller can swap children, so it
        // always holds the theme's own views.
        emptyViews = new ArrayList<>();
        for (int i = 0; i < emptyLayout.getChildCount(); i++) {
            emptyViews.add(emptyLayout.getChildAt(i));
        }
        loadingLayout = (LinearLayout) findViewById(R.id.voyager_loading_layout);
        loadingText = (TextView) findViewById(R.id.voyager_loading_view);
        loadingLayout.setVisibility(View.GONE);
        loadingViews = new ArrayList<>();
        for (int i = 0; i < loadingLayout.getChildCount(); i++) {
            loadingViews.add(loadingLayout.getChildAt(i));
        }
        errorLayout = (LinearLayout) findViewById(R.id.voyager_error_layout);
        errorText = (TextView) findViewById(R.id.voyager_error_view);
        errorViews = new ArrayList<>();
        for (int i = 0; i < errorLayout.getChildCount(); i++) {
            errorViews.add(errorLayout.getChildAt(i));
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
            // The click target is the whole error section, and the listener field is read at tap
            // time, so setRetryListener may be called after construction or changed later.
            errorLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onRetry(v);
                    }
                }
            });
        }
    }

    /**
     * Replaces every child of the empty section, including the built-in text view, with the given
     * view; the section's own visibility is left as it is.
     */
    public void setEmptyView(View view) {
        if (emptyLayout != null) {
            emptyLayout.removeAllViews();
            emptyLayout.addView(view);
        }
    }

    public void setErrorText(String errorText) {
        // A null or empty string is ignored, so the current error text stays.
        if (this.errorText != null && !TextUtils.isEmpty(errorText)) {
            this.errorText.setText(errorText);
        }
    }

    public void setErrorView(View view) {
        if (errorLayout != null) {
            errorLayout.removeAllViews();
            errorLayout.addView(view);
        }
    }

    public void setLoadingView(View view) {
        if (loadingLayout != null) {
            loadingLayout.removeAllViews();
            loadingLayout.addView(view);
        }
    }

    public void setModel(LoadErrorEmptyViewModel model) {
        if (model == null) {
            return;
        }
        // Guards against an uninflated layout, where any missing section would make the switch
        // below fail.
        if (emptyLayout == null || errorLayout == null || loadingLayout == null) {
            return;
        }
        if (themePackage.getLoadErrorEmptyLayoutRes() == 0){
            return;
        }
        switch (model.status) {
            case EMPTY:
                emptyLayout.setVisibility(View.VISIBLE);
                if (model.customView != null) {
                    // A custom view still attached to a ViewGroup is detached first, because a
                    // view can have only one parent; if it already sat in this section it is
                    // removed here and added again at the end.
                    if (model.customView.getParent() == null || model.customView.getParent() instanceof ViewGroup) {
                        if (model.customView.getParent() != null) {
                            ((ViewGroup) model.customView.getParent()).removeView(model.customView);
                        }
                    } else {
                        emptyLayout.removeView(model.customView);
                    }
                    // Only a view that is now parentless is added. The section's existing
                    // children, including any custom view from an earlier call, are hidden rather
                    // than removed, so only the new view shows.
                    if (model.customView.getParent() == null) {
                        setChildrenVisibility(emptyLayout, View.GONE);
                        addViewToLayout(emptyLayout, model.customView);
                    }
                }
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if (emptyText != null) {
                    // Empty and error always take the model's message, so a null or empty message
                    // clears the text instead of keeping the previous one.
                    emptyText.setText(model.message);
                }
                break;
            case ERROR:
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                if (model.customView != null) {
                    if (model.customView.getParent() == null || model.customView.getParent() instanceof ViewGroup) {
                        if (model.customView.getParent() != null) {
                            ((ViewGroup) model.customView.getParent()).removeView(model.customView);
                        }
                    } else {
                        errorLayout.removeView(model.customView);
                    }
                    if (model.customView.getParent() == null) {
                        setChildrenVisibility(errorLayout, View.GONE);
                        addViewToLayout(errorLayout, model.customView);
                    }
                }
                loadingLayout.setVisibility(View.GONE);
                if (errorText != null) {
                    errorText.setText(model.message);
                }
                break;
            case LOADING:
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                if (model.customView != null) {
                    if (model.customView.getParent() == null || model.customView.getParent() instanceof ViewGroup) {
                        if (model.customView.getParent() != null) {
                            ((ViewGroup) model.customView.getParent()).removeView(model.customView);
                        }
                    } else {
                        loadingLayout.removeView(model.customView);
                    }
                    if (model.customView.getParent() == null) {
                        setChildrenVisibility(loadingLayout, View.GONE);
                        addViewToLayout(loadingLayout, model.customView);
                    }
                }
                if (loadingText != null) {
                    // Unlike the other two states, loading hides its text line entirely when the
                    // message is empty, so only the indicator shows.
                    if (TextUtils.isEmpty(model.message)) {
                        loadingText.setVisibility(View.GONE);
                    } else {
                        loadingText.setVisibility(View.VISIBLE);
                        loadingText.setText(model.message);
                    }
                }
                break;
            // The enum's only remaining value is SUCCESS, which hides every section and the whole
            // view.
            default:
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                setVisibility(View.GONE);
                break;
        }
        // Every status except SUCCESS makes the view visible again, so a view hidden by an earlier
        // SUCCESS reappears for loading, error or empty.
        if (model.status != LoadStatusEnum.SUCCESS) {
            setVisibility(View.VISIBLE);
        }
    }

    private void addViewToLayout(LinearLayout layout, View v) {
        if (themePackage.getLoadErrorEmptyLayoutRes() == 0){
            return;
        }
        if (v == null || layout == null){
            return;
        }
        LinearLayout.LayoutParams layoutParams;
        // A view without params is centred at wrap-content size; otherwise its width and height
        // are copied into new LinearLayout params with default gravity.
        if (v.getLayoutParams() == null){
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
        } else {
            layoutParams = new LinearLayout.LayoutParams(v.getLayoutParams());
        }
        layout.addView(v, layoutParams);
    }

    private void setChildrenVisibility(ViewGroup viewGroup, int visibility){
        if (themePackage.getLoadErrorEmptyLayoutRes() == 0){
            return;
        }
        if (viewGroup == null){
            return;
        }
        // Applies to every direct child, built-in or custom; children are hidden, not removed.
        for (int i = 0; i < viewGroup.getChildCount(); i++){
            viewGroup.getChildAt(i).setVisibility(visibility);
        }
    }

    public void setRetryListener(LoadRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface LoadRetryListener {
        void onRetry(View v);
    }

    @Override
    public void reset() {
        resetLayoutViews();
        retryListener = null;
    }

    private void resetLayoutViews() {
        if (emptyLayout != null){
            // Removes all current children, custom views included, then re-adds the recorded
            // originals visible and with any text cleared. This undoes both setXxxView
            // replacements and the hiding done by setModel.
            emptyLayout.removeAllViews();
            for (View view : emptyViews){
                if (view instanceof TextView){
                    ((TextView) view).setText("");
                }
                view.setVisibility(View.VISIBLE);
                emptyLayout.addView(view);
            }
        }
        if (errorLayout != null){
            errorLayout.removeAllViews();
            for (View view : errorViews){
                if (view instanceof TextView){
                    ((TextView) view).setText("");
                }
                view.setVisibility(View.VISIBLE);
                errorLayout.addView(view);
            }
        }
        if (loadingLayout != null){
            loadingLayout.removeAllViews();
            for (View view : loadingViews){
                if (view instanceof TextView){
                    ((TextView) view).setText("");
                }
                view.setVisibility(View.VISIBLE);
                loadingLayout.addView(view);
            }
        }
    }

    public static class LoadErrorEmptyViewModel {
        public static String defaultErrorText = "网络连接失败 点击重新加载";
        public static String defaultEmptyText = "没有找到您所需要的信息";
        public static String defaultText = "";

        public String message;
        /**
         * Starts as SUCCESS, but the only constructor always overwrites it with the given status.
         */
        public LoadStatusEnum status = LoadStatusEnum.SUCCESS;
        /**
         * Read directly by setModel; a null value keeps the section's built-in children showing.
         */
        private View customView;

        static {
            // Runs once when the class loads and replaces the literal error text with the text
            // from the theme active at that moment.
            defaultErrorText = PageContainerThemeManager.Companion.getInstance().getThemePackage().getDefaultErrorText();
        }

        public LoadErrorEmptyViewModel(String message, LoadStatusEnum status) {
            this.message = message;
            this.status = status;
        }

        public void setCustomView(View customView) {
            this.customView = customView;
        }
    }

    /**
     * Left empty, so the inflated layout and the captured themePackage keep the theme from
     * construction time.
     */
    @Override
    public void onThemeChanged() {

    }
}
