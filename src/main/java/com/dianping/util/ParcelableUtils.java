/*
 * Writes parcelables into a pooled Parcel and returns its raw bytes, then reads them back with a
 * creator. An array is written as its length followed by each element, which unmarshallList reads
 * back in the same order. Every Parcel obtained here is recycled in a finally block. Bytes can
 * only be read back with the same layout and creator the writer used.
 */
package com.dianping.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelables to bytes and back through a Parcel. Null bytes or a failed read give null.
 */
public class ParcelableUtils {

    public static byte[] marshall(Parcelable parcelable) {
        if (parcelable == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static byte[] marshallArray(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(parcelables.length);
            for (Parcelable parcelable : parcelables) {
                parcelable.writeToParcel(parcel, 0);
            }
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        if (bytes == null) {
            return null;
        }
        Parcel parcel = unmarshall(bytes);
        try {
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Reads what marshallArray wrote.
     */
    public static <T> List<T> unmarshallList(byte[] bytes, Parcelable.Creator<T> creator) {
        if (bytes == null) {
            return null;
        }
        Parcel parcel = unmarshall(bytes);
        try {
            int count = parcel.readInt();
            // A negative count read from corrupt bytes is clamped for the capacity, and the loop
            // then adds nothing, so the result is an empty list.
            List<T> list = new ArrayList<>(Math.max(count, 0));
            for (int i = 0; i < count; i++) {
                list.add(creator.createFromParcel(parcel));
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    private static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Parcel.unmarshall leaves the position at the end of the data; resetting it to 0 makes
        // the reads start at the first byte.
        parcel.setDataPosition(0);
        return parcel;
    }
}
