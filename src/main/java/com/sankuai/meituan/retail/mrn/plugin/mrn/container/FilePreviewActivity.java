/*
 * Downloads a file described by a JSON intent extra through the IM client's downloader, then shows
 * it in a WebView when its MIME type is in a small table. onCreate parses the model, registers
 * this activity as a download listener, builds the views and checks read permission. If a local
 * copy already exists, the activity goes straight to the preview. Otherwise it shows a download
 * panel whose button checks write permission before starting the download. Download callbacks only
 * store state and post messages to a main-looper Handler, so every view change runs on the main
 * thread. localPath is the state shared between the existence check, onSuccess and the preview.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.meituan.retail.mrn.plugin.R;
import com.sankuai.meituan.retail.mrn.plugin.mrn.util.DialogUtil;
import com.sankuai.meituan.retail.mrn.plugin.mrn.util.FileUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;

/**
 * 下载并在本地预览文件，下载依赖 IMClient
 */
public class FilePreviewActivity extends AppCompatActivity implements DownloadOperationListener {
    private static final String TAG = "SEE_THIS";

    public static final String EXTRA_FILE_MODEL_KEY = "extra_file_model_key";

    /**
     * Message codes handled by the handler below; the values only need to be distinct, since
     * handleMessage switches on them.
     */
    public static final int MSG_CANCEL_DOWNLOAD = 2;
    public static final int MSG_UPDATE_PROGRESS = 3;
    public static final int MSG_DOWNLOAD_FAILED = 4;
    public static final int MSG_DOWNLOAD_SUCCESS = 5;
    public static final int MSG_START_DOWNLOAD = 1;

    private WebView webView;
    private TextView tvNotSupport;

    private View downloadLayout;
    private View downloadingLayout;
    private ProgressBar progressBar;
    private Button downloadButton;

    private PreviewFileModel previewFileModel;

    /**
     * Last progress reported for this file's URL. onProgress writes it before posting
     * MSG_UPDATE_PROGRESS so updateProgress can read it on the main thread, and startDownload
     * resets it to 0.
     */
    private int downloadProgress = 0;

    /**
     * Path or content URI to preview. isLocalFileExist or onSuccess sets it, and an empty value
     * makes onDownloadSuccess show the not-supported text instead of loading anything.
     */
    private String localPath = "";

    /**
     * Bound to the main looper so that listener callbacks and permission results reach the views
     * in posting order on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_START_DOWNLOAD:
                    startDownload();
                    break;
                case MSG_CANCEL_DOWNLOAD:
                    // 取消下载
                    resetDownloadView();
                    // Redraws the bar with the last stored value while it is hidden; startDownload
                    // sets it back to 0 before the next run.
                    updateProgress();
                    break;
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    break;
                case MSG_DOWNLOAD_FAILED:
                    onDownloadFailed();
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    onDownloadSuccess();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * mime type与文件后缀的映射
     */
    static final String[][] MIME_TYPES = {
            {".mp4", "video/mp4"},
            {".txt", "text/plain"},
            {".js", "application/x-javascript"},
            {".html", "text/html"},
            {".3gp", "video/3gpp"},
            {".ogg", "audio/ogg"},
            {".wav", "audio/x-wav"},
    };

