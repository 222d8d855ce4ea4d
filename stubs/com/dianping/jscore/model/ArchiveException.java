// Stand-in for the Picasso JS engine bridge's archive error: a value's tagged bytes could not be read.
package com.dianping.jscore.model;

public class ArchiveException extends Exception {
    public ArchiveException(String message) {
        super(message);
    }
}
