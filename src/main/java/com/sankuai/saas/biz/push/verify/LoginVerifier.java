/*
 * Checks login status for a push when its CheckModel asks for it, as one link of the verifier
 * chain. The check is routed through BundlePlatform on the single scheduler. A success passes the
 * shared emitter to the next verifier.
 */
package com.sankuai.saas.biz.push.verify;

import androidx.annotation.NonNull;

import com.sankuai.saas.biz.push.handle.CheckModel;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.UriBuilder;

import rx.Emitter;
import rx.Observable;
import rx.functions.Actions;

public class LoginVerifier extends AbsVerifiable {

    public LoginVerifier(@NonNull CheckModel checkModel) {
        super(checkModel);
    }

    @Override
    public void verify(@NonNull Emitter<Integer> emitter) {
        if (checkModel.isChecked()) {
            // Errors from building or routing are turned into 99 before doOnNext. Failures
            // therefore also reach the emitter as a code through dispatchResult, and the empty
            // subscribe callbacks only start the subscription.
            Observable.fromCallable(LoginVerifier::buildCheckLoginUri)
                    .flatMap(LoginVerifier::callBundle)
                    .map(LoginVerifier::mapLoginResult)
                    .onErrorResumeNext(LoginVerifier::toErrorResult)
                    .doOnNext(result -> dispatchResult(emitter, result))
                    .subscribeOn(PosSchedulers.getSingleScheduler())
                    .subscribe(Actions.empty(), Actions.empty());
        } else {
            // With checking off, the login check is skipped entirely and the chain continues.
            verifyNext(emitter);
        }
    }

    private void dispatchResult(Emitter emitter, Integer result) {
        if (result == 1) {
            verifyNext(emitter);
        } else {
            emitResult(emitter, result);
        }
    }

    private static String buildCheckLoginUri() throws Exception {
        UriBuilder uriBuilder = UriBuilder.parse("app/emptyAction")
                .addCondition("account/checkLogin");
        return uriBuilder.build();
    }

    private static Observable<Integer> callBundle(String uri) {
        return BundlePlatform.routeObservable(SaContext.getContext(), uri);
    }

    // any result other than 1 means not logged in
    private static Integer mapLoginResult(Integer result) {
        return result == 1 ? 1 : 101;
    }

    private static Observable<Integer> toErrorResult(Throwable throwable) {
        return Observable.just(99);
    }
}
