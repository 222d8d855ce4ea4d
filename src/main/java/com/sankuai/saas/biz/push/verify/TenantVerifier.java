/*
 * Checks the tenant named in the push, as one link of the verifier chain. It runs whenever reached
 * and routes a checkTenant request on the single scheduler. It maps 1 to success, any other result
 * to 102 and any error to 99. Only success hands the emitter to the next verifier.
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

public class TenantVerifier extends AbsVerifiable {

    public TenantVerifier(@NonNull CheckModel checkModel) {
        super(checkModel);
    }

    @Override
    public void verify(@NonNull Emitter<Integer> emitter) {
        Observable.fromCallable(this::buildCheckTenantUri)
                .flatMap(TenantVerifier::callBundle)
                .map(TenantVerifier::mapTenantResult)
                .onErrorResumeNext(TenantVerifier::toErrorResult)
                .doOnNext(result -> dispatchResult(emitter, result))
                .subscribeOn(PosSchedulers.getSingleScheduler())
                .subscribe(Actions.empty(), Actions.empty());
    }

    private void dispatchResult(Emitter emitter, Integer result) {
        if (result == 1) {
            verifyNext(emitter);
        } else {
            emitResult(emitter, result);
        }
    }

    private String buildCheckTenantUri() throws Exception {
        UriBuilder uriBuilder = UriBuilder.parse("app/emptyAction")
                .addCondition("account/checkTenant");
        // The user id field carries the tenantId query value from the push, so it is sent back
        // under that name. When it is empty, the route has no tenant parameter.
        if (!TextUtils.isEmpty(checkModel.getUserId())) {
            uriBuilder.addQuery("tenantId", checkModel.getUserId());
        }
        return uriBuilder.build();
    }

    private static Observable<Integer> callBundle(String uri) {
        return BundlePlatform.routeObservable(SaContext.getContext(), uri);
    }

    private static Integer mapTenantResult(Integer result) {
        return result == 1 ? 1 : 102;
    }

    /**
     * Swallowing the error here means the subscriber never gets onError. Instead the chain ends
     * with code 99.
     */
    private static Observable<Integer> toErrorResult(Throwable throwable) {
        return Observable.just(99);
    }

}
