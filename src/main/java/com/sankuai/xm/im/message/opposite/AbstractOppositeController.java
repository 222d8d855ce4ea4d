/*
 * Fans received messages out to every active subclass through one shared receive listener.
 * Constructing a controller registers it as a server-config handler under a key chosen from its
 * session type. register() adds the controller to a static synchronized set, and on the first call
 * it installs a single IMClient listener. That listener forwards each received batch to
 * onMessagesReceived of every controller in the set. unregister() only removes the controller from
 * the set, and the shared listener stays installed.
 */
package com.sankuai.xm.im.message.opposite;

import androidx.annotation.CallSuper;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.config.IMUserConfigService;
import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractOppositeController implements IMUserConfigService.ServerConfigHandler {

    private static Set<AbstractOppositeController> controllers = Collections.synchronizedSet(new HashSet<AbstractOppositeController>(3));
    private static volatile IMClient.ReceiveMessageListener messageListener;

    public AbstractOppositeController(int sessionType) {
        // Session type 2 maps to "groupOpposite", 3 to "pubOpposite", and any other value,
        // including unknown ones, to "imOpposite".
        final String configKey = sessionType == 2 ?
                "groupOpposite" :
                sessionType == 3 ?
                        "pubOpposite" :
                        "imOpposite";
        IMUserConfigService.registerServerConfigHandler(configKey, this);
    }

    @CallSuper
    protected void register() {
        controllers.add(this);
        // Double-checked locking on the volatile field means concurrent first registrations
        // install only one listener. The fast path skips the lock once the listener exists.
        if (messageListener != null) {
            return;
        }
        synchronized (AbstractOppositeController.class) {
            if (messageListener != null) {
                return;
            }
            messageListener = new IMClient.ReceiveMessageListener() {
                @Override
                public void onReceived(List<IMMessage> messages, boolean hasMore) {
                    // Each batch reaches the controllers that are in the set at delivery time, so
                    // a controller added later only sees later batches.
                    for (AbstractOppositeController controller : controllers) {
                        controller.onMessagesReceived(messages, hasMore);
                    }
                }
            };
            // IMClient names this registerReceiveMessageListener (was addReceiveMessageListener)
            IMClient.getInstance().registerReceiveMessageListener((short) -1, messageListener);
        }
    }

    protected abstract void onMessagesReceived(final List<IMMessage> messages, final boolean hasMore);

    protected void unregister() {
        controllers.remove(this);
    }
}
