/*
 * Tests the app shell: the first-run language choice and introduction, the later-run start, the
 * search screen's tabs and back stack, the settings rows, language switching, the about page, the
 * station sync alarm set at boot, and the restart offered when the station sync fails. laterRun
 * writes the preferences that a finished first run would leave, and the other test classes use it
 * to go straight to the search form. Most tests start the app with Device.launch. A few open a
 * chosen intent on a new Device after Device.startServer.
 */
package com.brasario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brasario.mobile.Activity.AboutActivity;
import com.brasario.mobile.Activity.BaseActivity;
import com.brasario.mobile.Activity.ChooseLanguageActivity;
import com.brasario.mobile.Activity.FaqActivity;
import com.brasario.mobile.Activity.IntroductionActivity;
import com.brasario.mobile.Activity.ProxyActivity;
import com.brasario.mobile.Activity.SearchActivity;
import com.brasario.mobile.Activity.SuggestUsActivity;
import com.brasario.mobile.BroadcastReceiver.OnBootReceiver;
import com.brasario.mobile.BroadcastReceiver.UpdateStationsReceiver;
import com.brasario.mobile.Client.ApiClient;
import com.brasario.mobile.datasync.StationCache;
import com.brasario.mobile.fragments.LoginFragment;
import com.brasario.mobile.fragments.SearchFragment;
import com.brasario.mobile.fragments.StationLocatorFragment;
import com.brasario.mobile.fragments.TicketsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the chosen language and both first-run flags into the app's preferences. commit
     * writes synchronously, so the values are present before the next launch reads them.
     */
    static void laterRun(String language) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.brasario.mobile", 0).edit()
                .putBoolean("is_language_choosen", true).putString("choosen language", language)
                .putBoolean("shoulddiscartprelogin", true).commit();
    }

    @Test
    public void aLaterRunGoesStraightToTheSearchForm() throws Exception {
        laterRun("en");
        Device device = Device.launch();
        assertTrue(device.current() instanceof SearchActivity);
        assertTrue(((SearchActivity) device.current()).homeFragment.isVisible());
    }

    @Test
    public void firstRunLanguageChoiceIsSavedShownAndSent() throws Exception {
        Device device = Device.launch();
        // Choosing hr on the language screen moves on to the introduction and saves the choice.
        device.step("click:hr");
        assertTrue(device.current() instanceof IntroductionActivity);
        assertEquals("hr", context.getSharedPreferences("com.brasario.mobile", 0).getString("choosen language", null));
        // The introduction is shown in the chosen language, so its continue button reads
        // "Nastavi".
        assertEquals("Nastavi", ((TextView) device.find("continue_btn")).getText().toString());
        // Runs a station sync directly, and settle waits for its request so that lastQuery shows
        // the language it sent.
        new StationCache().syncStations(context, null);
        device.settle(5000);
        assertEquals("hr", Device.api.lastQuery.get("lang"));
    }

    @Test
    public void introductionContinueOpensSearchAndBackLeaves() throws Exception {
        Device device = Device.launch();
        device.step("click:en");
        Activity intro = device.current();
        device.step("click:continue_btn");
        assertTrue(device.current() instanceof SearchActivity);
        // Continuing stores shoulddiscartprelogin as true, the same flag that laterRun sets.
        assertTrue(context.getSharedPreferences("com.brasario.mobile", 0).getBoolean("shoulddiscartprelogin", false));
        // Back on the kept introduction activity sets RESULT_CANCELED and finishes it.
        intro.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void tabsShowTheirFragmentsAndBackPopsThenLeaves() throws Exception {
        laterRun("en");
        Device device = Device.launch();
        SearchActivity search = (SearchActivity) device.current();
        device.step("click:stations");
        assertTrue(search.stationsFragment.isVisible());
        device.step("click:login");
        assertTrue(search.loginFragment.isVisible());
        // Back pops the tabs one at a time, stations first and then home. Only on home does it
        // finish the activity.
        device.step("back");
        assertTrue(search.stationsFragment.isVisible());
        device.step("back");
        assertTrue(search.homeFragment.isVisible());
        device.step("back");
        assertTrue(search.isFinishing());
    }

    @Test
    public void myTicketsItemOpensTheTicketsTab() throws Exception {
        laterRun("en");
        Device.startServer();
        Device device = new Device();
        // The "item" extra set to my_tickets makes SearchActivity open on the tickets tab, and
        // settle lets it finish starting.
        device.open(new Intent(context, SearchActivity.class).putExtra("item", "my_tickets"), -1);
        device.settle(5000);
        assertTrue(((SearchActivity) device.current()).ticketsFragment.isVisible());
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        laterRun("en");
        Device device = Device.launch();
        device.step("click:settings");
        device.step("click:faq");
        assertTrue(device.current() instanceof FaqActivity);
        device.step("back");
        device.step("click:suggest_us");
        assertTrue(device.current() instanceof SuggestUsActivity);
        device.step("back");
        device.step("click:login");
        assertTrue(((SearchActivity) device.current()).loginFragment.isVisible());
    }

    @Test
    public void choosingAnotherLanguageFromSettingsRebuildsSearch() throws Exception {
        laterRun("en");
        Device device = Device.launch();
        Activity before = device.current();
        device.step("click:settings");
        device.step("click:choose_language");
        assertTrue(device.current() instanceof ChooseLanguageActivity);
        // Picking the language already in use returns to the same search activity.
        device.step("click:en");
        assertTrue(device.current() == before);
        device.step("click:choose_language");
        // A different language rebuilds the search screen as a new activity and sets the static
        // BaseActivity.language.
        device.step("click:de");
        assertTrue(device.current() instanceof SearchActivity);
        assertNotSame(before, device.current());
        assertEquals("de", BaseActivity.language);
    }

    @Test
    public void aboutLoadsTheConfiguredPageAndHidesTheLoaderWhenFinished() throws Exception {
        laterRun("hr");
        Device device = Device.launch();
        device.step("click:settings");
        device.step("click:about");
        AboutActivity about = (AboutActivity) device.current();
        // The about URL is built from the API host and the language, which gives
        // /pages/about-hr.html under hr.
        assertEquals(Device.api.host() + "/pages/about-hr.html", shadowOf((android.webkit.WebView) device.find("web_view")).getLastLoadedUrl());
        // Once the web step has finished the page, the loader view is hidden.
        device.step("web");
        assertEquals(View.GONE, about.loaderView.getVisibility());
    }

    @Test
    public void afterBootAnAlarmSyncsTheStations() throws Exception {
        Device.startServer();
        // The boot broadcast schedules an alarm, whose saved intent must name
        // UpdateStationsReceiver.
        new OnBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(UpdateStationsReceiver.class.getName(), fired.getComponent().getClassName());
        // The alarm is not fired by time here: its saved intent is delivered by hand. A fresh
        // Device is used only to settle the sync.
        new UpdateStationsReceiver().onReceive(context, fired);
        new Device().settle(5000);
        assertTrue(new StationCache().hasStations(context));
    }

    @Test
    public void aFailedStationSyncOffersOneRestart() throws Exception {
        laterRun("en");
        Device.startServer();
        // The client is pointed at a local port where nothing answers, so the station sync at
        // start fails. The address is restored before the restart is accepted.
        ApiClient.baseUrl = "http://127.0.0.1:9/api/mobile/v2/";
        Device device = new Device();
        device.open(new Intent(context, ProxyActivity.class), -1);
        device.settle(10000);
        assertTrue(device.current() instanceof SearchActivity);
        ApiClient.baseUrl = Device.api.baseUrl();
        // Yes accepts the offered restart, after which exactly one ProxyActivity start is
        // expected.
        device.step("click:yes");
        assertTrue(device.current() instanceof SearchActivity);
        assertEquals(1, device.started(ProxyActivity.class));
    }
}
