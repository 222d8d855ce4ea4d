/*
 * Shows an anchored popup menu. Content setters write into one PopupMenuData that the constructor
 * also hands to an MtPopupMenuManager, so the manager sees each change at the next show(). Layout
 * and listener setters go straight to the manager, which stores them until the popup is laid out.
 * Offsets given without a unit are taken as dip. The list must be set before show(), because the
 * manager shows nothing while the list is null or empty.
 */
package com.meituan.android.common.ui.commonmenu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;

import com.meituan.android.common.ui.commonmenu.model.PopupMenuData;

import java.util.List;

public class MtPopupMenu {
	private Context context;
	private MtPopupMenuManager menuManager;
	/**
	 * Same instance the manager holds, so the setters change it in place and never rebuild the
	 * manager.
	 */
	private PopupMenuData data;
	private View anchorView; // 锚view，popup以此view为锚点
	public interface OnShowListener {
		void onShow();
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	public interface OnCloseButtonClickListener {
		void onCloseButtonClick();
	}

	public interface OnListItemClickListener {
		/**
		 * Receives the tapped item's model and its position as reported by the menu view.
		 */
		void onListItemClick(PopupMenuData.PopupMenuListItemModel model, int position);
	}

	public interface OnSpecialItemClickListener {
		void onSpecialItemClick();
	}

	/**
	 * The manager and its view are built here, so this popup stays tied to this anchor for its
	 * whole life.
	 */
	public MtPopupMenu(@NonNull Context context, @NonNull View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		this.data = new PopupMenuData();
		menuManager = new MtPopupMenuManager(context, anchorView, this.data);
	}

	/**
	 * 一定要先设置list再show
	 */
	public void show() {
		menuManager.show();
	}

	public void setList(List<PopupMenuData.PopupMenuListItemModel> list) {
		// Whether this list is non-empty, together with topTitle and specialItem, decides the menu
		// width type when show() runs.
		this.data.list = list;
	}

	/**
	 * 设置上半部分的title
	 */
	public void setTopTitle(String topTitle) {
		this.data.topTitle = topTitle;
	}

	/**
	 * 设置下面特殊模块的title，必须有put了title和list才能有用，否则不生效。
	 */
	public void setSpecialItem(String specialItem) {
		this.data.specialItem = specialItem;
	}

	public void setArrowEnabled(boolean enabled) {
		if (menuManager != null) {
			menuManager.setArrowEnabled(enabled);
		}
	}

	public void setLeftOffset(int leftOffset) {
		// A plain integer means dip, so 12 becomes a 12 dp offset after conversion in the manager.
		setLeftOffset(TypedValue.COMPLEX_UNIT_DIP, leftOffset);
	}

	public void setLeftOffset(int unit, int leftOffset) {
		if (menuManager != null) {
			menuManager.setLeftArrow(unit, leftOffset);
		}
	}

	/**
	 * 自动defaultDip
	 */
	public void setRightOffset(int rightOffset) {
		setRightOffset(TypedValue.COMPLEX_UNIT_DIP, rightOffset);
	}

	public void setRightOffset(int unit, int rightOffset) {
		if (menuManager != null) {
			menuManager.setRightArrow(unit, rightOffset);
		}
	}

	public void setYOffset(int yOffset) {
		setYOffset(TypedValue.COMPLEX_UNIT_DIP, yOffset);
	}

	public void setYOffset(int unit, int yOffset) {
		if (menuManager != null) {
			menuManager.setYOffset(unit, yOffset);
		}
	}

	/**
	 * @param showBelow true: 显示在整个view下面 false: 显示在整个view上面
	 */
	public void setShowBelow(boolean showBelow) {
		// Read each time the popup is laid out, so a change made while it is showing applies only
		// at the next layout.
		if (menuManager != null) {
			menuManager.setShowBelow(showBelow);
		}
	}

	public void setDimAmount(float dimAmount) {
		if (menuManager != null) {
			menuManager.setDimAmount(dimAmount);
		}
	}

	public void setOnShowListener(OnShowListener onShowListener) {
		if (menuManager != null) {
			menuManager.setOnShowListener(onShowListener);
		}
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		if (menuManager != null) {
			menuManager.setOnDismissListener(onDismissListener);
		}
	}

	public void setOnCloseButtonClickListener(OnCloseButtonClickListener onCloseButtonClickListener) {
		if (menuManager != null) {
			menuManager.setOnCloseButtonClickListener(onCloseButtonClickListener);
		}
	}

	public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
		if (menuManager != null) {
			menuManager.setOnListItemClickListener(onListItemClickListener);
		}
	}

	public void setOnSpecialItemClickListener(OnSpecialItemClickListener onSpecialItemClickListener) {
		if (menuManager != null) {
			menuManager.setOnSpecialItemClickListener(onSpecialItemClickListener);
		}
	}
}
