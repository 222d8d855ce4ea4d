/*
 * Handles the routed "audio/abort" action: it builds an Intent for AudioPlayerService that carries
 * the ABORT action, starts that service, and emits 1 to the caller's subject.
 */
package com.sankuai.saas.foundation.audio.component;

import android.content.Intent;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.audio.enumeration.AudioAction;
import com.sankuai.saas.foundation.audio.service.AudioPlayerService;
import com.sankuai.saas.framework.annotation.Action;
import com.sankuai.saas.framework.route.model.RouteMessage;

import rx.Observable;
import rx.subjects.Subject;

public class Actions {

    @Action(uri = "audio/abort")
    public static void updateStage(RouteMessage message, Subject<Integer, Integer> sub) {
        // fromCallable delays building the Intent until the subject subscribes, and any exception
        // in a later step reaches the subject as onError instead of being thrown here.
        Observable.fromCallable(() -> new Intent(SaContext.getContext(), AudioPlayerService.class))
                .doOnNext(intent -> {
                    intent.putExtra("Key_Action", AudioAction.ABORT);
                    // Boolean.parseBoolean returns false for an absent value, so the abort-all
                    // extra is added only when the parameter reads "true", in any letter case.
                    boolean abortAll = Boolean.parseBoolean(message.getParams().get("abortAll"));
                    if (abortAll) {
                        intent.putExtra("Key_AbortAll", true);
                    }
                })
                .doOnNext(intent -> SaContext.getContext().startService(intent))
                .map(intent -> 1)
                .subscribe(sub);
    }

}
