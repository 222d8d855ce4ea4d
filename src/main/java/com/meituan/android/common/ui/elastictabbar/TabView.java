package com.meituan.android.common.ui.elastictabbar;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one tab's content view and adds a CloneView copy of its TextView title on top, so the tab
 * can collapse while the copy moves. As progress goes from 0 to 1, the leaf views other than the
 * title fade and then hide, the real title is hidden and the copy is shown and shifted toward the
 * tab's center. onLayout measures the text width and the offsets for that shift. getAnimatedWidth
 * gives the selected background width, shrinking from the tab width to the text width plus 20dp on
 * each side. setContent must be called before the first layout, since onLayout reads the content
 * view without a null check.
 */
public class TabView extends FrameLayout {

    private static final String TAG = "TabView";

    /**
     * 标题View
     */
    private View titleView;

    /**
     * titleView的id
     */
    private int titleResId;

    /**
     * view所含有的所有需要消失的View
     */
    private List<View> removedViews = new ArrayList<>();

    /**
     * titleView的clone
     */
    private CloneView cloneView;

    /**
     * 内容View
     */
    private View contentView;

    /**
     * context
     */
    private Context context;

    /**
     * 标题移动偏移变量，左右
     */
    private int titleOffsetX;

    /**
     * 标题移动偏移变量，上下
     */
    private int titleOffsetY;

    /**
     * 收起进度
     */
    private float collapseProgress;

