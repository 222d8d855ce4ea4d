/*
 * Shows an MtPopupMenuView in a PopupWindow placed against the anchor view. show() derives a width
 * type from the shared PopupMenuData (type 0 shows nothing) and refreshes the view. If the data's
 * structure or the arrow flag changed since the last show, it also registers a one-shot layout
 * listener that records the measured height and lays the showing window out again. layoutPopup
 * resolves the arrow position and computes screen x and y, then either shows the window with
 * dimming and the show callback or moves the window already shown. View clicks and window
 * dismissal are forwarded to the listeners set through MtPopupMenu.
 */
package com.meituan.android.common.ui.commonmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.commonmenu.listener.PullDownMenuDismissListener;
import com.meituan.android.common.ui.commonmenu.model.PopupMenuData;
import com.meituan.android.common.ui.commonmenu.view.MtPopupMenuView;
import com.meituan.android.common.ui.utils.UIUtil;

import java.util.ArrayList;

/**
 * Also acts as the menu view's pull-down dismiss callback through onDismiss2.
 */
public class MtPopupMenuManager implements PullDownMenuDismissListener {
	private Context context;
	private MtPopupMenuView menuView;
	private PopupWindow popupWindow;
	/**
	 * previewData keeps only the shape of the last data shown (whether a title or special item is
	 * present, plus a copy of the list), so show() can tell when the view must be measured again.
	 */
	private PopupMenuData data, previewData;

	private MtPopupMenu.OnShowListener showListener;
	private MtPopupMenu.OnDismissListener dismissListener;
	private MtPopupMenu.OnCloseButtonClickListener closeButtonClickListener;
	private MtPopupMenu.OnListItemClickListener listItemClickListener;
	private MtPopupMenu.OnSpecialItemClickListener specialItemClickListener;

	private View anchorView; // 锚view，popup以此view为锚点

	private boolean arrowEnabled;
	/**
	 * The arrow flag seen by the last show(); a change forces a new measurement just as a data
	 * change does.
	 */
	private boolean previousArrowEnabled;
	private boolean showBelow = true; // popup是在anchor的下面还是上面显示的

	private float dimAmount = 0f;
	/**
	 * Integer.MIN_VALUE marks "not set". The setters store a dp value, adjustArrowPosition
	 * replaces it with a pixel distance, and layoutPopup may overwrite that when it clamps the
	 * menu to the screen.
	 */
	private int arrowLeft = Integer.MIN_VALUE; // 箭头生效范围左侧
	private int arrowRight = Integer.MIN_VALUE; // 箭头生效范围右侧
	/**
	 * Set by either offset setter and cleared by adjustArrowPosition, so the pixel conversion runs
	 * once per change.
	 */
	private boolean arrowNeedsUpdate = true;

	/**
	 * In dp: a left or right offset below this snaps the arrow to an edge limit.
	 */
	private static final int MIN_ARROW_OFFSET = 10;
	private static final int MAX_Y_OFFSET = 10; // popup上下偏移量的最大值
	/**
	 * 0 means nothing to show, 1 list only, 2 title and list, 3 title, list and special item; the
	 * value comes from getContentType.
	 */
	private int // 标记popup菜单内容类型，决定菜单宽度
			widthType;
	/**
	 * Stays 0 until the layout listener measures the shown view; only the above-anchor placement
	 * uses it.
	 */
	private int // 标记popup菜单高度
			menuViewHeight;

	/**
	 * Held in dp; layoutPopup caps it at MAX_Y_OFFSET and converts it with dp2px.
	 */
	private int // popup上下偏移量
			yOffset;

	public MtPopupMenuManager(@NonNull Context context, @NonNull View anchorView, @NonNull PopupMenuData data) {
		this.context = context;
		this.anchorView = anchorView;
		this.data = data;
		initView();
	}

	private void initView() {
		menuView = new MtPopupMenuView(context, anchorView, new MtPopupMenuView.PopupViewClickListener() {

			@Override
			public void onCloseClick() {
				if (closeButtonClickListener != null) {
					closeButtonClickListener.onCloseButtonClick();
				}
			}

			@Override
			public void onItemClick2(PopupMenuData.PopupMenuListItemModel model, int position) {
				if (listItemClickListener != null) {
					listItemClickListener.onListItemClick(model, position);
				}
			}

			@Override
			public void onSpecialItemClick() {
				if (specialItemClickListener != null) {
					specialItemClickListener.onSpecialItemClick();
				}
			}
		});

		menuView.setPullDownDismissListener(this);
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with focusable and outside-touchable, a background lets a touch outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置透明背景

		popupWindow.setAnimationStyle(R.style.MtPopupMenuAnimation);
		// Fires on every dismissal, including outside touches and onDismiss2.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});

		// popup不需要输入法
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popupWindow.setFocusable(true); // 使popup可获得焦点

		popupWindow.setOutsideTouchable(true); // 允许点击menuview外部

		// Starts empty, so the first show() with a list always reports a change and measures the
		// view.
		previewData = new PopupMenuData();
	}

