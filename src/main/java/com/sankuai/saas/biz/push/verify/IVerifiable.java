/*
 * Contract for one link of the verifier chain.
 */
package com.sankuai.saas.biz.push.verify;

import androidx.annotation.NonNull;

import rx.Emitter;

public interface IVerifiable {

    void verify(@NonNull Emitter<Integer> emitter);

    void setNext(@NonNull IVerifiable verifiable);

}