    /**
     * Scans the whole table and keeps the last row whose MIME column matches, e.g. "text/plain"
     * gives ".txt". An empty or unknown type gives "".
     */
    public static String getExtensionForMime(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return "";
        }
        String extension = "";
        for (String[] types : FilePreviewActivity.MIME_TYPES) {
            if (mimeType.equals(types[1])) {
                extension = types[0];
            }
        }
        return extension;
    }

    /**
     * A missing extra makes Gson return null, so the toString call below throws and the catch
     * shows the toast and finishes. finish() does not stop onCreate, which is why initViews checks
     * the model again.
     */
    private void parseFileModel() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        try {
            String fileModel = intent.getStringExtra(EXTRA_FILE_MODEL_KEY);
            previewFileModel = new Gson().fromJson(fileModel, PreviewFileModel.class);
            // toString masks the token, so this log does not carry it.
            Log.e(TAG, "FileModel = " + previewFileModel.toString());
        } catch (Exception e) {
            Log.e(TAG, "FileModel exception" + e.getMessage());
            ToastUtils.showText(FilePreviewActivity.this, "文件打开失败");
            finish();
        }
    }

    /**
     * Returns early when parsing failed, which leaves webView and the other view fields null.
     */
    private void initViews() {
        if (previewFileModel == null) {
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.title);
        if (!TextUtils.isEmpty(previewFileModel.fileName)) {
            title.setText(previewFileModel.fileName);
        }

        // 不支持预览格式的文件
        tvNotSupport = findViewById(R.id.tv_not_support);

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setAllowFileAccessFromFileURLs(false); //是否允许通过file url加载的Javascript读取本地文件, 默认false
        webSettings.setAllowUniversalAccessFromFileURLs(false); //是否允许通过file url加载的Javascript可以访问其他的源,包括其他的文件和http,https等其他的源,默认false
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptEnabled(false);

        downloadLayout = findViewById(R.id.ll_download);
        TextView tvFormat = findViewById(R.id.tv_file_name);
        TextView tvFileSize = findViewById(R.id.tv_file_size);

        downloadingLayout = findViewById(R.id.ll_downloading);
        progressBar = findViewById(R.id.pb_download);
        ImageView ivClose = findViewById(R.id.iv_close_download);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消下载
                handler.sendEmptyMessage(MSG_CANCEL_DOWNLOAD);
            }
        });
        downloadButton = findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下载
                IPermissionGuard perm = Privacy.createPermissionGuard();
                if (perm == null) {
                    ToastUtils.show(FilePreviewActivity.this, R.string.retail_common_permission_check_fail);
                    return;
                }
                int code = perm.checkPermission(FilePreviewActivity.this, "Storage.write", "dj-1f23d7d64d26c4e1");
                // The guard's code is treated as granted only when positive. Otherwise the
                // download starts only from the callback after the user grants the permission.
                if (code <= 0) {
                    perm.requestPermission(FilePreviewActivity.this, "Storage.write", "dj-1f23d7d64d26c4e1", new IPermissionMainCallback() {

                        @Override
                        public void onResult(String permName, int authResult) {
                            if (authResult <= 0) {
                                Log.w(TAG, "FilePreviewActivity::onResult: " + authResult);
                                DialogUtil.showPermissionDialog(FilePreviewActivity.this, R.string.retail_common_permission_read);
                            } else {
                                handler.sendEmptyMessage(MSG_START_DOWNLOAD);
                            }
                        }
                    });
                    return;
                }
                handler.sendEmptyMessage(MSG_START_DOWNLOAD);
            }
        });

        // Fills the download panel's labels; empty values keep the layout's default text.
        if (!TextUtils.isEmpty(previewFileModel.fileName)) {
            tvFormat.setText(previewFileModel.fileName);
        }
        if (!TextUtils.isEmpty(previewFileModel.fileSize)) {
            tvFileSize.setText(formatFileSize(previewFileModel.fileSize));
        }
        // Runs last because checkLocalFileOrDownload and the handler it posts to touch views
        // assigned above.
        requestFilePermission();
    }

    /**
     * On denial only a dialog is shown, so the panels keep their layout visibility until the user
     * acts.
     */
    private void requestFilePermission() {
        // 请求存储读取权限
        IPermissionGuard perm = Privacy.createPermissionGuard();
        if (perm == null) {
            ToastUtils.show(FilePreviewActivity.this, R.string.retail_common_permission_check_fail);
            Log.e(TAG, "requestFilePermission:: perm is null");
            return;
        }

        // 同意读取权限后，需要检查文件是否存在，如果存在需要展示，不存在，则下载，确认下载时需要再次判断写入权限
        int code = perm.checkPermission(this, "Storage.read", "dj-1f23d7d64d26c4e1");
        Log.e(TAG, "requestFilePermission:::perm code : " + code);
        if (code > 0) {
            checkLocalFileOrDownload();
        } else {
            perm.requestPermission(this, "Storage.read", "dj-1f23d7d64d26c4e1", new IPermissionMainCallback() {
                @Override
                public void onResult(String permName, int authResult) {
                    if (authResult <= 0) {
                        Log.e(TAG, "requestFilePermission::onResult: " + authResult);
                        DialogUtil.showPermissionDialog(FilePreviewActivity.this, R.string.retail_common_permission_read);
                        return;
                    }
                    checkLocalFileOrDownload();
                }
            });
        }
    }

    /**
     * 设置白色状态栏, 黑色文字
     */
    private void setStatusBarStyle(Activity activity) {
        // setStatusBarColor, the light status bar flag and getColor(int, Theme) all need API 23,
        // so older devices keep the default bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(R.color.white, null));
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * A download needs URL, target path and token together. The IM client then reports results
     * through onProgress, onSuccess and onFailure.
     */
    private void startDownload() {
        if (previewFileModel == null || TextUtils.isEmpty(previewFileModel.fileUrl) || TextUtils.isEmpty(previewFileModel.filePath) || TextUtils.isEmpty(previewFileModel.token)) {
            ToastUtils.showText(FilePreviewActivity.this, "下载异常，请退出重试");
            return;
        }
        // Shows the progress row and hides the button, so a second tap cannot queue the same URL
        // again mid-download.
        tvNotSupport.setVisibility(View.GONE);
        downloadingLayout.setVisibility(View.VISIBLE);
        downloadProgress = 0;
        progressBar.setProgress(0);
        downloadButton.setVisibility(View.GONE);
        IMClient iMClient = IMClient.getInstance();
        iMClient.addDownload(previewFileModel.fileUrl, previewFileModel.filePath, 3, true, previewFileModel.token);
    }

    private void showPreview() {
        String filePath;
        if (localPath.startsWith("content")) {
            filePath = localPath;
        } else {
            filePath = "file://" + localPath;
        }
        webView.loadUrl(filePath);
        Log.e(TAG, "loadUrl:: file path = " + filePath);
        downloadLayout.setVisibility(View.GONE);
        tvNotSupport.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels this URL's download in the IM client, then returns to the idle panel with the
     * download button visible.
     */
    private void resetDownloadView() {
        if (previewFileModel != null && !TextUtils.isEmpty(previewFileModel.fileUrl)) {
            IMClient.getInstance().cancelDownload(previewFileModel.fileUrl);
        }
        tvNotSupport.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);
        downloadingLayout.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    /**
     * isLocalFileExist also sets localPath as a side effect, so the success message posted here
     * previews the path it just checked.
     */
    private void checkLocalFileOrDownload() {
        if (!isLocalFileExist()) {
            downloadLayout.setVisibility(View.VISIBLE);
            tvNotSupport.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        } else {
            // 文件存在，展示预览
            handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
        }
    }

    /**
     * Shows the button again so the user can retry, and hides the progress row.
     */
    private void onDownloadFailed() {
        ToastUtils.showText(FilePreviewActivity.this, "下载异常，请退出重试");
        downloadButton.setVisibility(View.VISIBLE);
        downloadingLayout.setVisibility(View.GONE);
        tvNotSupport.setVisibility(View.GONE);
    }

    /**
     * A preview needs a non-empty localPath and a MIME type found in MIME_TYPES; any other file
     * ends at the not-supported text.
     */
    private void onDownloadSuccess() {
        if (TextUtils.isEmpty(this.localPath) || !isPreviewableFormat(previewFileModel.fileFormat)) {
            // 不支持预览
            tvNotSupport.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            return;
        }

        Log.e(TAG, "downloadSuccess:::startPreviewFile " + this.localPath);
        showPreview();
    }

    /**
     * Needs both path and format. A content URI is checked as it is. A plain path gets the table's
     * extension unless it already contains it, e.g. "/d/report" with "text/plain" becomes
     * "/d/report.txt". A format missing from the table yields "", which every path contains, so
     * the path stays unchanged.
     */
    private boolean isLocalFileExist() {
        if (previewFileModel == null || TextUtils.isEmpty(previewFileModel.filePath) || TextUtils.isEmpty(previewFileModel.fileFormat)) {
            Log.e(TAG, "file is null");
            return false;
        }
        // 修改文件名后缀, 和打开文件格式对齐
        this.localPath = previewFileModel.filePath;
        if (localPath.startsWith("content")) {
            boolean fileExist = FileUtils.isFileExist(previewFileModel.filePath, this);
            Log.e(TAG, "fileExist:: content file = " + fileExist);
            return fileExist;
        } else {
            String fileType = FilePreviewActivity.getExtensionForMime(previewFileModel.fileFormat);
            if (localPath.contains(fileType)) {
                localPath = previewFileModel.filePath;
            } else {
                localPath = previewFileModel.filePath + fileType;
            }
            boolean fileExist = FileUtils.isFileExist(localPath, this);
            Log.e(TAG, "fileExist:: file = " + fileExist);
            return fileExist;
        }
    }

    /**
     * Exact, case-sensitive match against the MIME column, e.g. "text/plain" is true and
     * "application/pdf" is false.
     */
    private boolean isPreviewableFormat(String fileFormat) {
        if (TextUtils.isEmpty(fileFormat)) {
            return false;
        }
        for (String[] formats : FilePreviewActivity.MIME_TYPES) {
            if (fileFormat.equals(formats[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * The field must be a plain integer string. Text such as "12KB" throws NumberFormatException,
     * which is logged, and the label is set to "".
     */
    private String formatFileSize(String fileSize) {
        if (TextUtils.isEmpty(fileSize)) {
            return "";
        }
        String size = "";
        try {
            long fs = Long.parseLong(fileSize);
            size = FileUtils.formatFileSize(fs);
        } catch (Exception e) {
            Log.e(TAG, "read file size failed." + e.getMessage());
        }
        return size;
    }

    @Override
    public void onStatusChanged(String url, String filePath, int bizErrorCode) {

    }

    /**
     * The listener is registered with the shared IM client, so failures for other URLs are
     * ignored.
     */
    @Override
    public void onFailure(String url, String filePath, int errorCode, String msg) {
        if (previewFileModel != null && url != null && url.equals(previewFileModel.fileUrl)) {
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retail_common_activity_file_preview);
        setStatusBarStyle(this);
        parseFileModel();
        // Registered even when parsing failed, because onDestroy unregisters without a condition
        // and the two calls pair up.
        IMClient.getInstance().registerDownloadListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // 文件信息解析失败时 initViews 提前返回，webView 未初始化
        if (webView != null) {
            webView.destroy();
        }
        // Without this, the client would keep calling back into a destroyed activity.
        IMClient.getInstance().unregisterDownloadListener(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    /**
     * Ignores callbacks for other URLs. resolveLocalPath picks the route: an empty result is a
     * failure and a content result keeps the callback's path. A result that already carries the
     * extension is kept as it is, and any other file is renamed to match its format.
     */
    @Override
    public void onSuccess(String url, String localPath) {
        if (previewFileModel == null || TextUtils.isEmpty(previewFileModel.fileUrl) || TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            return;
        }
        Log.e(TAG, "onSuccess::: url = " + url + ",  localPath = " + localPath);
        if (!previewFileModel.fileUrl.equals(url)) {
            return;
        }
        String fileType = FileUtils.resolveLocalPath(localPath, this);
        if (TextUtils.isEmpty(fileType)) {
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
        } else if (fileType.startsWith("content")) {
            this.localPath = localPath;
            handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
        } else if (fileType.contains(FilePreviewActivity.getExtensionForMime(previewFileModel.fileFormat))) {
            this.localPath = localPath;
            handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
            Log.e(TAG, "onSuccess::: contains fileType = " + this.localPath);
        } else {
            String renameFile = FileUtils.renameWithFormat(localPath, previewFileModel.fileFormat);
            // An empty result from the rename counts as a failed download, and the button comes
            // back for a retry.
            if (TextUtils.isEmpty(renameFile)) {
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            } else {
                this.localPath = renameFile;
                Log.e(TAG, "onSuccess::: renameFile = " + this.localPath);
                handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
            }
        }
    }

    /**
     * Progress for other URLs is ignored. The value is stored first, then the bar is updated on the
     * main thread.
     */
    @Override
    public void onProgress(String url, String filePath, int progress) {
        if (previewFileModel == null || url == null || !url.equals(previewFileModel.fileUrl)) {
            return;
        }
        // Stored before posting so that updateProgress reads this value on the main thread.
        this.downloadProgress = progress;
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    private void updateProgress() {
        progressBar.setProgress(downloadProgress);
    }
}
