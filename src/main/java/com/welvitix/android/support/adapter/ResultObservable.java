package com.welvitix.android.support.adapter;

import io.a.i_2;
import io.a.n;

import retrofit2.Response;

final class ResultObservable<T> extends i_2<Result<T>> {
    private final i_2<Response<T>> upstream;

    ResultObservable(i_2<Response<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void a(n<? super Result<T>> observer) {
        upstream.b(new ResultObserver<T>(observer));
    }

    /**
     * Every response, successful or not, goes out as Result.success. An upstream throwable becomes
     * Result.error followed by h_, so downstream.a never sees upstream errors.
     */
    private static class ResultObserver<R> implements n<Response<R>> {
        private final n<? super Result<R>> downstream;

        ResultObserver(n<? super Result<R>> observer) {
            this.downstream = observer;
        }

        @Override
        public void a(io.a.b.c_2 disposable) {
            downstream.a(disposable);
        }

        @Override
        public void a_(Response<R> response) {
            downstream.a_(Result.success(response));
        }

        @Override
        public void a(Throwable throwable) {
            try {
                downstream.a_(Result.<R>error(throwable));
            } catch (Throwable t) {
                try {
                    downstream.a(t);
                } catch (Throwable inner) {
                    io.a.c.b_2.b(inner);
                    io.a.g.a_2.a(new io.a.c.a_2(t, inner));
                }
                return;
            }
            downstream.h_();
        }

        @Override
        public void h_() {
            downstream.h_();
        }
    }
}
