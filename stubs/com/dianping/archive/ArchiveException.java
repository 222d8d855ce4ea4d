// Stand-in for the data SDK's archive codec (the mapi wire format): data that does not follow the format.
package com.dianping.archive;

public class ArchiveException extends Exception {

    public ArchiveException(String message) {
        super(message);
    }
}
