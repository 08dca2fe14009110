/*
 * Starts a station sync through a fresh StationCache for every broadcast this receiver gets, and
 * ignores the intent.
 */
package com.brasario.mobile.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasario.mobile.callback.Callback;
import com.brasario.mobile.datasync.StationCache;

public class UpdateStationsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        new StationCache().syncStations(context, new Callback() {
            // The completion callback is empty, so nothing happens once the sync finishes.
            @Override
            public void onComplete() {
            }
        });
    }
}
