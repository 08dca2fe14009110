package com.brasario.mobile.text;

/**
 * Logger for calls whose result is the raw data string: messages go to onResponse, failures to
 * onError.
 */
public abstract class StringCallback implements Logger {

    public abstract void onResponse(int responseCode, String result, String... alternativeMessages);

    public abstract void onError(int errorCode, String errorResponse, Throwable t);

    @Override
    public void logMessages(int responseCode, String result, String... alternativeMessages) {
        onResponse(responseCode, result, alternativeMessages);
    }

    @Override
    public void logThrowable(int errorCode, String errorResponse, Throwable t) {
        onError(errorCode, errorResponse, t);
    }
}
