/*
 * Unwraps a stream of retrofit Responses into a stream of their bodies: subscribeActual attaches a
 * BodyObserver to the upstream, so every signal passes through it before reaching the subscriber.
 * Successful responses emit their body, and a BaseResponse body is tagged with whether OkHttp's
 * raw response carried a cached response. An unsuccessful response ends the stream with an
 * HttpException, after which the hasError flag drops any terminal signal from upstream.
 */
package com.welvitix.android.support.adapter;

import com.welvitix.android.common.pojo.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.Observer;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * body 判断及返回
 */
final class BodyObservable<T> extends Observable<T> {
    private final Observable<Response<T>> upstream;

    BodyObservable(Observable<Response<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        upstream.subscribe(new BodyObserver<T>(observer));
    }

    /**
     * Successful responses pass on only their body. A non-successful response becomes an
     * HttpException sent to downstream.onError.
     */
    private static class BodyObserver<R> implements Observer<Response<R>> {
        private final Observer<? super R> downstream;
        /**
         * Set only in onNext on a non-successful response; once true, onComplete is ignored and
         * onError is reported to RxJavaPlugins instead of the subscriber.
         */
        private boolean hasError;

        BodyObserver(Observer<? super R> observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            downstream.onSubscribe(disposable);
        }

        @Override
        public void onNext(Response<R> response) {
            if (response.isSuccessful()) {
                R body = response.body();
                // isCache mirrors raw().cacheResponse(), so it is true whenever OkHttp used a
                // stored copy for this response; other body types pass through untouched.
                if (body instanceof BaseResponse) {
                    ((BaseResponse) body).isCache = response.raw().cacheResponse() != null ? true : false;

                }
                downstream.onNext(body);
            } else {
                // hasError is set before forwarding, so a later onComplete or onError from upstream
                // is not delivered after the HttpException.
                hasError = true;
                HttpException t = new HttpException(response);
                try {
                    downstream.onError(t);
                } catch (Throwable inner) {
                    // Fatal throwables are rethrown; otherwise the HttpException and the
                    // subscriber's own failure are reported together to the global handler, since
                    // the stream has no other way to deliver them.
                    io.reactivex.exceptions.Exceptions.throwIfFatal(inner);
                    io.reactivex.plugins.RxJavaPlugins.onError(new io.reactivex.exceptions.CompositeException(t, inner));
                }
            }
        }

        @Override
        public void onComplete() {
            if (!hasError) {
                downstream.onComplete();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            if (!hasError) {
                downstream.onError(throwable);
            } else {
                // This should never happen! onNext handles and forwards errors automatically.
                Throwable broken = new AssertionError("This should never happen! Report as a bug with the full stacktrace.");
                broken.initCause(throwable);
                io.reactivex.plugins.RxJavaPlugins.onError(broken);
            }
        }
    }
}
