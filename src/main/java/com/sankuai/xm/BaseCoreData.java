package com.sankuai.xm;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.init.BaseInit;
import com.sankuai.xm.coredata.bean.DataMessage;
import com.sankuai.xm.coredata.processor.DataMessageProcessor;
import com.sankuai.xm.login.ConnectionClient;

import java.util.List;

/**
 * A data module of the SDK: after the parts of its init list it sets up its processors between
 * its pre- and post-init hooks, then tells it is ready. Its data messages go through the
 * DataMessageProcessor.
 */
public abstract class BaseCoreData extends BaseInit {

    protected BaseCoreData(BaseInit parent) {
        super(1, parent);
    }

    protected abstract void initProcessors(EnvContext envContext);

    protected abstract void onPreInit(EnvContext envContext);

    protected abstract void onPostInit(EnvContext envContext);

    protected abstract void onReady(EnvContext envContext);

    /**
     * The parts this module needs set up before it.
     */
    protected abstract List<BaseInit> getInitList();

    @Override
    protected List<BaseInit> getDependencies() {
        return getInitList();
    }

    @Override
    protected void onInit(EnvContext envContext) {
        onPreInit(envContext);
        initProcessors(envContext);
        onPostInit(envContext);
        onReady(envContext);
    }

    /**
     * Sets the module up on the shared environment once the host has given it a context; until
     * then, and after, it does nothing.
     */
    protected void ensureInitialized() {
        EnvContext envContext = EnvContext.getInstance();
        if (!isInitialized() && envContext.getContext() != null) {
            init(envContext);
        }
    }

    public void registerDataMessageListener(DataMessageProcessor.IDataMessageListener listener) {
        DataMessageProcessor.getInstance().registerListener(listener);
    }

    public void unregisterDataMessageListener(DataMessageProcessor.IDataMessageListener listener) {
        DataMessageProcessor.getInstance().unregisterListener(listener);
    }

    /**
     * Reports the data under the tag as one data message.
     */
    public void sendData(String tag, String data) {
        DataMessageProcessor.getInstance().sendData(tag, data);
    }

    public void sendMessage(DataMessage message) {
        DataMessageProcessor.getInstance().send(message);
    }

    /**
     * Takes back a data message not yet sent.
     */
    public void cancelMessage(DataMessage message) {
        DataMessageProcessor.getInstance().cancel(message);
    }

    /**
     * Drops the connection and signs in again.
     */
    public void reset() {
        ConnectionClient.getInstance().reset();
    }
}
