/*
 * Checks the share buttons of the suggest-us screen. Each button should do one of three things:
 * send an intent carrying the share message, open the Facebook share screen, or, when the target
 * app is missing, show a toast and send nothing. suggestUs reaches the screen from settings, and
 * last reads the newest intent from device.outside.
 */
package com.brasario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.brasario.mobile.Activity.SuggestUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Context context = RuntimeEnvironment.getApplication();

    static Device suggestUs() throws Exception {
        Device device = SearchTest.searchForm();
        device.step("click:settings");
        device.step("click:suggest_us");
        assertTrue(device.current() instanceof SuggestUsActivity);
        return device;
    }

    /**
     * Returns the newest intent sent out of the app, so each check reads the one produced by the
     * click just before it.
     */
    private static Intent last(Device device) {
        return device.outside.get(device.outside.size() - 1);
    }

    @Test
    public void emailSmsWhatsAppAndGooglePlusCarryTheMessage() throws Exception {
        Device device = suggestUs();
        String message = context.getString(R.string.check_brasario);
        device.step("click:btn_email");
        assertEquals(Intent.ACTION_SEND, last(device).getAction());
        assertEquals(message, last(device).getStringExtra(Intent.EXTRA_TEXT));
        // SMS carries the message in the sms_body extra rather than in EXTRA_TEXT.
        device.step("click:btn_sms");
        assertEquals(message, last(device).getStringExtra("sms_body"));
        device.step("click:btn_whatsapp");
        // These two shares are aimed at a single app by package name.
        assertEquals("com.whatsapp", last(device).getPackage());
        assertEquals(message, last(device).getStringExtra(Intent.EXTRA_TEXT));
        device.step("click:btn_google_plus");
        assertEquals("com.google.android.apps.plus", last(device).getPackage());
        assertEquals(message, last(device).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterWithoutItsAppOnlyTellsSo() throws Exception {
        Device device = suggestUs();
        // Counting the intents first shows that this click adds none.
        int before = device.outside.size();
        device.step("click:btn_twitter");
        assertEquals(context.getString(R.string.twitter_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(before, device.outside.size());
    }

    @Test
    public void facebookSharesTheStoreLink() throws Exception {
        Device device = suggestUs();
        device.step("click:btn_facebook");
        assertEquals("FacebookActivity", device.current().getClass().getSimpleName());
        // The store link reaches the share screen through its intent extras.
        assertTrue(device.current().getIntent().getExtras().toString().contains("details?id=com.brasario.mobile"));
    }

    @Test
    public void rateWithoutAStoreAppShowsAnError() throws Exception {
        Device device = suggestUs();
        device.step("click:btn_rate_app");
        // With no store app present, rating shows the generic error toast.
        assertEquals(context.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
