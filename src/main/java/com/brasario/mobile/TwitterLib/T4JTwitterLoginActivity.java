/*
 * An Activity subclass that declares no members and adds no behavior.
 */
package com.brasario.mobile.TwitterLib;

import android.app.Activity;

public class T4JTwitterLoginActivity extends Activity {
}
