/*
 * Adds array reading to the base archive reader. readArray peeks a type byte; for an array it
 * reads the count and then each element through the given factory.
 */
package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;

/**
 * Reads arrays of Picasso models from a value's archive: 'A', an int count and the objects, or 'N' for null.
 */
public class PicassoUnarchived extends Unarchived {

    public PicassoUnarchived(byte[] rawbuf) {
        super(rawbuf);
    }

    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
        byte type = peek();
        switch (type) {
            case 'A':
                int len = byteBuffer.getInt();
                // A negative count, or one above the bytes left, fails here before createArray
                // allocates anything.
                if (len < 0 || len > byteBuffer.remaining()) {
                    throw new ArchiveException("array runs past the archive");
                }
                T[] result = factory.createArray(len);
                for (int i = 0; i < len; i++) {
                    result[i] = readObject(factory);
                }
                return result;
            case 'N':
                // 'N' stands for a null array, which is returned as null rather than as an empty
                // array.
                return null;
            default:
                throw new ArchiveException("unable to read array (object): " + this);
        }
    }
}
