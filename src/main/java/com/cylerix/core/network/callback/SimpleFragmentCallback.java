/*
 * Turns each Retrofit outcome into one call on the RequestCallback, run on the main thread and
 * tagged with the id given at construction. Headers are copied into a Bundle on the thread
 * Retrofit calls back on, then a posted Runnable picks onSuccess or onError.
 */
package com.cylerix.core.network.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a Retrofit result to a RequestCallback on the main thread: a successful response goes to
 * onSuccess with its body and headers, anything else to onError.
 */
public class SimpleFragmentCallback<T> implements Callback<T> {

    private final RequestCallback callback;
    private final int id;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SimpleFragmentCallback(RequestCallback callback, int id, Bundle args) {
        this.callback = callback;
        this.id = id;
    }

    @Override
    public void onResponse(Call<T> call, final Response<T> response) {
        // Each name keeps one string in the Bundle, so a header repeated in the response keeps a
        // single value.
        final Bundle headers = new Bundle();
        for (String name : response.headers().names()) {
            headers.putString(name, response.headers().get(name));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(id, response.body(), headers);
                } else {
                    // For a non-2xx reply, data is the status code; for example, a 404 calls
                    // onError(id, headers, 404).
                    callback.onError(id, headers, response.code());
                }
            }
        });
    }

    @Override
    public void onFailure(Call<T> call, final Throwable t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // On a transport failure, headers are empty and data is the Throwable rather than
                // a code.
                callback.onError(id, new Bundle(), t);
            }
        });
    }
}
