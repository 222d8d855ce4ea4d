// The data sync bundle's progress event: the sync flag group, its average progress and task counts.
package com.sankuai.saas.foundation.sync.message;

/**
 * Mutable bean with only the default constructor, so every field is 0 until its setter runs.
 */
public class DataSyncMessage {

    private int eventFlag;
    /**
     * Stored as given; nothing limits it to a range such as 0 to 100.
     */
    private int progress;
    /**
     * The count fields are set independently, so success plus fail need not equal complete, nor
     * complete equal total, unless the sender sets them so.
     */
    private int total;
    private int success;
    private int fail;
    private int complete;

    public int getEventFlag() {
        return eventFlag;
    }

    public void setEventFlag(int eventFlag) {
        this.eventFlag = eventFlag;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }
}
