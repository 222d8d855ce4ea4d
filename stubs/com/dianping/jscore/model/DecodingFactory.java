// Stand-in for the Picasso JS engine bridge's model factory: new instances and arrays of one model type.
package com.dianping.jscore.model;

public interface DecodingFactory<T> {
    T[] createArray(int size);

    T createInstance();
}
