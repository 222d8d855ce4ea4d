/*
 * Base for chain nodes: each node keeps an optional successor set through setNext, and either ends
 * the emitter stream itself with one code or hands the same emitter on to its successor; a node
 * with no successor ends the chain with SUCCESS.
 */
package com.sankuai.saas.framework.route.execute;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.route.enumeration.RouteResult;

import rx.Emitter;

/**
 * 执行节点抽象类
 */
public abstract class AbsExecutable implements IExecutable {
    @Nullable
    private IExecutable next;

    AbsExecutable() {
    }

    @Override
    public final void setNext(@NonNull IExecutable next) {
        this.next = next;
    }

    void emitResult(@NonNull Emitter<Integer> emitter, int result) {
        emitter.onNext(result);
        emitter.onCompleted();
    }

    void executeNext(@NonNull Emitter<Integer> emitter) {
        if (this.next == null) {
            emitter.onNext(RouteResult.SUCCESS);
            emitter.onCompleted();
        } else {
            this.next.execute(emitter);
        }
    }
}
