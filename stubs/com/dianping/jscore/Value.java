// Stand-in for the Picasso JS engine bridge's value: the tagged bytes passed between Java and the JS engine.
package com.dianping.jscore;

import com.dianping.jscore.model.Unarchived;

public class Value {
    protected Unarchived unarchived;

    public Value(byte[] data) {
        unarchived = new Unarchived(data);
    }

    public Unarchived getUnarchived() {
        return unarchived;
    }
}
