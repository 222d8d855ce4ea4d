/*
 * A lazily created singleton that publishes network events on the default EventBus. Each post
 * method builds its message inside a task handed to HandlerSchedulers.post with argument 2. The
 * EventBus post therefore happens when that task runs, not directly in the calling method.
 */
package com.sankuai.saas.foundation.network.component;

import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.network.message.RequestMsg;
import com.sankuai.saas.foundation.network.message.UploadMsg;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * @description: EventBus 消息发布者
 */
public class MessagePoster {

    private final EventBus eventBus = EventBus.getDefault();

    private final HandlerSchedulers handlerSchedulers = HandlerSchedulers.getInstance();

    private MessagePoster() {
    }

    public static MessagePoster getInstance() {
        return InnerHolder.INSTANCE;
    }

    public void postRequestMsg(String url) {
        handlerSchedulers.post(2, () -> {
            RequestMsg msg = new RequestMsg();
            msg.url = url;
            eventBus.post(msg);
        });
    }

    public void postUploadMsg(String url, File file) {
        handlerSchedulers.post(2, () -> {
            UploadMsg msg = new UploadMsg();
            msg.url = url;
            msg.file = file;
            eventBus.post(msg);
        });
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation guarantees a single instance.
     */
    private static class InnerHolder {
        private static final MessagePoster INSTANCE = new MessagePoster();
    }
}
