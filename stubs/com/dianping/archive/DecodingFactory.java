// Stand-in for the data SDK's archive codec (the mapi wire format): makes the model an archived object's class hash names.
package com.dianping.archive;

public interface DecodingFactory<T> {

    T[] createArray(int size);

    T createInstance(int classHash);
}
