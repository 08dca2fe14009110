package com.brasario.mobile.callback;

/**
 * Callback to trigger after a function completes.
 */

public interface Callback {

    /**
     * Called once the triggering work finishes.
     */
    void onComplete();

}
