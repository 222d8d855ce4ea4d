/*
 * Shows a file message with its name, a size line that doubles as a transfer indicator and a round
 * progress bar, and opens the file when tapped. Progress arrives through onProgressChanged or, at
 * bind time, from the message's stored progress. Both paths go into setProgress, which estimates
 * the transferred bytes, picks an uploading or downloading prefix from the file status and
 * switches the icon background level. bind also shortens long file names so that their ending
 * stays visible. openFile is static and needs only a Context and the message.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.common.util.SecondPageUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.IFileMsgAdapter;
import com.sankuai.xm.video.RoundProgressBar;

public class FileMsgView extends MediaMsgView<FileMessage, IFileMsgAdapter> {

    private TextView fileNameView;

    private TextView fileSizeView;

    private View filePicView;

    private RoundProgressBar progressBar;
    public FileMsgView(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_file_msg;
    }

    @Override
    protected void onContentClick(View v) {
        openFile(getContext(), currentMessage.getMessage());
    }

    public static void openFile(Context context, FileMessage message) {
        // a locked file is copied to the temporary cache before it is opened
        boolean lock = IMUIMsgUtils.isLocked(message);
        String localPath = message.getPath();
        String tmpLocalPath = null;
        IMClient client = IMClient.getInstance();
        // The temporary path is the client cache directory plus the local file's name, and it is
        // built whether or not the file is locked.
        tmpLocalPath = JavaFileUtils.joinPath(client.getCachePath(8), FileUtils.getFileName(localPath));
        // The copy happens only when no temporary file exists yet, so an earlier copy is reused.
        if (lock && !FileUtils.exists(tmpLocalPath)) {
            client.copyFile(message, localPath, tmpLocalPath, 3);
        }
        // The page receives the message's original path and the lock flag, not the temporary path.
        SecondPageUtils.openWebViewPage(context, message.getFileId(), lock, message.getFileName(),
                message.getFileSize(), message.getPath(), message.getFileType());
    }

    @Override
    public void onProgressChanged(int progress) {
        super.onProgressChanged(progress);
        // File status 3 forces the completed display whatever progress value was reported.
        if (currentMessage.getMessage().getFileStatus() == 3) {
            setProgress(100);
        }
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);

        UIMessage<FileMessage> msg = currentMessage;
        if (msg != null) {
            String strFinalSize = JavaFileUtils.formatSize(msg.getMessage().getFileSize());
            String strDisplaySize;
            if (progress < 100) {
                // Transferred bytes are estimated from the percentage: a 2,000,000-byte file at 40
                // shows 800,000 bytes over the formatted total.
                long current = msg.getMessage().getFileSize() * progress / 100L;
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(progress);
                strDisplaySize = JavaFileUtils.formatSize(current) + "/" + strFinalSize;

                // Status 2 adds the uploading prefix and status 6 the downloading prefix; any
                // other status shows the byte counts alone.
                if (currentMessage.getMessage().getFileStatus() == 2) {
                    strDisplaySize = getResources().getString(R.string.xm_sdk_msg_uploading) + " " + strDisplaySize;
                } else if (currentMessage.getMessage().getFileStatus() == 6) {
                    strDisplaySize = getResources().getString(R.string.xm_sdk_msg_downloading) + " " + strDisplaySize;
                }

                // The icon background drawable is set to level 1 while the transfer is below 100
                // percent and back to level 0 once it reaches 100.
                filePicView.getBackground().setLevel(1);
            } else {
                strDisplaySize = strFinalSize;
                progressBar.setVisibility(GONE);
                filePicView.getBackground().setLevel(0);
            }
            fileSizeView.setText(strDisplaySize);
        }
    }

    @Override
    public void bind(UIMessage<FileMessage> message) {
        super.bind(message);
        String fileName = message.getMessage().getFileName();
        // The tag keeps the full, unshortened name.
        fileNameView.setTag(fileName);
        // A stored progress of 0 or less shows only the formatted total size and leaves the
        // progress bar untouched.
        if (message.getProgress() > 0) {
            setProgress(message.getProgress());
        } else {
            fileSizeView.setText(JavaFileUtils.formatSize(message.getMessage().getFileSize()));
        }
        // keep the last 7 characters (extension) visible and ellipsize the rest of long names
        if (fileName != null && fileName.length() > 15) {
            // For example, quarterly_report_final.pdf (26 characters) keeps nal.pdf and ellipsizes
            // quarterly_report_fi to fit one and a half times the view's max width, minus the
            // tail's measured width.
            String tail = fileName.substring(fileName.length() - 7);
            String mainName = fileName.substring(0, fileName.length() - 7);
            float tailWidth = fileNameView.getPaint().measureText(tail);
            int maxWidth = fileNameView.getMaxWidth();
            fileName = TextUtils.ellipsize(mainName, fileNameView.getPaint(), maxWidth * 1.5F - tailWidth, TextUtils.TruncateAt.END) + tail;
        }

        filePicView.getBackground().setLevel(0);
        fileNameView.setText(fileName);
    }

    @Override
    protected void bindViews(View contentView, UIMessage<FileMessage> message) {
        fileNameView = (TextView) contentView.findViewById(R.id.xm_sdk_tv_chat_file_name);
        fileSizeView = (TextView) contentView.findViewById(R.id.xm_sdk_tv_chat_file_size);
        filePicView = contentView.findViewById(R.id.xm_sdk_iv_chat_file_pic);
        progressBar = (RoundProgressBar) contentView.findViewById(R.id.xm_sdk_msg_progress);
    }

    public FileMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
