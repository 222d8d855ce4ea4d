package com.sankuai.xm.file.transfer.download;

/**
 * A download with no ready check: the steps of ISimpleDownload run by AbstractDownloadTask; its
 * subclass builds the context in createContext.
 */
public abstract class AbstractSimpleDownloadTask extends AbstractDownloadTask implements ISimpleDownload {

    public AbstractSimpleDownloadTask(int entityType, long id) {
        super(entityType, id);
    }

    public abstract void createContext();

    @Override
    public void initContext() {
        createContext();
    }

    @Override
    public boolean checkReady() {
        return true;
    }
}
