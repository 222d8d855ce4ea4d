/*
 * Checks that the current account may act on the store named in the push, as one link of the
 * verifier chain. Unlike LoginVerifier, it runs whenever reached and ignores isChecked. It routes
 * a checkStore request, maps any result other than 1 to 103 and any error to 99. Only a result of
 * 1 lets the next verifier run.
 */
package com.sankuai.saas.biz.push.verify;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.biz.push.handle.CheckModel;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.scheduler.PosSchedulers;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.UriBuilder;

import rx.Emitter;
import rx.Observable;
import rx.functions.Actions;

public class StoreVerifier extends AbsVerifiable {

    public StoreVerifier(@NonNull CheckModel checkModel) {
        super(checkModel);
    }

    @Override
    public void verify(@NonNull Emitter<Integer> emitter) {
        Observable.fromCallable(this::buildCheckStoreUri)
                .flatMap(StoreVerifier::callBundle)
                .map(StoreVerifier::mapStoreResult)
                .onErrorResumeNext(StoreVerifier::toErrorResult)
                .doOnNext(result -> dispatchResult(emitter, result))
                .subscribeOn(PosSchedulers.getSingleScheduler())
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Codes other than 1 end the chain here: the emitter gets that code and completes.
     */
    private void dispatchResult(Emitter emitter, Integer result) {
        if (result == 1) {
            verifyNext(emitter);
        } else {
            emitResult(emitter, result);
        }
    }

    private String buildCheckStoreUri() throws Exception {
        UriBuilder uriBuilder = UriBuilder.parse("app/emptyAction")
                .addCondition("account/checkStore");
        // Both parameters are optional, and empty values are left out of the route. The tenant id
        // field is sent under the supportAllStore name, matching how ParserUtils filled it.
        if (!TextUtils.isEmpty(checkModel.getStoreId())) {
            uriBuilder.addQuery("storeId", checkModel.getStoreId());
        }
        if (!TextUtils.isEmpty(checkModel.getTenantId())) {
            uriBuilder.addQuery("supportAllStore", checkModel.getTenantId());
        }
        return uriBuilder.build();
    }

    private static Observable<Integer> callBundle(String uri) {
        return BundlePlatform.routeObservable(SaContext.getContext(), uri);
    }

    private static Integer mapStoreResult(Integer result) {
        return result == 1 ? 1 : 103;
    }

    private static Observable<Integer> toErrorResult(Throwable throwable) {
        return Observable.just(99);
    }

}
