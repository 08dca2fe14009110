/*
 * Launcher that records the app version, syncs the stations, then refreshes the static data, and
 * opens the next screen only after both have finished. The screen it opens depends on two stored
 * flags: whether a language has been chosen, and the pre-login key inherited from the sign-in base
 * class. A static helper schedules a repeating broadcast that keeps the stations in sync
 * afterwards.
 */
package com.brasario.mobile.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.brasario.mobile.BroadcastReceiver.UpdateStationsReceiver;
import com.brasario.mobile.Data.Constants;
import com.brasario.mobile.Data.DataStorage;
import com.brasario.mobile.R;
import com.brasario.mobile.callback.Callback;
import com.brasario.mobile.datasync.StaticDataLoader;
import com.brasario.mobile.datasync.StationCache;
import com.brasario.mobile.search.StaticDataRequest;

/**
 * Launcher: syncs the stations and the static data, then opens the language screen on the first
 * run, the introduction until it has been seen, and the search screen after that.
 */
public class ProxyActivity extends GoogleSignInActivity {

    /**
     * Passed to the language screen as the "calling_activity" extra.
     */
    public static final String ACTIVITY_NAME = "ProxyActivity";

    public View loadingLayout;
    public View contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy);
        loadingLayout = findViewById(R.id.loading_layout);
        contentLayout = findViewById(R.id.content_layout);
        // If the package lookup fails, the app version is simply left unset.
        try {
            DataStorage.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The static data refresh starts only inside the station sync callback, so the two run one
        // after the other.
        new StationCache().syncStations(this, new Callback() {
            @Override
            public void onComplete() {
                new StaticDataLoader(new StaticDataRequest()).refreshStaticData(ProxyActivity.this, new com.brasario.mobile.callback2.Callback() {
                    @Override
                    public void onDone() {
                        openNextScreen();
                    }
                });
            }
        });
    }

    private void openNextScreen() {
        // Both syncs are asynchronous; if the activity is already finishing when they end, no
        // screen is started.
        if (isFinishing())
            return;
        SharedPreferences preferences = getSharedPreferences("com.brasario.mobile", MODE_PRIVATE);
        Intent intent;
        // The language flag is checked first, so a new install sees the language screen before the
        // introduction.
        if (!preferences.getBoolean("is_language_choosen", false)) {
            intent = new Intent(this, ChooseLanguageActivity.class);
            intent.putExtra("calling_activity", ACTIVITY_NAME);
        } else if (!preferences.getBoolean(shouldDiscardPreLoginKey, false)) {
            intent = new Intent(this, IntroductionActivity.class);
        } else {
            intent = new Intent(this, SearchActivity.class);
        }
        startActivity(intent);
        // Finishing removes the launcher from the back stack.
        finish();
    }

    /**
     * Schedules UpdateStationsReceiver to sync the stations once per static data interval.
     */
    public static void onBootCompleted(Context context) {
        // Request code 0 with the same intent yields the same PendingIntent on every call, so a
        // second call replaces the earlier alarm instead of adding another.
        PendingIntent updateStations = PendingIntent.getBroadcast(context, 0,
                new Intent(context, UpdateStationsReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; the first run comes one interval from now,
        // and the system may shift each run.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + Constants.updateStaticDataInterval,
                Constants.updateStaticDataInterval, updateStations);
    }
}
