/*
 * Base for a chain of verifiers that share one CheckModel and one Emitter. Each link either stops
 * the chain by emitting a result code and completing, or passes the emitter on. Reaching the end
 * of the chain emits 1.
 */
package com.sankuai.saas.biz.push.verify;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.biz.push.handle.CheckModel;

import rx.Emitter;

public abstract class AbsVerifiable implements IVerifiable {

    @Nullable
    private IVerifiable nextVerifier;

    @NonNull
    protected final CheckModel checkModel;

    public AbsVerifiable(@NonNull CheckModel checkModel) {
        this.checkModel = checkModel;
    }

    void emitResult(@NonNull Emitter<Integer> emitter, int success) {
        emitter.onNext(success);
        emitter.onCompleted();
    }

    void verifyNext(@NonNull Emitter<Integer> emitter) {
        if (nextVerifier == null) {
            emitter.onNext(1);
            emitter.onCompleted();
        } else {
            nextVerifier.verify(emitter);
        }
    }

    @Override
    public final void setNext(@NonNull IVerifiable nextVerifier) {
        this.nextVerifier = nextVerifier;
    }

}
