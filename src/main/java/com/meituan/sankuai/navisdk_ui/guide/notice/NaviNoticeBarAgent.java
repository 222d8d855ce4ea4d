/*
 * Shows a short-lived notice bar inside the container found in the agent's view, fading it through
 * NaviNoticeBarAnimatorHelper. Text notices arrive on the whiteboard key "notice_bar" and a fixed
 * thanks notice on "notice_bar_ugc". If the bar is already showing, either handler fades it out
 * first and shows the new notice when that fade ends. Each notice schedules hideRunnable to
 * auto-hide, and a route success, a theme change or the close icon hides it early. isSuccessNotice
 * records which kind was shown last, so applyTheme redraws the matching left icon.
 */
package com.meituan.sankuai.navisdk_ui.guide.notice;

import android.os.Bundle;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;

/**
 * 通知消息展示
 */
public class NaviNoticeBarAgent extends BaseNaviAgent {

  private TextView messageView;
  private TextView contentView;
  private ImageView leftIcon;
  private ImageView closeIcon;
  private ViewGroup container;
  /**
   * True only after showThanksMessage; applyTheme chooses the left icon and its size from this
   * flag.
   */
  private boolean isSuccessNotice;

  public NaviNoticeBarAgent(AgentManager pAgentManager, View pView) {
    super(pAgentManager, pView);

    // findViews must run before the helper is built, because the helper keeps the container
    // reference it is given and a null one turns all its calls into no-ops.
    findViews();
    animatorHelper = new NaviNoticeBarAnimatorHelper(container);
    getWhiteboard().register("notice_bar", new Whiteboard.MessageHandler() {
      @Override
      public Object handle(Object o) {
        // A payload that is not a NoticeBarMessage becomes null, which showMessage ignores.
        final NoticeBarMessage message = TypeUtil.castOrNull(o, NoticeBarMessage.class);

        if (!animatorHelper.isVisible()) {
          showMessage(message);
          return null;
        }

        // The new notice appears only after the fade-out ends, so the text is never swapped while
        // the old notice is still visible.
        animatorHelper.hide(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            showMessage(message);
          }
        });

        return null;
      }
    });

    getWhiteboard().register("notice_bar_ugc", new Whiteboard.MessageHandler() {
      @Override
      public Object handle(Object o) {
        if (!animatorHelper.isVisible()) {
          showThanksMessage();
          return null;
        }

        animatorHelper.hide(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            showThanksMessage();
          }
        });

        return null;
      }
    });
  }

  @Override
  public void onNaviStart() {

  }

  public static class NoticeBarMessage {
    public Spanned message;
    public String content;
  }

  @NonNull
  private final DefaultNavigationListener routeListener = new DefaultNavigationListener() {
    @Override
    public void onCalculateRouteSuccess(@NonNull CalcRouteResult pRouteResult) {
      super.onCalculateRouteSuccess(pRouteResult);

      int routeType = pRouteResult.getSourceType();

      // A success for source types 1 and 2 clears any notice; other types leave it up.
      if (routeType == 1
          || routeType == 2) {
        hideNotice();
      }
    }
  };
  /**
   * Posted on the container, so removeCallbacks on the container can cancel a pending auto-hide.
   */
  private final Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      hideNotice();
    }
  };
  private final NaviNoticeBarAnimatorHelper animatorHelper;

  private void showMessage(NoticeBarMessage message) {
    if (container == null) {
      return;
    }

    if (message == null) {
      return;
    }

    // An empty main text is treated as a request to hide the bar.
    if (TextUtils.isEmpty(message.message)) {
      hideNotice();
      return;
    }
    isSuccessNotice = false;
    if (messageView != null) {
      messageView.setText(message.message);
      // Resets the style to normal, undoing the bold that showThanksMessage applies to the same
      // view.
      messageView.setTypeface(Typeface.create(messageView.getTypeface(), Typeface.NORMAL));
    }
    if (contentView != null) {
      contentView.setVisibility(TextUtils.isEmpty(message.content) ? View.GONE : View.VISIBLE);
      contentView.setText(message.content);
    }

    applyTheme();
    // Removing the old callback first restarts the 5-second timer, so an earlier notice's timer
    // cannot cut this one short.
    container.removeCallbacks(hideRunnable);
    container.postDelayed(hideRunnable, 5 * 1000);

    animatorHelper.show();
  }

  private void applyTheme() {

    if (messageView != null) {
      messageView.setTextColor(
          MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_noticebar_text));
    }

    if (contentView != null) {
      contentView.setTextColor(
          MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_noticebar_text));
    }

    if (leftIcon != null) {
      // Ordinary notices get a 20dp icon with a 15dp left margin. The thanks notice keeps the 60dp
      // zero-margin size set by showThanksMessage, and only its bitmap is redrawn.
      if (!isSuccessNotice) {
        setIconLayout(15, 20);
        leftIcon.setImageBitmap(
            MNStyleManager.getBitmap("mtnv_noticebar_success"));
      } else {
        leftIcon.setImageBitmap(
            MNStyleManager.getBitmap("mtnv_notice_bar_good"));
      }
    }

    if (container != null) {
      container.setBackgroundResource(
          MNStyleManager.getNightDrawableId(ResourceProxy.DrawableXml.mtnv_notice_bar_bg));
    }

    if (closeIcon != null) {
      closeIcon.setImageBitmap(
          MNStyleManager.getBitmap("mtnv_noticebar_close"));
    }
  }

  private void inflateView() {
    if (container == null) {
      return;
    }

    // Cleared first so that re-inflating never stacks a second copy of the layout.
    container.removeAllViews();

    // With attachToRoot true the inflater returns the container itself, so the lookups below
    // search its freshly inflated children.
    View itemView = LayoutInflater.from(getContext3())
        .inflate(ResourceProxy.LayoutId.mtnv_notice_bar, container, true);

    container.setBackgroundResource(
        MNStyleManager.getNightDrawableId(ResourceProxy.DrawableXml.mtnv_notice_bar_bg));

    messageView = (TextView) itemView.findViewById(ResourceProxy.ViewId.mtnv_tv_message);
    contentView = (TextView) itemView.findViewById(ResourceProxy.ViewId.mtnv_tv_content);
    leftIcon = (ImageView) itemView.findViewById(ResourceProxy.ViewId.mtnv_iv_left_icon);
    closeIcon = (ImageView) itemView.findViewById(ResourceProxy.ViewId.mtnv_iv_close);
    leftIcon.setImageBitmap(NaviImageLoader.getBitmap("mtnv_noticebar_success"));
    closeIcon.setImageBitmap(NaviImageLoader.getBitmap("mtnv_noticebar_close"));
    closeIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View pView) {
        hideNotice();
        // A manual close also sends a statistics event; timed and route-driven hides do not.
        NaviOceanStatistic.sendOcean("b_ditu_vucm4asv_mc");
      }
    });
  }

  private void hideNotice() {
    if (container == null) {
      return;
    }

    animatorHelper.hide(null);
  }

  private void findViews() {
    container = (ViewGroup) getView()
        .findViewById(ResourceProxy.ViewId.mtnv_fl_container_notice_bar);
    inflateView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Navigator.getInstance().addNavigationListener(routeListener);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Navigator.getInstance().removeNavigationListener(routeListener);
  }

  public void onThemeChanged(int pMNTheme) {
    // Hides the bar rather than recolouring it; the next showMessage applies the new theme through
    // applyTheme.
    hideNotice();
  }

  @Override
  public void onVisibilityChanged(boolean pVisible, boolean pChangedWhileCloseByImmersive) {
    super.onVisibilityChanged(pVisible, pChangedWhileCloseByImmersive);

    // Reapplies colours, icons and background whenever the agent's visibility changes.
    applyTheme();
  }

  private void setIconLayout(int margin, int width) {
    // The cast requires the icon to sit in a RelativeLayout. dp values are converted with the
    // display density, so 20dp at density 2.0 gives 40px. The height is copied from the width to
    // keep the icon square.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftIcon.getLayoutParams();

    lp.width = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
            getContext3().getResources().getDisplayMetrics());
    lp.height = lp.width;
    lp.leftMargin = (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin,
            getContext3().getResources().getDisplayMetrics());
    leftIcon.setLayoutParams(lp);
  }

  public void showThanksMessage() {
    if (container == null) {
      return;
    }

    messageView.setText("感谢反馈，你最可爱");
    Typeface typeface = messageView.getTypeface();
    messageView.setTypeface(typeface, Typeface.BOLD);
    messageView.setTextColor(MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_color_noticebar_text));
    contentView.setVisibility(View.GONE);
    // A 60dp square icon with no left margin; applyTheme keeps this size while isSuccessNotice is
    // true.
    setIconLayout(0, 60);
    leftIcon.setImageBitmap(MNStyleManager.getBitmap("mtnv_notice_bar_good"));

    container.removeCallbacks(hideRunnable);
    // The thanks notice auto-hides after 2 seconds instead of 5.
    container.postDelayed(hideRunnable, 2 * 1000);

    animatorHelper.show();
    // Set after show, so later applyTheme calls keep drawing the thanks icon; the next showMessage
    // clears it.
    isSuccessNotice = true;
  }
}
