/*
 * A single process-wide event bus: post pushes any object into one shared subject, and
 * observeEvents gives subscribers the posted events of one type.
 */
package com.dianping.nvnetwork.util;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 类RxBus 主要用来发布信息
 */
public class RxBus {
    private static volatile RxBus instance;

    //线程安全
    private final Subject subject = new SerializedSubject<>(PublishSubject.create());

    private RxBus() {

    }

    public static RxBus getInstance(){
        if(instance == null) {
            synchronized (RxBus.class) {
                if(instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object obj){
        subject.onNext(obj);
    }

    public <T> Observable<T> observeEvents(Class<T> eventType){
        return subject.ofType(eventType).onBackpressureBuffer();
    }
}
