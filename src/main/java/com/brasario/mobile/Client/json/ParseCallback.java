/*
 * Receives either the parsed object or the exception from a JsonParseTask.
 */
package com.brasario.mobile.Client.json;

public interface ParseCallback<T> {
    void onSuccess(T data);

    void onFailure(Exception e);
}
