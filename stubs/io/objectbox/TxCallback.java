// Stand-in for ObjectBox (io.objectbox): callback told of a transaction's outcome (used for failed read attempts).
package io.objectbox;

import androidx.annotation.Nullable;

public interface TxCallback<T> {

    /**
     * @param result the transaction's result, null when it failed
     * @param error  why it failed, null when it succeeded
     */
    void txFinished(@Nullable T result, @Nullable Throwable error);
}
