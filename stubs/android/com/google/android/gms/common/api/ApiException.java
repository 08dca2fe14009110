/*
 * Stand-in for Google Play services' ApiException: the failure a sign-in Task carries.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode) {
        super("status " + statusCode);
    }
}
