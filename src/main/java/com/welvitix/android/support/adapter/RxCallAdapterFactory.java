/*
 * Registered with Retrofit, it inspects each service method's return type and either declines it
 * or builds an RxCallAdapter. The adapter is set up with flags for the reactive type and for how
 * the type argument is read. Completable needs no type argument. The other four types must be
 * parameterized, and their argument is unwrapped once more when it is Response or Result.
 */
package com.welvitix.android.support.adapter;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Hands Retrofit an RxCallAdapter for each service method returning Observable, Flowable, Single,
 * Maybe or Completable. The call runs on the subscribing thread. Observable&lt;Response&lt;T&gt;&gt;
 * emits the responses, Observable&lt;Result&lt;T&gt;&gt; wraps responses and errors, any other
 * type argument is the body.
 */
public final class RxCallAdapterFactory extends CallAdapter.Factory {

    public static RxCallAdapterFactory create() {
        return new RxCallAdapterFactory();
    }

    private RxCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        if (rawType == Completable.class) {
            // Completable has no type argument, so the response type is Void; only the body flag
            // and the last flag are true.
            return new RxCallAdapter<>(Void.class, null, false, false, true, false, false, false, true);
        }
        boolean isFlowable = rawType == Flowable.class;
        boolean isSingle = rawType == Single.class;
        boolean isMaybe = rawType == Maybe.class;
        if (rawType != Observable.class && !isFlowable && !isSingle && !isMaybe) {
            // Returning null tells Retrofit that this factory does not handle the type, so the
            // next registered factory is asked.
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException(rawType.getSimpleName() + " return type must be parameterized");
        }
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        Class<?> rawObservableType = getRawType(observableType);
        Type responseType;
        boolean isResult = false;
        boolean isBody = false;
        if (rawObservableType == Response.class || rawObservableType == Result.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException(rawObservableType.getSimpleName() + " must be parameterized");
            }
            // For Single<Response<User>>, responseType is User, isResult and isBody stay false and
            // isSingle is true; for Observable<List<Post>> the else branch gives List<Post> with
            // isBody true.
            responseType = getParameterUpperBound(0, (ParameterizedType) observableType);
            isResult = rawObservableType == Result.class;
        } else {
            responseType = observableType;
            isBody = true;
        }
        return new RxCallAdapter<>(responseType, null, false, isResult, isBody, isFlowable, isSingle, isMaybe, false);
    }
}
