// The storage bundle's store description: the generated MyObjectBox class, the store name and the ObjectBrowser port.
package com.sankuai.saas.foundation.storage.bean;

public class BoxStoreBean {

    private String myObjectBoxClzPath;

    private String name;

    /**
     * Kept as given; the bean checks no range, so 0 or a negative port is stored unchanged.
     */
    private int port;

    /**
     * Leaves both strings null and port 0 until the setters run.
     */
    public BoxStoreBean() {
    }

    /**
     * Fills all three fields at once, for callers that know the store description up front.
     */
    public BoxStoreBean(String myObjectBoxClzPath, String name, int port) {
        this.myObjectBoxClzPath = myObjectBoxClzPath;
        this.name = name;
        this.port = port;
    }

    public String getMyObjectBoxClzPath() {
        return myObjectBoxClzPath;
    }

    public void setMyObjectBoxClzPath(String myObjectBoxClzPath) {
        this.myObjectBoxClzPath = myObjectBoxClzPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
