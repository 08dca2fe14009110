/*
 * Parses JSON into an instance of the given class on a background thread, using the shared Gson
 * from GsonProvider, and reports the outcome to a ParseCallback on the main thread. Input is
 * either a String or a byte array, which is decoded directly or passed through
 * Utilities.decompress. Gson exceptions are logged and stored rather than thrown, and
 * doInBackground then returns null. onPostExecute uses the stored exception to choose onFailure
 * over onSuccess.
 */
package com.brasario.mobile.Client.json;

import android.os.AsyncTask;
import android.util.Log;

import com.brasario.mobile.text.Utilities;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

public class JsonParseTask<T> extends AsyncTask<Object, Void, T> {

    ParseCallback<T> callback;
    Exception exception;
    final Class<T> type;
    /**
     * Only affects byte array input; String input is parsed as it is.
     */
    boolean base64Encoded = false;

    public JsonParseTask(Class<T> type) {
        this.type = type;
    }

    public JsonParseTask(Class<T> type, boolean b64encoded) {
        this.type = type;
        this.base64Encoded = b64encoded;
    }

    public JsonParseTask<T> setCallback(ParseCallback<T> callback) {
        this.callback = callback;

        return this;
    }

    private void handleException(Exception exception) {
        Log.e("ObjectParser", "Error deserializating JSON!", exception);
        this.exception = exception;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T doInBackground(Object... input) {
        // Only the first argument is read; input of any other type yields null with no exception,
        // so the callback gets onSuccess(null).
        if (input[0] instanceof String) {
            try {
                String inputString = (String) input[0];
                return GsonProvider.getGson().fromJson(inputString, this.type);
            } catch (com.google.gson.JsonSyntaxException e) {
                handleException(e);
            } catch (JsonIOException e) {
                handleException(e);
            } catch (JsonParseException e) {
                handleException(e);
            } catch (IllegalArgumentException e) {
                handleException(e);
            }
        } else if (input[0] instanceof byte[]) {
            try {
                // Without decompression the bytes are decoded with the platform default charset.
                String inputString = base64Encoded ? Utilities.decompress((byte[]) input[0]) : new String((byte[]) input[0]);
                return GsonProvider.getGson().fromJson(inputString, this.type);
            } catch (JsonSyntaxException e) {
                handleException(e);
            } catch (JsonIOException e) {
                handleException(e);
            } catch (JsonParseException e) {
                handleException(e);
            } catch (IllegalArgumentException e) {
                handleException(e);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        if (callback == null) return;

        if (exception != null) {
            callback.onFailure(exception);
            return;
        }
        callback.onSuccess(result);
    }
}
