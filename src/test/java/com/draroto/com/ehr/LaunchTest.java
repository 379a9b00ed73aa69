/*
 * Starts the app the way the launcher does, with no stored login. It advances the main looper one
 * second so the splash screen's delayed step runs, then checks that the splash finished and handed
 * over to Login. It also checks that Login shows its three text fields, two checkboxes and the
 * login button.
 */
package com.draroto.com.ehr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherWithoutStoredLoginLandsOnLogin() {
        // The intent comes from the package manager, so the manifest's launcher entry is exercised
        // rather than a class named by the test.
        Intent launch = Steps.app().getPackageManager().getLaunchIntentForPackage(Steps.app().getPackageName());
        ScreenPlash splash = Robolectric.buildActivity(ScreenPlash.class, launch).setup().get();
        // Moves the Robolectric clock forward one second and runs the tasks due by then, including
        // any delayed posts the splash made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Login login = Steps.next(splash, Login.class);
        assertEquals(true, splash.isFinishing());
        assertNotNull((EditText) login.findViewById(R.id.e_qydm));
        assertNotNull((EditText) login.findViewById(R.id.e_username));
        assertNotNull((EditText) login.findViewById(R.id.e_pwd));
        assertNotNull((CheckBox) login.findViewById(R.id.jzmm));
        assertNotNull((CheckBox) login.findViewById(R.id.zddl));
        assertNotNull((ImageButton) login.findViewById(R.id.btn_login));
    }
}
