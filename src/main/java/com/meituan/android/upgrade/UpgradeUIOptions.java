/*
 * Mutable set of upgrade-dialog appearance settings, returned by UpgradeConfig.getUIOptions().
 * Public fields are assigned directly. The int fields marked @DrawableRes or @ColorRes hold
 * Android resource ids, which lint checks. Any field left unset stays 0, 0f or null.
 */
package com.meituan.android.upgrade;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

public class UpgradeUIOptions {

	@DrawableRes
	public int dialogBackgroundRes;

	@DrawableRes
	public int closeIconRes;

	@DrawableRes
	public int headerImageRes;

	@ColorRes
	public int dividerColor;

	public int dialogStyle;

	public String titleText;

	public float titleTextSize;

	@ColorRes
	public int titleTextColor;

	@DrawableRes
	public int titleIconRes;

	public String contentText;

	public float contentTextSize;

	@ColorRes
	public int contentTextColor;

	@DrawableRes
	public int contentIconRes;

	public String buttonText;

	public float buttonTextSize;

	@ColorRes
	public int buttonTextColor;

	@DrawableRes
	public int buttonBackgroundRes;

	@DrawableRes
	public int progressBarRes;

	@ColorRes
	public int progressTextColor;

	@DrawableRes
	public int progressBarBackgroundRes;

	@DrawableRes
	public int checkBoxRes;

	public UpgradeUIOptions(){}

	/**
	 * Fills only the background, close icon and header image; every other field keeps its default.
	 */
	public UpgradeUIOptions(int dialogBackgroundRes, int closeIconRes, int headerImageRes) {
		this.dialogBackgroundRes = dialogBackgroundRes;
		this.closeIconRes = closeIconRes;
		this.headerImageRes = headerImageRes;
	}

}
