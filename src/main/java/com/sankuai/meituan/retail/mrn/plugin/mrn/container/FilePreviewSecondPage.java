package com.sankuai.meituan.retail.mrn.plugin.mrn.container;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.integration.secondpage.ISecondPage;
import com.sankuai.xm.network.setting.HostManager;

import java.util.Locale;

/**
 * The app's second pages for the IM kit (its manifest names this class as the kit's second page):
 * a chat's file opens in the file preview page, which shows the file where it lies in the chat's
 * file cache, else downloads it from the IM file API by its id. The app has no page to pick whom to
 * mention; a page at a url opens as a link does.
 */
public class FilePreviewSecondPage implements ISecondPage {

    @Override
    public void getAtPage(Context context, long groupId, long uid, Callback<Intent> intentCallback) {
        intentCallback.onFailure(-1, "no at page");
    }

    @Override
    public void openWebViewPage(Context context, String fileId, boolean locked, String fileName, long fileSize, String localPath, String fileType) {
        PreviewFileModel model = new PreviewFileModel();
        model.fileName = fileName;
        model.fileSize = String.valueOf(fileSize);
        model.filePath = TextUtils.isEmpty(localPath) ? JavaFileUtils.joinPath(IMClient.getInstance().getCachePath(8), fileName) : localPath;
        model.fileFormat = mimeType(fileType);
        model.fileUrl = TextUtils.isEmpty(fileId) ? null : HostManager.getInstance().getHostSetting().getHost(false) + "/xs/file/v1/" + fileId;
        model.token = RequestHelper.getAuth(null);
        Intent intent = new Intent("com.meituan.waimai.mrn.im.file_preview");
        intent.setPackage(context.getPackageName());
        intent.putExtra(FilePreviewActivity.EXTRA_FILE_MODEL_KEY, new Gson().toJson(model));
        context.startActivity(intent);
    }

    /** The preview page's MIME type of a file type (an extension): its own table's first, else the system's. */
    private static String mimeType(String fileType) {
        if (TextUtils.isEmpty(fileType)) {
            return null;
        }
        String extension = fileType.toLowerCase(Locale.ROOT);
        for (String[] type : FilePreviewActivity.MIME_TYPES) {
            if (type[0].equals("." + extension)) {
                return type[1];
            }
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public void openPage(Context context, String url, String title) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName()));
    }
}
