/*
 * Hands the receiving context to ProxyActivity.onBootCompleted for every broadcast this receiver
 * gets, and ignores the intent's contents.
 */
package com.brasario.mobile.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasario.mobile.Activity.ProxyActivity;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        ProxyActivity.onBootCompleted(context);
    }
}
