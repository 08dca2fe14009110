/*
 * Checks a first run with no saved preferences: the launch goes through ProxyActivity to the
 * language screen, which receives the calling activity's name and shows the hr choice.
 */
package com.brasario.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.brasario.mobile.Activity.ChooseLanguageActivity;
import com.brasario.mobile.Activity.ProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOpensTheLanguageScreen() throws Exception {
        Device device = Device.launch();
        assertTrue(device.current() instanceof ChooseLanguageActivity);
        assertEquals(ProxyActivity.ACTIVITY_NAME, device.current().getIntent().getStringExtra("calling_activity"));
        assertNotNull(device.find("hr"));
    }
}