	public void show() {
		// A popup that is already showing is left as it is; no relayout happens here.
		if (isShowing() || anchorView == null) {
			return;
		}
		widthType = getContentType(data);
		// With a null or empty list nothing is shown and no listener fires.
		if (widthType == 0) {
			return;
		}
		menuView.updateMenu(data, widthType, arrowEnabled, showBelow);
		// When the shape changed, the listener waits for the real height and then lays out again,
		// so a popup above the anchor moves to its measured place.
		if (updateMenuData(previewData)) {
			menuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Acts only once the window is showing, so the height read is that of the
					// displayed view; removing itself makes it one relayout per registration.
					if (popupWindow != null && popupWindow.isShowing()) {
						menuViewHeight = menuView.getHeight();
						menuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						layoutPopup();
					}
				}
			});
		}
		layoutPopup();
	}

	/**
	 * x centres the menu, or its arrow, on the anchor's horizontal centre; y goes below the
	 * anchor's bottom or above its top by the menu height.
	 */
	private void layoutPopup() {
		int xPos, yPos;
		final int[] location = new int[2];
		anchorView.getLocationOnScreen(location);;
		Resources resources = context.getResources();
		int screenWidth = resources.getDisplayMetrics().widthPixels;

		final int menuWidth = getMenuWidth();

		// xPos
		if (arrowEnabled) {
			adjustArrowPosition();
			// With a 20 px arrow, an anchor centre at 120, menuWidth 300 and arrowLeft 140 give
			// xPos = 120 - (300 - 140 - 10) = -30.
			xPos = location[0] + anchorView.getWidth() / 2 - (menuWidth - arrowLeft - getDimenOffset(R.dimen.commonui_popup_menu_view_arrow_width) / 2);
			// Clamping to the left edge solves arrowLeft so the same formula gives 0: here
			// arrowLeft = 300 - (120 + 10) = 170. That value persists, because adjustArrowPosition
			// skips until an offset setter runs again.
			if (xPos < 0) {
				xPos = 0;
				arrowLeft = menuWidth - (location[0] + anchorView.getWidth() / 2 + getDimenOffset(R.dimen.commonui_popup_menu_view_arrow_width) / 2);
			} else if ((screenWidth - (location[0] + anchorView.getWidth() / 2)) < (arrowLeft + getDimenOffset(R.dimen.commonui_popup_menu_view_arrow_width) / 2)) {
				xPos = screenWidth - menuWidth;
				arrowLeft = screenWidth - (location[0] + anchorView.getWidth() / 2) - getDimenOffset(R.dimen.commonui_popup_menu_view_arrow_width) / 2;
			}
			menuView.setArrowMargin(menuWidth, arrowLeft, showBelow);
		} else {
			// Without an arrow the menu is centred: an anchor centre of 120 and a width of 300
			// give x = -30.
			xPos = location[0] + anchorView.getWidth() / 2 - menuWidth / 2;
		}

		// yPos ,Whether to consider status Bar
		int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarHeightId > 0) {
			yPos = resources.getDimensionPixelSize(statusBarHeightId);
		} else {
			yPos = 0;
		}

		// Caps the stored dp value itself, so every later layout sees at most 10 dp.
		if (yOffset > MAX_Y_OFFSET) {
			yOffset = MAX_Y_OFFSET;
		}

		// A showing popup is only moved and keeps its size; layoutPopup takes this path only when
		// the layout listener calls it.
		if (popupWindow.isShowing()) {
			if (showBelow) {
				yPos = location[1] + anchorView.getHeight() + UIUtil.dp2px(context, yOffset);
			} else {
				yPos = location[1] - menuViewHeight - UIUtil.dp2px(context, yOffset);
			}
			popupWindow.update(xPos, yPos, popupWindow.getWidth(), popupWindow.getHeight());
		} else {
			if (showBelow) {
				yPos = location[1] + anchorView.getHeight() + UIUtil.dp2px(context, yOffset);
			} else {
				// 高度不为0再计算yPos，为0说明menuview的高度还没更新
				if (menuViewHeight != 0) {
					yPos = location[1] - menuViewHeight - UIUtil.dp2px(context, yOffset);
				}
			}
			popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
			// Dimming changes the popup window's params, so it runs only after showAtLocation.
			setWindowDimAmount(dimAmount);
			if (showListener != null) {
				showListener.onShow();
			}
		}
	}

	private int getMenuWidth() {
		// Types 2 and 3 share one width resource; type 0 or any other value gives 0.
		switch (widthType) {
		case 1:
			return context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_width_type1);
		case 2:
			return context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_width_type2);
		case 3:
			return context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_width_type2);
		default:
			return 0;
		}
	}

	/**
	 * 根据设置的左右偏移量计算箭头距左侧的距离，偏移量小于10时取边界值
	 */
	private void adjustArrowPosition() {
		// Both offsets unset gives the default centred position for the width type. With only the
		// right offset set, it is turned into a left distance. A set left offset wins even when
		// the right one is also set. Values under 10 dp snap to an edge limit, and pixel values
		// above maxLeft are capped.
		if (!arrowNeedsUpdate) { // 偏移量设置后只需计算一次
			return;
		}
		arrowNeedsUpdate = false;
		int popupWidth = getMenuWidth();
		// maxLeft is the largest left distance that still keeps the minimum margin plus the arrow
		// width inside the menu.
		int maxLeft = popupWidth - getDimenOffset(R.dimen.commonui_popup_menu_view_arrow_min_margin) - getDimenOffset(R.dimen.commonui_popup_menu_view_arrow_width);
		if ((arrowLeft == Integer.MIN_VALUE) && (arrowRight == Integer.MIN_VALUE)) {
			setArrowByWidthType(widthType);
		} else if ((arrowLeft == Integer.MIN_VALUE) && (arrowRight != Integer.MIN_VALUE)) {
			// 转换右边距离
			if (arrowRight < MIN_ARROW_OFFSET) {
				// A right offset under 10 dp puts the arrow as far right as allowed.
				arrowLeft = maxLeft;
			} else {
				if (UIUtil.dp2px(context, arrowRight) > maxLeft) {
					// A right offset wider than maxLeft puts the arrow at the minimum left margin.
					arrowLeft = getDimenOffset(R.dimen.commonui_popup_menu_view_arrow_min_margin);
				} else {
					// At density 2, popupWidth 300 px, arrowRight 20 dp (40 px) and a 20 px arrow
					// give arrowLeft = 300 - 40 - 20 = 240.
					arrowLeft = popupWidth - UIUtil.dp2px(context, arrowRight) - getDimenOffset(R.dimen.commonui_popup_menu_view_arrow_width);
				}
			}
		} else if (arrowLeft != Integer.MIN_VALUE) {
			// 判断左偏移量：太小就设置成最小值，超过最大值就设置成最大值
			if (arrowLeft < MIN_ARROW_OFFSET) {
				arrowLeft = getDimenOffset(R.dimen.commonui_popup_menu_view_arrow_min_margin);
			} else if (UIUtil.dp2px(context, arrowLeft) > maxLeft) {
				arrowLeft = maxLeft;
			} else {
				// For example, 30 dp at density 2 becomes 60 px when it fits under maxLeft.
				arrowLeft = UIUtil.dp2px(context, arrowLeft);
			}
		}
	}

	private int getDimenOffset(@DimenRes int margin) {
		return context.getResources().getDimensionPixelOffset(margin);
	}

	/** 根据类型设置指针距离左边的默认偏移量 */
	private void setArrowByWidthType(int widthType) {
		// Centres the arrow as (menu width - arrow width) / 2, e.g. (300 - 20) / 2 = 140 px.
		switch (widthType) {
		case 1:
			arrowLeft = (context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_width_type1) - context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_view_arrow_width))
					/ 2;
			break;
		case 2:
			arrowLeft = (context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_width_type2) - context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_view_arrow_width))
					/ 2;
			break;
		case 3:
			arrowLeft = (context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_width_type2) - context.getResources().getDimensionPixelOffset(R.dimen.commonui_popup_menu_view_arrow_width))
					/ 2;
			break;
		default:
			break;
		}
	}

	/**
	 * 进行简单的数据更新，如果对外部data数据有更新，就对内部数据进行更新，可以避免重新创建数据bean
	 */
	private boolean updateMenuData(PopupMenuData previewData) {
		// Copies changes into previewData and reports whether the structure changed. Only nullness
		// of topTitle and specialItem, and list nullness or size, are compared, so new text, or a
		// list of the same size with other items, returns false.
		boolean applyData = false;
		if ((data.topTitle != null && previewData.topTitle == null) || (data.topTitle == null && previewData.topTitle != null)) { // 通过该方式度量弹框style，如果有更新，就重新刷新弹框布局
			previewData.topTitle = data.topTitle;
			applyData = true;
		}
		if ((data.specialItem != null && previewData.specialItem == null) || (data.specialItem == null && previewData.specialItem != null)) { // 通过该方式度量弹框style，如果有更新，就重新刷新弹框布局
			previewData.specialItem = data.specialItem;
			applyData = true;
		}
		if ((previewData.list == null && data.list != null) || (previewData.list != null && data.list == null)) {
			if (previewData.list == null) {
				previewData.list = new ArrayList<>();
			}
			previewData.list.clear();
			previewData.list.addAll(data.list);
			applyData = true;
		} else if (previewData.list != null && data.list != null && previewData.list.size() != data.list.size()) {
			previewData.list.clear();
			previewData.list.addAll(data.list);
			applyData = true;
		}
		if (previousArrowEnabled != arrowEnabled) { // 箭头设置有变化时也需要刷新
			previousArrowEnabled = arrowEnabled;
			applyData = true;
		}
		return applyData;
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/** 表明了popup的列表部分如何显示 */
	private int getContentType(PopupMenuData data) {
		// Empty strings count as missing, so a blank title gives type 1.
		if (data == null || data.list == null || data.list.size() <= 0) {
			return 0;
		} else if (TextUtils.isEmpty(data.topTitle)) {
			return 1;
		} else if (!TextUtils.isEmpty(data.topTitle) && TextUtils.isEmpty(data.specialItem)) {
			return 2;
		} else if (!TextUtils.isEmpty(data.topTitle) && !TextUtils.isEmpty(data.specialItem)) {
			return 3;
		}
		return 0;
	}

	// ------------------parameters setting-------------------------

	public void setDimAmount(float dimAmount) {
		this.dimAmount = dimAmount;
	}

	public void setWindowDimAmount(float dimAmount) {
		final View rootView;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The code climbs two parents from the content view on M and later, and one before, to
			// reach the root view whose params are window params.
			rootView = (View) popupWindow.getContentView().getParent().getParent();
		} else {
			rootView = (View) popupWindow.getContentView().getParent();
		}
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) rootView.getLayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Used with FLAG_DIM_BEHIND; the default 0 leaves the screen undimmed.
		params.dimAmount = dimAmount; // 调节屏幕黑暗度
		wm.updateViewLayout(rootView, params);
	}

	/**
	 * @param unit see {@link TypedValue#COMPLEX_UNIT_DIP}.
	 * @param val The value to apply the unit to.
	 * @return The value converted to pixels and divided by the display density.
	 */
	private float convertToDp(int unit, int val) {
		// Without a context the system display metrics are used.
		DisplayMetrics metrics = (context == null) ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics();
		// Dividing by density yields dp: 30 px at density 3 is 10 dp, and a dip input comes back
		// unchanged.
		return TypedValue.applyDimension(unit, val, metrics) / metrics.density;
	}

	public void setArrowEnabled(boolean enabled) {
		this.arrowEnabled = enabled;
	}

	public void setLeftArrow(int unit, int leftOffset) {
		// Stored as truncated dp; adjustArrowPosition converts it to pixels at the next layout.
		this.arrowLeft = (int) convertToDp(unit, leftOffset);
		arrowNeedsUpdate = true;
	}

	public void setRightArrow(int unit, int rightOffset) {
		this.arrowRight = (int) convertToDp(unit, rightOffset);
		arrowNeedsUpdate = true;
	}

	public void setYOffset(int unit, int yOffset) {
		// Has no recompute flag; layoutPopup reads it directly each time.
		this.yOffset = (int) convertToDp(unit, yOffset);
	}

	/**
	 * @param showBelow true: 显示在整个view下面 false: 显示在整个view上面
	 */
	public void setShowBelow(boolean showBelow) {
		this.showBelow = showBelow;
	}

	public void setOnShowListener(MtPopupMenu.OnShowListener onShowListener) {
		this.showListener = onShowListener;
	}

	public void setOnDismissListener(MtPopupMenu.OnDismissListener onDismissListener) {
		this.dismissListener = onDismissListener;
	}

	public void setOnCloseButtonClickListener(MtPopupMenu.OnCloseButtonClickListener onCloseButtonClickListener) {
		this.closeButtonClickListener = onCloseButtonClickListener;
	}

	public void setOnListItemClickListener(MtPopupMenu.OnListItemClickListener onListItemClickListener) {
		this.listItemClickListener = onListItemClickListener;
	}

	public void setOnSpecialItemClickListener(MtPopupMenu.OnSpecialItemClickListener onSpecialItemClickListener) {
		this.specialItemClickListener = onSpecialItemClickListener;
	}

	/* ---------------------------listener---------------------------- */
	@Override
	public void onDismiss2() {
		// Called by the menu view's pull-down gesture; the dismissal also reaches dismissListener
		// through the window's dismiss callback.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
