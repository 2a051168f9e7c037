/*
 * Converts a Response stream into a Result stream so that subscribers receive failures as data.
 * subscribeActual attaches a ResultObserver to the upstream, which forwards the Disposable and
 * completion unchanged and repackages each item and error as a Result.
 */
package com.welvitix.android.support.adapter;

import io.reactivex.Observable;
import io.reactivex.Observer;

import retrofit2.Response;

final class ResultObservable<T> extends Observable<Result<T>> {
    private final Observable<Response<T>> upstream;

    ResultObservable(Observable<Response<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(Observer<? super Result<T>> observer) {
        upstream.subscribe(new ResultObserver<T>(observer));
    }

    /**
     * Every response, successful or not, goes out as Result.success. An upstream throwable becomes
     * Result.error followed by onComplete, so downstream.onError never sees upstream errors.
     */
    private static class ResultObserver<R> implements Observer<Response<R>> {
        private final Observer<? super Result<R>> downstream;

        ResultObserver(Observer<? super Result<R>> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            downstream.onSubscribe(disposable);
        }

        @Override
        public void onNext(Response<R> response) {
            // Example: a 404 Response still arrives as Result.success with isError false, so
            // callers must check response().isSuccessful() themselves.
            downstream.onNext(Result.success(response));
        }

        @Override
        public void onError(Throwable throwable) {
            try {
                // If the subscriber's onNext throws, that throwable goes to onError and onComplete
                // is skipped, so the stream still ends exactly once.
                downstream.onNext(Result.<R>error(throwable));
            } catch (Throwable t) {
                try {
                    downstream.onError(t);
                } catch (Throwable inner) {
                    io.reactivex.exceptions.Exceptions.throwIfFatal(inner);
                    io.reactivex.plugins.RxJavaPlugins.onError(new io.reactivex.exceptions.CompositeException(t, inner));
                }
                return;
            }
            downstream.onComplete();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}
