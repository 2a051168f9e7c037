/*
 * Retrofit CallAdapter that builds the reactive return value for a service method from flags fixed
 * at construction. adapt stacks three choices: enqueue or execute for the source, Result, body or
 * raw Response for the item, and Flowable, Single, Maybe, Completable or plain Observable for the
 * shape, with subscribeOn applied in between when a scheduler is given.
 */
package com.welvitix.android.support.adapter;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;

final class RxCallAdapter<R> implements CallAdapter<R, Object> {
    private final Type responseType;
    private final Scheduler scheduler;
    private final boolean isAsync;
    private final boolean isResult;
    private final boolean isBody;
    private final boolean isLatest;
    private final boolean isSingle;
    private final boolean isMaybe;
    private final boolean isCompletable;

    RxCallAdapter(Type responseType, Scheduler scheduler, boolean isAsync, boolean isResult,
            boolean isBody, boolean isLatest, boolean isSingle, boolean isMaybe, boolean isCompletable) {
        this.responseType = responseType;
        this.scheduler = scheduler;
        this.isAsync = isAsync;
        this.isResult = isResult;
        this.isBody = isBody;
        this.isLatest = isLatest;
        this.isSingle = isSingle;
        this.isMaybe = isMaybe;
        this.isCompletable = isCompletable;
    }

    @Override public Type responseType() {
        return responseType;
    }

    @Override public Object adapt(Call<R> call) {
        // isAsync picks the callback-driven source; otherwise execute blocks the subscribing
        // thread.
        Observable<Response<R>> responseObservable =isAsync ? new CallEnqueueObservable<R>(call) : new CallExecuteObservable<R>(call);

        Observable<?> observable;
        // isResult takes precedence over isBody; with neither set, subscribers receive raw
        // Response objects.
        if (isResult) observable = new ResultObservable<R>(responseObservable);
        else if (isBody) observable = new BodyObservable<R>(responseObservable);
        else observable = responseObservable;

        if (scheduler != null) {
            observable = observable.subscribeOn(scheduler);
        }

        // Flags are tested in this order and the first true one decides; e.g. isBody with isSingle
        // yields a Single that emits the body or fails.
        if (isLatest) {
            return observable.toFlowable(BackpressureStrategy.LATEST);
        } else if (isSingle) {
            return observable.singleOrError();
        } else if (isMaybe) {
            return observable.singleElement();
        } else if (isCompletable) {
            return observable.ignoreElements();
        }
        return observable;
    }
}
