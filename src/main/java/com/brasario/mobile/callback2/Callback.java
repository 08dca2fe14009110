/*
 * Single-method callback with no arguments, only signalling that the event happened.
 */
package com.brasario.mobile.callback2;

public interface Callback {
    void onDone();
}
