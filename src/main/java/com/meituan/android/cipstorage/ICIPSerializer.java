package com.meituan.android.cipstorage;

/**
 * Turns stored objects to text and back. Implementations must be stateless, since one serializer
 * may be used from several threads at once.
 */
public interface ICIPSerializer<T> {

    String serializeAsString(T obj);

    T deserializeFromString(String str);
}
