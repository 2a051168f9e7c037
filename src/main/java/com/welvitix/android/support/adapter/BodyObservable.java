package com.welvitix.android.support.adapter;

import com.welvitix.android.common.pojo.BaseResponse;

import io.a.i_2;
import io.a.n;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * body 判断及返回
 */
final class BodyObservable<T> extends i_2<T> {
    private final i_2<Response<T>> upstream;

    BodyObservable(i_2<Response<T>> upstream) {
        this.upstream = upstream;
    }

    @Override
    protected void a(n<? super T> observer) {
        upstream.b(new BodyObserver<T>(observer));
    }

    /**
     * Successful responses pass on only their body. A non-successful response becomes an
     * HttpException sent to downstream.a.
     */
    private static class BodyObserver<R> implements n<Response<R>> {
        private final n<? super R> downstream;
        private boolean hasError;

        BodyObserver(n<? super R> observer) {
            this.downstream = observer;
        }

        @Override
        public void a(io.a.b.c_2 disposable) {
            downstream.a(disposable);
        }

        @Override
        public void a_(Response<R> response) {
            if (response.isSuccessful()) {
                R body = response.body();
                if (body instanceof BaseResponse) {
                    ((BaseResponse) body).isCache = response.raw().k() != null ? true : false;

                }
                downstream.a_(body);
            } else {
                // hasError is set before forwarding, so a later h_ or a(Throwable) from upstream
                // is not delivered after the HttpException.
                hasError = true;
                HttpException t = new HttpException(response);
                try {
                    downstream.a(t);
                } catch (Throwable inner) {
                    io.a.c.b_2.b(inner);
                    io.a.g.a_2.a(new io.a.c.a_2(t, inner));
                }
            }
        }

        @Override
        public void h_() {
            if (!hasError) {
                downstream.h_();
            }
        }

        @Override
        public void a(Throwable throwable) {
            // Once an HttpException has been sent, any further upstream throwable is wrapped in an
            // AssertionError and not delivered.
            if (!hasError) {
                downstream.a(throwable);
            } else {
                // This should never happen! onNext handles and forwards errors automatically.
                Throwable broken = new AssertionError("This should never happen! Report as a bug with the full stacktrace.");
                broken.initCause(throwable);
                io.a.g.a_2.a(broken);
            }
        }
    }
}
