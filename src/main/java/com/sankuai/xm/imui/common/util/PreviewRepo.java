/*
 * A process-wide store, created on first use, that maps a key string to the image messages
 * filtered out of a message list, so they can be fetched later by the same key.
 */
package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewRepo {
    private static PreviewRepo instance;

    private Map<String, List<ImageMessage>> imageCache = new HashMap<>();

    private PreviewRepo() {}

    public static PreviewRepo getInstance() {
        if (instance == null) {
            synchronized (PreviewRepo.class) {
                if (instance == null) {
                    instance = new PreviewRepo();
                }
            }
        }
        return instance;
    }

    public void cacheImages(String uuid, List<IMMessage> messages) {
        // Null or empty input leaves any existing entry for the key untouched.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<ImageMessage> imageMessageList = new ArrayList<>();
        for (IMMessage msg : messages) {
            // 4: 图片消息类型
            if (msg.getMsgType() == 4 && msg instanceof ImageMessage) {
                imageMessageList.add((ImageMessage) msg);
            }
        }
        // Replaces any earlier list for the key; the stored list is empty if no message was an
        // image.
        imageCache.put(uuid, imageMessageList);
    }

    public void removeImages(String uuid) {
        imageCache.remove(uuid);
    }

    public List<ImageMessage> getImages(String uuid) {
        // Returns null for a key that was never cached or was removed.
        return imageCache.get(uuid);
    }
}
