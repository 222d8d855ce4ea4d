// Stand-in for the Picasso JS engine bridge's value: the tagged bytes passed between Java and the JS engine.
package com.dianping.jscore;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picassocontroller.debug.ValueBuilder;

import org.json.JSONObject;

public class Value {
    protected Unarchived unarchived;

    protected Value() {
    }

    public Value(byte[] data) {
        unarchived = new Unarchived(data);
    }

    /** A JSON object, written in the tagged format. */
    public Value(JSONObject json) {
        unarchived = new ValueBuilder(json).toValue().getUnarchived();
    }

    /** A string, as it is (the raw flag asks the engine not to wrap it in JSON; here it is always a string). */
    public Value(String string, boolean raw) {
        unarchived = new ValueBuilder(string).toValue().getUnarchived();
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

    /** The value as a string (null for the null value). */
    public String string() throws ArchiveException {
        return unarchived == null ? null : new Unarchived(unarchived.rawData()).readString();
    }
}
