package com.sankuai.xm.base.db;

/**
 * the configuration of database
 */

public class DBConfig {
    /**
     * Starts as the empty string rather than null, and setPath keeps it that way.
     */
    private String path = "";

    private int threadCount;
    private DBErrorHandler errorHandler;
    private DBOpenListener openListener;
    private int version; // default value : 0
    private boolean enabled;

    /**
     * Leaves threadCount and version at 0, enabled false, and both callbacks null until set.
     */
    public DBConfig() {

    }

    /**
     * construct database with the data version number
     *
     * @param version the data version number
     * @param l       the callback of database open
     */
    public DBConfig(int version, DBOpenListener l) {
        // Only version and listener are set here; path stays empty and enabled stays false.
        this.version = version;
        this.openListener = l;
    }

    /**
     * get the threadCount.
     *
     * @return the threadCount.
     */
    public int getThreadCount() {
        return threadCount;
    }

    /**
     * get the path.
     *
     * @return the path.
     */
    public String getPath() {
        return path;
    }

    /**
     * get the errorHandler.
     *
     * @return the errorHandler.
     */
    public DBErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * get the openListener.
     *
     * @return the openListener.
     */
    public DBOpenListener getOpenListener() {
        return openListener;
    }

    /**
     * get the version.
     *
     * @return the version.
     */
    public int getVersion() {
        return version;
    }

    /**
     * get the enabled.
     *
     * @return the enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * set the threadCount.
     *
     * @param threadCount the threadCount to set.
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * set the path.
     *
     * @param path the path to set.
     */
    public void setPath(String path) {
        // A null path is stored as the empty string, so getPath never returns null.
        this.path = path == null ? "" : path;
    }

    /**
     * set the errorHandler.
     *
     * @param errorHandler the errorHandler to set.
     */
    public void setErrorHandler(DBErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * set the openListener.
     *
     * @param openListener the openListener to set.
     */
    public void setOpenListener(DBOpenListener openListener) {
        this.openListener = openListener;
    }

    /**
     * set the enabled.
     *
     * @param enabled the enabled to set.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * set the version.
     *
     * @param version the version to set.
     */
    public void setVersion(int version) {
        this.version = version;
    }
}
