package com.brasario.mobile;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app under Robolectric from its launcher against the travel API
 * stand-in. Steps come from -Dactions (separated by ";"), or one per line from standard input
 * when it is "-": click:id, item:id=position, span:id, text:id=value, back, wait:ms, dump,
 * intents, web, shot:file.png, quit. Surefire's normal run skips this class by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void run() throws Exception {
        Device device = Device.launch();
        System.out.println("> travel API stand-in at " + Device.api.baseUrl());
        String actions = System.getProperty("actions", "dump");
        if (actions.equals("-")) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); )
                device.step(line.trim());
        } else {
            for (String action : actions.split(";"))
                device.step(action.trim());
        }
    }
}
