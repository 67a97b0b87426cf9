package com.cylerix.smartvpns;

import android.app.Activity;

import com.cylerix.smartvpns.activities.VpnMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -q test -Dtest=LaunchApp` launches VpnMainActivity in Robolectric against the
 * stand-in server and prints the texts of the screen it shows (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        AppHost host = new AppHost();
        VpnMainActivity main = host.launch();
        Activity shown = main;
        if (shadowOf(main).peekNextStartedActivityForResult() != null) {
            shown = host.openPolicy().get();
        }
        System.out.println(shown.getClass().getSimpleName() + ": " + shown.getTitle()
                + " " + AppHost.texts(shown.findViewById(android.R.id.content)));
        host.close();
    }
}
