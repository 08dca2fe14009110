/*
 * Receives the outcome of a file read or write task: its data or the exception.
 */
package com.brasario.mobile.Data;

public interface FileListener<T> {

    void onSuccess(T data);
    void onFail(Exception e);

}
