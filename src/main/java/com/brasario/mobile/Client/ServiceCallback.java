/*
 * Adapts the Logger interface to typed responses. Error reports go straight to onError. Success
 * bodies are parsed into responseType by a JsonParseTask on a separate AsyncTask, then passed to
 * onResponse together with the original status code and any hash values.
 */
package com.brasario.mobile.Client;

import android.os.AsyncTask;

import com.brasario.mobile.Client.json.JsonParseTask;
import com.brasario.mobile.Client.json.ParseCallback;
import com.brasario.mobile.text.Logger;

public abstract class ServiceCallback<T> implements Logger {

    final Class<T> responseType;

    public ServiceCallback(Class<T> type) {

        this.responseType = type;
    }

    public abstract void onResponse(int responseCode, T response, String... hash);

    public abstract void onError(int responseCode, String errorBody, Throwable t);

    @Override
    public void logThrowable(int responseCode, String errorBody, Throwable t) {
        onError(responseCode, errorBody, t);
    }

    /**
     * Starts any AsyncTask with the given inputs; here it runs the parse step.
     */
    public static <T> void executeTask(AsyncTask<T, ?, ?> task, T... input) {

        task.execute(input);
    }

    @Override
    public void logMessages(final int responseCode, String responseBody, String... hash) {

        JsonParseTask<T> jsonParseTask = new JsonParseTask<T>(responseType);

        jsonParseTask.setCallback(new ParseCallback<T>() {

            @Override
            public void onSuccess(T response) {

                ServiceCallback.this.onResponse(responseCode, response, hash);
            }

            @Override
            public void onFailure(Exception exception) {

                // A parse failure reaches onError with code -1 and an empty body, whatever status
                // the request had.
                ServiceCallback.this.logThrowable(-1, "", exception);
            }
        });

        executeTask(jsonParseTask, responseBody);
    }
}
