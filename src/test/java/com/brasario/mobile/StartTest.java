package com.brasario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brasario.mobile.Activity.ChooseLanguageActivity;
import com.brasario.mobile.Activity.ProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Intent waitForStart(ActivityController<?> controller) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void firstRunOpensTheLanguageScreen() throws Exception {
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class).setup();
        Intent next = waitForStart(proxy);
        assertNotNull(next);
        assertEquals(ChooseLanguageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ProxyActivity.ACTIVITY_NAME, next.getStringExtra("calling_activity"));
        ChooseLanguageActivity language = Robolectric.buildActivity(ChooseLanguageActivity.class, next).setup().get();
        assertNotNull(language.findViewById(R.id.hr));
    }
}
