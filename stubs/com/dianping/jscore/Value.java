// Stand-in for the Picasso JS engine bridge's value: the tagged bytes passed between Java and the JS engine.
package com.dianping.jscore;

import com.dianping.jscore.model.Unarchived;

public class Value {
    protected Unarchived unarchived;

    protected Value() {
    }

    public Value(byte[] data) {
        unarchived = new Unarchived(data);
    }

    public Unarchived getUnarchived() {
        return unarchived;
    }

    /**
     * A value whose bytes are the null tag 'N' (or none).
     */
    public boolean isNULL() {
        byte[] data = unarchived == null ? null : unarchived.rawData();
        return data == null || data.length == 0 || data[0] == 'N';
    }
}
