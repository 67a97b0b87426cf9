/*
 * Runs under Robolectric against the app's own Application to check small utility parts: the
 * application holder, the fixed-tag logger, locale switching, the connectivity check and the two
 * dialog spinners. Each test drives a part and reads the result back through a Robolectric shadow
 * (the log buffer, the connectivity manager or the shown dialogs) rather than through the code
 * under test. Each spinner keeps one static dialog, so the spinner test stops both spinners first
 * and again at the end, leaving no dialog open for other tests.
 */
package com.cylerix.smartvpns.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cylerix.smartvpns.BasicApplication;
import com.cylerix.smartvpns.activities.VpnPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsPartsTest {

    /**
     * RuntimeEnvironment returns the Application that Robolectric built from the manifest, which
     * is why it can be a BasicApplication here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appSetsItselfInApplicationHolder() {
        assertTrue(app instanceof BasicApplication);
        assertSame(app, ApplicationHolder.getInstance().getApplication());
    }

    @Test
    public void utilsLoggerLogsErrorsUnderFixedTags() {
        Logger.log("plain");
        Logger.logLocation("where");
        // Only the first entry under each tag is read, and the error level is checked for the
        // plain message alone.
        assertEquals("plain", ShadowLog.getLogsForTag("tag").get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("tag").get(0).type);
        assertEquals("where", ShadowLog.getLogsForTag("location").get(0).msg);
    }

    @Test
    public void newLocaleChangesResourcesAndDefaultUntilCurrentIsRestored() {
        // The default is saved first so the test can prove that setCurrentLocale puts both the JVM
        // default and the resource configuration back to it.
        Locale before = Locale.getDefault();
        Localization localization = new Localization(app);
        localization.setNewLocale("de");
        assertEquals("de", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());

        localization.setCurrentLocale();
        assertEquals(before, Locale.getDefault());
        assertEquals(before, app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void connectedOnlyWithConnectedActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is connected, so this first check passes without
        // any setup.
        assertTrue(NetworkUtil.getInstance().isConnected(app));

        // A network that is present but still connecting must count as not connected, and so must
        // a missing one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(NetworkUtil.getInstance().isConnected(app));

        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.getInstance().isConnected(app));
    }

    @Test
    public void spinnersShowOneDialogEachUntilStopped() {
        Activity activity = Robolectric.buildActivity(VpnPolicyActivity.class).setup().get();
        // Stopping first drops any dialog a spinner still holds, so the first start below opens a
        // new dialog.
        ProgressSpinner.stop();
        SimpleSpinner.stop();

        ProgressSpinner.start(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ProgressSpinner.start(activity);
        assertSame("a second start adds no dialog", progress, ShadowDialog.getLatestDialog());

        SimpleSpinner.start(activity);
        Dialog simple = ShadowDialog.getLatestDialog();
        assertNotSame("each spinner keeps its own dialog", progress, simple);
        SimpleSpinner.start(activity);
        assertSame(simple, ShadowDialog.getLatestDialog());
        // There is one dialog per spinner, because the repeated starts added none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        ProgressSpinner.stop();
        assertFalse(progress.isShowing());
        assertTrue(simple.isShowing());
        SimpleSpinner.stop();
        assertFalse(simple.isShowing());

        // After a stop, each start opens a fresh dialog, which brings the shown total from 2 to 4.
        ProgressSpinner.start(activity);
        SimpleSpinner.start(activity);
        assertEquals("after stop each start shows a new dialog", 4, ShadowDialog.getShownDialogs().size());
        ProgressSpinner.stop();
        SimpleSpinner.stop();
    }
}
