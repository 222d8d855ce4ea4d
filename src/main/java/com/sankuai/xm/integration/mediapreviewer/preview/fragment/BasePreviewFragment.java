/*
 * Base class for both preview page fragments. It sets up the shared tap and long-press behaviour,
 * starts the bound presenter once the view exists, and saves the previewed file to shared storage.
 * A single tap closes the preview; a long press opens a menu whose first item copies the
 * presenter's file into a file named from the current time. Subclasses must assign progressBar in
 * onCreateView and attach the two listeners, which already exist then because onCreate runs first.
 * The presenter comes from outside through setPresenter and is destroyed together with the
 * fragment.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.ImageUtils;
import com.sankuai.xm.base.util.PermissionUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.file.util.FileUtil;
import com.sankuai.xm.imui.common.util.IMUILog;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.integration.mediapreviewer.R;
import com.sankuai.xm.integration.mediapreviewer.preview.base.BasePreviewContract;
import com.sankuai.xm.video.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BasePreviewFragment<T extends BasePreviewContract.Presenter> extends Fragment
		implements BasePreviewContract.View<T> {

	protected T presenter;
	protected View.OnClickListener clickListener;
	protected View.OnLongClickListener longClickListener;
	protected ContentLoadingProgressBar progressBar;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The finish is guarded so that a second tap while the activity is already finishing does
		// nothing.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		};
		longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(android.view.View v) {
				// The menu result is returned, so the long press counts as handled only when the
				// menu was actually shown.
				return showSaveMenu();
			}
		};
	}

	@Override
	public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
		// no presenter bound: close the page
		if (presenter == null) {
			Activity activity = getActivity();
			if (ActivityUtils.isValid(activity)) {
				activity.finish();
			}
			return;
		}
		// The root view also closes the page on tap, covering areas outside the image. start()
		// waits until here so the views from onCreateView exist before the presenter shows loading
		// or an image.
		view.setOnClickListener(clickListener);
		presenter.start();
	}

	@Override
	public void setPresenter(T presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showLoading(boolean show) {
		if (show) {
			// progressBar stays null until a subclass's onCreateView assigns it, so this must not
			// be called before the view is created.
			progressBar.show();
		} else {
			progressBar.hide();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because the page may have closed in onViewCreated without ever getting a
		// presenter.
		if (presenter != null) {
            presenter.destroy();
        }
	}

	@Override
	public boolean isActivityInvalid() {
		Activity activity = getActivity();

		return activity == null || activity.isFinishing();
	}

	protected boolean showSaveMenu() {
		// The menu is offered only when session params exist, allow the save menu and the activity
		// is valid; otherwise false leaves the long press unhandled.
		final SessionParams sessionParams = SessionParams.from(getActivity());
		// 开启保存文件权限
		if (sessionParams == null || !sessionParams.isSaveMenuSupported(4) || !ActivityUtils.isValid(getActivity())) {
			return false;
		}
		// 展示菜单
		DialogUtil.createDialog(R.array.xm_sdk_img_preview_sub_page_menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Only the first menu entry saves, using the directory from the session params;
				// every choice dismisses the dialog.
				if (i == 0) {
					String imageDir = sessionParams.getSavePath(4);
					saveImage(imageDir);
				}
				DialogUtils.dismiss((Dialog) dialogInterface);
			}
		}).show();
		return true;
	}

	private void saveImage(String imageDir) {
		String savePath, displayPath;

		if (!ActivityUtils.isValid(getActivity())) {
			IMUILog.info("BasePreviewFragment::saveImage:: activity is invalid.");
			return;
		}
		// Without storage permission the method only requests it and returns; the save is not
		// retried, so the user has to choose save again after granting.
		if (!PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			PermissionUtils.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
			IMUILog.info("BasePreviewFragment::saveImage:: no permission.");
			return;
		}
		// The directory is required only up to Android 10 (Q); on later versions savePath and
		// displayPath are replaced below by values derived from the MediaStore row.
		if(TextUtils.isEmpty(imageDir)&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			IMUILog.info("BasePreviewFragment::saveImage:: dir is null.");
			ToastUtils.show(getActivity(), getString(R.string.xm_sdk_message_save_image_failed), -1,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			return;
		}

		String path = presenter.getFilePath();
		String extension = FileUtil.getExtension(path);
		String displayName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// The name is IMG_ plus the local time as yyyyMMdd_HHmmss plus the source extension,
		// falling back to jpg when none is found; for example a png source gives IMG_<time>.png.
		String fileName = "IMG_" + displayName + "." + ((extension == null) ? "jpg" : extension);
		savePath = displayPath = FileUtils.buildPath(imageDir, fileName);

		// On versions after Q, a row is inserted in the shared Pictures collection under a fixed
		// subfolder, and the copy targets that row's content URI string instead of a file path.
		// displayPath is rebuilt from the URI's volume name for the success message.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			ContentValues values = new ContentValues(5);
			values.put(MediaStore.MediaColumns.TITLE, fileName);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/DaXiang_Chat");
			values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
			values.put(MediaStore.MediaColumns.MIME_TYPE, FileUtils.getMimeType(path));
			Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// insert returns null when the row cannot be created; the save then stops without
			// showing a toast.
			if(uri == null) {
				IMUILog.info("BasePreviewFragment::saveImage:: uri is null.");
				return;
			}
			savePath = uri.toString();
			displayPath = MediaStore.getVolumeName(uri) + "/" + Environment.DIRECTORY_PICTURES + "/DaXiang_Chat/" + fileName;
		}
		IMUILog.info("BasePreviewFragment::saveImage:: path = %s, savePath = %s", path, savePath);
		// The boolean result of the copy alone decides which toast is shown below.
		boolean failed = !FileUtil.copy(path, savePath, true);
		if(failed) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				// Removes the row inserted above so a failed copy leaves no empty entry in the
				// gallery.
				getActivity().getContentResolver().delete(Uri.parse(savePath), null, null);
			}
			ToastUtils.show(getActivity(), getString(R.string.xm_sdk_message_save_image_failed), -1,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		} else {
			// The media scanner is told about the new file so gallery apps can list it.
			ImageUtils.notifyMediaScanner(getContext(), savePath);
			ToastUtils.show(getActivity(), getString(R.string.xm_sdk_message_save_image_success, displayPath),
					Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
	}
}
