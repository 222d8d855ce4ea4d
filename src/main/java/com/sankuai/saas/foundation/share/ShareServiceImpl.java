/*
 * Implements ShareService over one IWWAPI client created at construction. shareMiniProgramToWXWork
 * checks its arguments and the app, fills a WWMediaMiniProgram, and asks ImageService for the
 * cover bitmap. It then hands that bitmap to compressImageAndExecuteShare, which JPEG-encodes it
 * in a posted task and sends the message. When a listener is given, it hears either a failure from
 * the early checks, the image download or sendMessage's return value, or success. registerWXWork
 * remembers appIds in mRegisteredSchema so that a successful registration is not repeated.
 */
package com.sankuai.saas.foundation.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.media.ImageService;
import com.sankuai.saas.foundation.media.listener.OnImageLoadListener;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaMiniProgram;
import com.tencent.wework.api.model.WWSimpleRespMessage;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

@Service(service = ShareService.class)
final class ShareServiceImpl extends ABundleService implements ShareService {
    /**
     * Created once from the application context; registration, the install check and sending all
     * go through this one client.
     */
    private final IWWAPI mIWWApi;
    /**
     * Plain HashSet of appIds whose registration succeeded; only registerWXWork reads or writes
     * it.
     */
    private final Set<String> mRegisteredSchema;

    public ShareServiceImpl() {
        mIWWApi = WWAPIFactory.createWWAPI(SaContext.getContext());
        mRegisteredSchema = new HashSet<>();
    }

    @Override
    public boolean registerWXWork(String appId) {
        Preconditions.requireNonNull(appId);
        // An appId is recorded only after registerApp succeeds. So repeat calls after a success
        // return true without calling the SDK, and calls after a failure try again.
        return mRegisteredSchema.contains(appId) || (mIWWApi.registerApp(appId) && mRegisteredSchema.add(appId));
    }

    @Override
    public void shareMiniProgramToWXWork(String schema, String agentId, String corpId, String username,
                                         String path, String title, String imgUrl, OnShareListener listener) {
        // Any empty field ends the call before any image is downloaded; a listener gets
        // ERROR_CODE_INVALID_PARAMS.
        if ((TextUtils.isEmpty(schema) || TextUtils.isEmpty(agentId) || TextUtils.isEmpty(corpId)
                || TextUtils.isEmpty(username) || TextUtils.isEmpty(path)
                || TextUtils.isEmpty(title) || TextUtils.isEmpty(imgUrl))) {
            if (listener != null) {
                listener.onShareFailed(ErrorCode.ERROR_CODE_INVALID_PARAMS, "参数缺失");
            }
            return;
        }

        // A missing app ends the call before the message is built or the image fetched; a listener
        // gets ERROR_CODE_WX_WORK_NOT_INSTALLED.
        if (!isWXWorkAppInstalled()) {
            if (listener != null) {
                listener.onShareFailed(ErrorCode.ERROR_CODE_WX_WORK_NOT_INSTALLED, "未安装企业微信App");
            }
            return;
        }

        Context context = SaContext.getContext();
        WWMediaMiniProgram miniProgram = new WWMediaMiniProgram();
        miniProgram.appPkg = context.getPackageName();
        miniProgram.appName = SaContext.getAppKey();
        // The SDK's appId field carries the corpId argument; the schema argument goes in its own
        // schema field below.
        miniProgram.appId = corpId;
        miniProgram.agentId = agentId;
        miniProgram.schema = schema;
        miniProgram.username = username;
        miniProgram.path = path;
        miniProgram.title = title;

        // The share is only sent from onBitmapLoaded, so nothing past this point happens unless
        // the loader calls back.
        ImageService imageService = BundlePlatform.getService(ImageService.class);
        imageService.loadImage(imageService.createImageSource(imgUrl), new OnImageLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                compressImageAndExecuteShare(miniProgram, bitmap, listener);
            }

            @Override
            public void onBitmapLoadFailed(int resultCode, String resultMsg) {
                if (listener != null) {
                    // Only the loader's resultCode goes into the message text; the code passed to
                    // the listener is always ERROR_CODE_DOWNLOAD_IMAGE_FAIL.
                    listener.onShareFailed(ErrorCode.ERROR_CODE_DOWNLOAD_IMAGE_FAIL, "图片下载失败，code：" + resultCode);
                }
            }
        });
    }

    /**
     * Moves encoding and sending off the image callback into a task posted to HandlerSchedulers;
     * the listener is also called from inside that task.
     */
    private void compressImageAndExecuteShare(WWMediaMiniProgram miniProgram, Bitmap bitmap,
                                              OnShareListener listener) {
        HandlerSchedulers.getInstance().post(2, () -> {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // getByteCount is the decoded pixel size (row bytes × height), not the JPEG size, so
            // quality is derived from memory size before encoding.
            int byteCount = bitmap.getByteCount();
            //对图片进行压缩
            int qa = 100;
            // Quality scales by limit ÷ byteCount: 1,024,000 bytes gives (int)(100 × 0.5) = 50,
            // and 4,096,000 gives 12. At or under 512,000 bytes it stays 100, and above 51,200,000
            // the cast truncates it to 0.
            if (byteCount > Constants.MAX_SHARE_MINI_PROGRAM_IMG_SIZE) {
                qa = (int) (100 * (Constants.MAX_SHARE_MINI_PROGRAM_IMG_SIZE / (double) byteCount));
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, qa, baos);
            miniProgram.hdImageData = baos.toByteArray();

            //发送小程序
            boolean success = mIWWApi.sendMessage(miniProgram, response -> {
                // Responses of any other message type are ignored without logging.
                if (response instanceof WWSimpleRespMessage) {
                    WWSimpleRespMessage resp = (WWSimpleRespMessage) response;
                    if (resp.errCode != 0) {
                        CodeLogger.obtainMessage()
                                .setScene("share")
                                .setModule("share-to-wxwork")
                                .setEvent("shareMiniProgramToWXWork")
                                .setLevel(0)
                                .setType(1)
                                .setTitle("分享企微小程序失败，code：" + resp.errCode)
                                .putValue("code", resp.errCode)
                                .putValue("message", resp.errMsg)
                                .report();
                    }
                }
            });

            if (listener != null) {
                if (success) {
                    listener.onShareSuccess();
                } else {
                    listener.onShareFailed(ErrorCode.ERROR_CODE_SHARE_FAIL, "分享小程序失败");
                }
            }
        });
    }

    @Override
    public boolean isWXWorkAppInstalled() {
        // shareMiniProgramToWXWork also calls this as its second check, after argument validation.
        return mIWWApi.isWWAppInstalled();
    }
}
