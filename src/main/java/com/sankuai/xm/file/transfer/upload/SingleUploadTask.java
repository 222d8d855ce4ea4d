package com.sankuai.xm.file.transfer.upload;

import android.text.TextUtils;

import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.integration.crypto.CryptoProxy;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file sent to one of the file server's create endpoints in a single request: the body and
 * signed headers of CommonUploadTask, posted to getUrl() with buildParams() as its query. The
 * server's answer gives the file info, which keeps the file type the task recorded at its start.
 */
public abstract class SingleUploadTask extends CommonUploadTask {
    protected final int channelId;
    protected final long uid;
    protected final String uuid;
    protected final int channelType;
    protected final int svcId;
    protected FileInfoBean fileInfo;

    public SingleUploadTask(int channelId, long uid, String filePath, String uuid, int channelType, int svcId) {
        super(filePath, null, 0);
        this.channelId = channelId;
        this.uid = uid;
        this.uuid = uuid;
        this.channelType = channelType;
        this.svcId = svcId;
    }

    /** The file to send; the constructors leave it empty. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        encrypted = CryptoProxy.getInstance().isEncrypted(filePath);
        if (context != null) {
            context.setFilePath(filePath);
        }
    }

    /** The name the server keeps the file by; the file's own name when none is set. */
    public String getFileName() {
        return TextUtils.isEmpty(fileName) ? new File(filePath).getName() : fileName;
    }

    public abstract String getUrl();

    public abstract String buildParams();

    public abstract String getTag();

    public String getBizType() {
        return "IM";
    }

    /** The parameters every upload sends: the message's uuid, its channel type, service and biz type, the file's size and the sender when known. */
    protected Map<String, Object> getCommonParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        if (uid != -1L) {
            params.put("uid", uid);
        }
        params.put("uuid", uuid);
        params.put("channelType", channelType);
        params.put("svcId", svcId);
        params.put("bizType", getBizType());
        params.put("size", fileSize);
        return params;
    }

    /** Takes the prepared file's info (size, md5) as the task's record and logs the start. */
    public void reportUploadStart() {
        fileInfo = context.getFileInfo();
        fileInfo.setName(getFileName());
        FileLogUtil.logInfo("%s::upload => start [task id: %d] size: %d", getTag(), context.getTaskId(), fileSize);
    }

    @Override
    protected String getRequestUrl() {
        return getUrl() + "?" + buildParams();
    }

    @Override
    public boolean upload() {
        fileName = getFileName();
        reportUploadStart();
        if (!super.upload()) {
            return false;
        }
        context.getFileInfo().setFileType(fileInfo.getFileType());
        return true;
    }
}
