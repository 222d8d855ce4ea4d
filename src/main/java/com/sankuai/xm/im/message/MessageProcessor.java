package com.sankuai.xm.im.message;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;

/**
 * Sends the client's messages: over the long connection (sendMessage), or checks a message before
 * it goes out over HTTP (getHttpSender).
 */
public class MessageProcessor {

    /** Checks a message of one type before it is sent over HTTP: 0 when it may go. */
    public interface HttpSender {
        int prepare(IMMessage message);
    }

    private final HttpSender httpSender = new HttpSender() {
        @Override
        public int prepare(IMMessage message) {
            // A media message goes as its file's url; one that still names only a local file
            // has nothing the server can fetch.
            String url = null;
            if (message instanceof ImageMessage) {
                url = ((ImageMessage) message).getImageUrl();
            } else if (message instanceof FileMessage) {
                url = ((FileMessage) message).getFileUrl();
            } else if (!(message instanceof MediaMessage)) {
                return 0;
            }
            return url != null && (url.startsWith("http://") || url.startsWith("https://")) ? 0 : IMClient.ERR_UNSUPPORTED_TYPE;
        }
    };

    public HttpSender getHttpSender(int msgType) {
        return httpSender;
    }

    /** Stores the message and sends it over the long connection; 0 or an error code. */
    public int sendMessage(IMMessage message, boolean isUpdateCts, IMClient.SendMessageCallback callback) {
        return IMClient.getInstance().sendMessage(message, !isUpdateCts, callback);
    }
}
