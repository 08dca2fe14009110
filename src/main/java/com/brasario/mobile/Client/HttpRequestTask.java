/*
 * Performs one HTTP request off the main thread with HttpURLConnection, retries it for
 * non-POST/DELETE methods, and reports the outcome to a Logger on the main looper. doInBackground
 * calls doRequest, which builds the URL from the base url plus the first RequestParams, sets the
 * token header, any extra headers and an optional form body, then reads the response, gunzipping
 * it if needed, into responseBody. deliverResult checks the status and JSON body and picks the
 * Logger method to call. The fields responseCode, responseBody and e carry state from the request
 * loop into deliverResult, and every listener call is posted through a Handler.
 */
package com.brasario.mobile.Client;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.text.Logger;
import com.loopj.android.http.RequestParams;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestTask extends AsyncTask<RequestParams, Void, Void> {

    private String url = ApiClient.getBaseUrl();
    private Logger listener;
    /**
     * 45000 / 3 gives a connect timeout of 15000 ms for each attempt.
     */
    private int connectTimeout = 45000 / 3;
    /**
     * doRequest lowers this to 1 for POST and DELETE, so those are sent at most once.
     */
    private int maxRetries     = 3;
    /**
     * Stays 0 when no response arrived, such as an exception before getResponseCode, and the
     * listener then receives 0.
     */
    private int responseCode   = 0;
    private HashMap<String, String> headers;
    String method = "GET";
    List<NameValuePair> postParams;
    /**
     * When true the token header is computed locally, and the response's data field is stored as
     * the new ApiClient token instead of being parsed for the listener.
     */
    boolean wrapped = false;
    private int readTimeout    = 43000;
    public HttpURLConnection connection;
    /**
     * Last exception caught by the retry loop; doRequest resets it to a new Throwable, so the
     * listener gets a non-null Throwable even when nothing failed.
     */
    private Throwable e;
    String responseBody;

    /**
     * Keeps the GET method and a null postParams, so no body is written.
     */
    public HttpRequestTask(Logger listener, String url) {

        this.listener = listener;
        this.url = url;
    }

    /**
     * Only the first value of wrapped is read; leaving it out keeps wrapped false.
     */
    public HttpRequestTask(Logger listener, String url, String method, List<NameValuePair> postParams, boolean... wrapped) {

        this.listener = listener;
        this.url = url;
        this.method = method;
        this.postParams = postParams;

        if(wrapped != null && wrapped.length > 0) {

            this.wrapped = wrapped[0];
        }
    }

    /**
     * Throws NullPointerException when no RequestParams or a null first one is passed, and returns
     * without any callback when the listener is null.
     */
    protected Void doRequest(RequestParams... queryString) {

        if(this.method != null) {

            if(this.method.equals("POST") || this.method.equals("DELETE")) {

                this.maxRetries = 1;
            }
        }

        e = new Throwable();

        // A non-empty body ends the loop at once; a failed or empty attempt moves on to the next
        // one, and after the last attempt deliverResult reports whatever state is left.
        for(int i = 0; i < maxRetries; i++) {

            if(queryString.length == 0 || queryString[0] == null) {

                throw new NullPointerException();
            }

            if(listener == null) {

                return null;
            }

            connection = null;

            InputStream in = null;

            try {

                // The query is the string form of the first RequestParams, appended after "?".
                URL requestUrl = new URL(url + "?" + queryString[0]);
                connection = (HttpURLConnection) requestUrl.openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setRequestMethod(method);

                if(method.equals("POST") || method.equals("DELETE")) {

                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                }


                // Wrapped requests send BaseActivity.sha512 of a fixed prefix joined with the app
                // version; other requests send the stored ApiClient token.
                if(wrapped) {

                    connection.setRequestProperty(ApiClient.getTokenHeaderName(), BaseActivity.sha512("YOUR_API_SECRET" + DataStorage.getAppVersion()));
                }
                else {

                    connection.setRequestProperty(ApiClient.getTokenHeaderName(), ApiClient.getToken());
                }

                connection.addRequestProperty("Accept-Encoding", "gzip");

                if(headers != null && headers.size() > 0) {

                    for(Map.Entry<String, String> entry : headers.entrySet()) {

                        String  key = entry.getKey();
                        String value = entry.getValue();

                        connection.addRequestProperty(key, value);
                    }
                }

                // Whenever postParams is non-null, the body is form-encoded by buildQuery and
                // written as UTF-8.
                if(postParams != null) {

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));

                    writer.write(buildQuery(postParams));

                    writer.flush();
                    writer.close();
                }

                // Get the response.
                responseCode = connection.getResponseCode();

                // Only status 200 reads the normal stream, and any other status reads the error
                // stream; gzip is unwrapped only when Content-Encoding is exactly "gzip".
                if(responseCode == HttpURLConnection.HTTP_OK) {

                    if(connection.getContentEncoding() != null && "gzip".equals(connection.getContentEncoding())){

                        in = new GZIPInputStream(connection.getInputStream());
                    }
                    else {

                        in = connection.getInputStream();
                    }
                }
                else {

                    if(connection.getContentEncoding() != null && "gzip".equals(connection.getContentEncoding())){

                        in = new GZIPInputStream(connection.getErrorStream());
                    }
                    else {

                        in = connection.getErrorStream();
                    }
                }

                byte[] buffer = new byte[4096];

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                // Copies 4096-byte chunks until read stops returning bytes, so the whole body sits
                // in memory before it is decoded as UTF-8.
                for(int length; (length = in.read(buffer)) > 0;) {

                    byteArrayOutputStream.write(buffer, 0, length);
                }

                responseBody = byteArrayOutputStream.toString("UTF-8");
            }
            catch(final MalformedURLException e) {

                // A malformed URL is reported at once with a null body, and the request ends
                // without a retry.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                        listener.logThrowable(responseCode, null, e);
                    }
                });

                return null;
            }
            catch (Exception e) {

                // Other failures, such as timeouts or IO errors, are kept for deliverResult and
                // the loop tries again.
                this.e = e;
            }
            finally {

                if(in != null) {

                    try {

                        in.close();
                    }
                    catch(IOException e) {

                    }

                    connection.disconnect();
                }
            }

            if(responseBody != null && !responseBody.equals("")) {

                deliverResult();

                return null;
            }
        }

        deliverResult();

        return null;
    }

    /**
     * Success requires status 200 and a non-empty body; anything else goes to logThrowable with
     * the raw body and the saved exception.
     */
    private void deliverResult() {

        if(responseCode == HttpURLConnection.HTTP_OK && responseBody != null && !responseBody.equals("")) {

            if(!wrapped) {

                try {

                    // Convert the String response to a JSON object,

                    JSONObject jsonResponseObject = new JSONObject(responseBody);

                    // See if the response contains a data object.

                    if (jsonResponseObject.has("data")) {

                        // Get the data string.

                        final String data = jsonResponseObject.getString("data");

                        // See if the response contains a data hash.

                        String dataHash = null;
                        // data_hash is optional, and when it is absent the listener receives a
                        // single null hash argument.
                        if (jsonResponseObject.has("data_hash")){

                           dataHash = jsonResponseObject.getString("data_hash");
                        }

                        final String finalDataHash = dataHash;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                listener.logMessages(responseCode, data, finalDataHash);
                            }
                        });
                    } else if (jsonResponseObject.has("errors")) {

                        // An errors field on a 200 response is reported as an error that carries
                        // that field's string.
                        final String errorsObject = jsonResponseObject.getString("errors");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                listener.logThrowable(responseCode, errorsObject, e);
                            }
                        });
                    } else {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {

                                listener.logThrowable(responseCode, "", e);
                            }
                        });
                    }
                } catch (Exception e) {

                    // A JSON failure is reported with an empty body and the saved request
                    // exception, not with the parsing exception.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            listener.logThrowable(responseCode, "", HttpRequestTask.this.e);
                        }
                    });
                }
            }
            else {

                // Holds the data field, and stays null when the body is not JSON or has no data
                // field.
                String String = null;

                try {

                    JSONObject object = new JSONObject(responseBody);
                    String = object.getString("data");
                }
                catch(final JSONException e) {

                }

                if(String != null) {

                    // The token is stored before the listener is told, so code run from
                    // logMessages already sees the new token.
                    ApiClient.setToken(String);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            listener.logMessages(responseCode, responseBody);
                        }
                    });
                }
                else {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {

                            listener.logThrowable(responseCode, "", new Throwable("Could not get data from server"));
                        }
                    });
                }
            }
        }
        else {

            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {

                    listener.logThrowable(responseCode, responseBody, e);
                }
            });
        }
    }

    /**
     * Runs on the AsyncTask worker thread, and the listener reaches the main thread only through
     * the posted Runnables.
     */
    @Override
    protected Void doInBackground(RequestParams... params) {
        return doRequest(params);
    }

    /**
     * Joins the non-null pairs as URL-encoded name=value with "&"; for example a=1, b=null and
     * c="x y" give "a=1&c=x+y", and the first flag prevents a leading "&" even when early pairs
     * are skipped.
     */
    private String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {

        StringBuilder query = new StringBuilder();
        boolean first = true;

        for(NameValuePair nvp : params) {

            if(nvp.getValue() == null) {

                continue;
            }

            if(first) {

                first = false;
            }
            else {

                query.append("&");
            }

            query.append(URLEncoder.encode(nvp.getName(), "UTF-8"));
            query.append("=");
            query.append(URLEncoder.encode(nvp.getValue(), "UTF-8"));
        }

        return query.toString();
    }
}
