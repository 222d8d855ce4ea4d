// Stand-in for ObjectBox (io.objectbox): creates an entity's generated XCursor for a write transaction.
package io.objectbox.internal;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

public interface CursorFactory<T> {

    /**
     * @param cursor the handle the cursor passes to Cursor's collect calls
     */
    Cursor<T> createCursor(Transaction tx, long cursor, BoxStore boxStore);
}