    /**
     * 标题真实宽度
     */
    private int titleTextWidth;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStypleAttr) {
        super(context, attrs, defStypleAttr);
        this.context = context;
        collapseProgress = 0.0f;
        titleTextWidth = 0;
    }

    /**
     * 递归将所有消失的View放到list中，除了titleView
     *
     * @param view 要放进去的view
     */
    private void collectFadingViews(View view) {
        // Recursion stops at the view carrying the title id, so the title and anything inside it
        // are never faded; other ViewGroups are walked and only leaf views are collected.
        if (view != null) {
            if (view.getId() == titleResId) {
                return;
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collectFadingViews(((ViewGroup) view).getChildAt(i));
                }
            } else {
                removedViews.add(view);
            }
        }
    }

    /**
     * 此方法有两个功能，一是完成内容设置；二是讲主View和titleView进行关联
     *
     * @param main       主View
     * @param titleResId titleViewId
     */
    public void setContent(View main, @IdRes int titleResId) {
        // titleView is assigned inside the condition; a null main view, a missing title id or a
        // title that is not a TextView throws.
        if ((main == null) || ((titleView = main.findViewById(titleResId)) == null) || !(titleView instanceof TextView)) {
            throw new IllegalArgumentException("(content == null) || (content.findViewById(titleResId) == null) || !(mainView instanceof TextView)");
        }

        final View content = main;

        contentView = main;
        this.titleResId = titleResId;

        cloneView = new CloneView(context);
        //初始状态cloneView隐藏
        cloneView.setVisibility(View.INVISIBLE);

        //clone必须在titleView准备好之后
        cloneView.setTargetView(titleView);

        //将主图和cloneView添加至本容器
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added after the content so the copy is drawn above it.
        addView(cloneView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //收集removedViews
        collectFadingViews(main);

        //主图和cloneView添加完毕后，调用setViewMargins
        post(new Runnable() {
            @Override
            public void run() {
                //将cloneView移到titleView所在的坐标处
                int[] titleViewPosition = {0, 0};
                // Posted so the screen positions are read once the views are attached and laid
                // out; a title at (340, 220) inside content at (300, 200) gives margins 40 and 20,
                // placing the copy exactly over the title.
                int[] mainViewPosition = {0, 0};
                titleView.getLocationOnScreen(titleViewPosition);
                content.getLocationOnScreen(mainViewPosition);

                setViewMargins(cloneView, titleViewPosition[0] - mainViewPosition[0], titleViewPosition[1] - mainViewPosition[1], 0, 0);
            }
        });
    }

    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Margins are set only when the layout params support them; otherwise the copy stays at
        // the container's top-left corner.
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();

            marginLayoutParams.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * 设置收起的进度，0～1，0为全开，1为全关闭
     *
     * @param progress 进度
     */
    public void setCollapseProgress(float progress) {
        // Ignored when there is no content, the title can no longer be found, the value is outside
        // 0 to 1 or it equals the stored progress.
        if ((contentView != null) && (contentView.findViewById(titleResId) != null)
                && (progress >= 0.0f) && (progress <= 1.0f) && (progress != collapseProgress)) {

            // A value within 0.0001 of zero counts as fully expanded: all faded views come back at
            // full opacity and the real title replaces the copy.
            if (Math.abs(progress) < 0.0001f) {
                //显示出所有removedViews
                for(View view : removedViews) {
                    if(view == null) continue;
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(1.0f);
                }
                //显示titleView，隐藏cloneView
                titleView.setVisibility(View.VISIBLE);
                cloneView.setVisibility(View.INVISIBLE);

            } else if (progress == 1.0f) {
                //隐藏所有的removedViews
                for(View view : removedViews) {
                    if(view == null) continue;
                    view.setVisibility(View.INVISIBLE);
                }
                //显示cloneView，隐藏titleView，并根据progress设置cloneView位置
                titleView.setVisibility(View.INVISIBLE);
                cloneView.setVisibility(View.VISIBLE);
                // At full collapse the copy sits at the whole offset, centered in the tab.
                cloneView.setTranslationX(titleOffsetX * progress);
                cloneView.setTranslationY(titleOffsetY * progress);

            } else {
                // Above 0.3 the faded views are hidden; at or below it their alpha is 1 - progress
                // / 0.5, so 0.3 gives 0.4 just before they disappear.
                if (progress > 0.3f) {
                    //隐藏所有的removedViews
                    for(View view : removedViews) {
                        if(view == null) continue;
                        view.setVisibility(View.INVISIBLE);
                    }
                } else {
                    //显示出所有removedViews，根据progress设置其透明度
                    for(View view : removedViews) {
                        if(view == null) continue;
                        view.setVisibility(View.VISIBLE);
                        view.setAlpha(1.0f - progress / 0.5f);
                    }
                }
                //显示cloneView，隐藏titleView，并根据progress设置cloneView位置
                titleView.setVisibility(View.INVISIBLE);
                cloneView.setVisibility(View.VISIBLE);
                cloneView.setTranslationX(titleOffsetX * progress);
                cloneView.setTranslationY(titleOffsetY * progress);
            }

            collapseProgress = progress;
        }
    }

    public int getAnimatedWidth(float collapseProgress, int tabCount) {
        int pureWidth = getWidth();
        DisplayMetrics display = getResources().getDisplayMetrics();
        // 20dp is rounded to whole pixels before doubling; at density 2 a 100 px text gives 100 +
        // 40 * 2 = 180.
        int expandedWidth = titleTextWidth + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, display) * 2;

        // When the text plus padding is wider than the tab, the full tab width is used at every
        // progress; otherwise a 300 px tab with expandedWidth 180 gives 300 + (180 - 300) * 0.5 =
        // 240 at progress 0.5.
        if (expandedWidth > pureWidth) {
            return pureWidth;
        } else {
            return (int) (pureWidth + (float) (expandedWidth - pureWidth) * collapseProgress);
        }
    }

    /**
     * onLayout之后，所有子View的位置参数都已经确定了，则可以算出titleView从展开到收起两个状态文字的间隔
     *
     * @param changed parameter
     * @param left left
     * @param top top
     * @param right right
     * @param bottom bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The title is looked up again on every layout, and the offsets are computed only once its
        // text layout exists and it and this tab have nonzero size.
        TextView title = (TextView) contentView.findViewById(titleResId);

        //当己布局后
        if ((title != null) && (title.getLayout() != null)  && (title.getHeight() > 0) && (getWidth() > 0)) {
            //title文字真实宽度
            titleTextWidth = title.getLayout() == null ? title.getWidth() : (int) title.getLayout().getLineWidth(0);
            // The copy's shift that centers the first line of text in the tab: a 300 px tab, 100
            // px of text and a title left of 20 give (300 - 100) / 2 - 20 = 80.
            titleOffsetX = (getWidth() - titleTextWidth) / 2 - title.getLeft();

            titleOffsetY = (getHeight() - title.getHeight()) / 2 - title.getTop();

            // Applied again after each layout so the copy keeps its place for the current progress
            // when sizes change.
            cloneView.setTranslationX(collapseProgress * titleOffsetX);
            cloneView.setTranslationY(collapseProgress * titleOffsetY);
        }
    }
}
