package com.dianping.util;

/**
 * A movable position over rows of E; getData reads the row at the position. close releases it.
 */
public interface DataCursor<E> {

    void close();

    int getCount();

    E getData();

    int getPosition();

    boolean move(int target);

    boolean moveRelative(int step);

    boolean moveToFirst();

    boolean moveToLast();

    boolean moveToNext();

    boolean moveToPrevious();
}
