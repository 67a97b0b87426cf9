/*
 * Runs the app's location and reminder services under Robolectric against the server that AppHost
 * provides. LocationService is started with a ResultReceiver and handles the intent on the test
 * thread. The test then checks the answer bundle and the LOCATION_JSON preference for a normal
 * reply, a failure reply and an offline device. NotificationService runs its own loop, so those
 * tests poll through host.waitFor until a notification appears, the clock passes an hour, or the
 * finish status has been broadcast. Every reminder test sends a stop command so the loop ends
 * before tearDown.
 */
package com.cylerix.smartvpns.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;

import com.cylerix.smartvpns.AppHost;
import com.cylerix.smartvpns.R;
import com.cylerix.tool.core.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valtavo.api.models.responses.LocationModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final AppHost host = new AppHost();
    /**
     * The preferences store that the services write to; the tests read LOCATION_JSON and the
     * reminder keys from it.
     */
    private final Preferences prefs = new Preferences(host.app, "VpnMainActivity");
    private Bundle answer;

    @After
    public void tearDown() throws Exception {
        host.close();
        // Restores the server's default replies, since a test may restart it with different ones.
        AppHost.restartServer();
    }

    private void lookUpLocation() {
        // With a null handler, the result is delivered straight on the sending thread, so answer
        // is set by the time the service call returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer = resultData;
            }
        };
        Intent intent = new Intent(host.app, LocationService.class).putExtra("INTENT_TAG", 1).putExtra("RECEIVER_TAG", receiver);
        // handleIntent runs the intent synchronously on the test thread, and destroy ends the
        // service before the assertions.
        Robolectric.buildIntentService(LocationService.class, intent).create().handleIntent().destroy();
    }

    @Test
    public void locationIsCachedAndAnswered() {
        lookUpLocation();
        assertEquals("127.0.0.1", answer.getString("MY_REAL_IP"));
        assertEquals("Netherlands", answer.getString("MY_REAL_COUNTRY"));
        // The location is the country, a comma and a space, then the city.
        assertEquals("Netherlands, Amsterdam", answer.getString("MY_REAL_LOCATION"));
        LocationModel cached = new Gson().fromJson(prefs.getString("LOCATION_JSON"), LocationModel.class);
        assertEquals("Amsterdam", cached.getCity());
    }

    @Test
    public void locationFailStatusAndOfflineTellSo() throws Exception {
        // The server is restarted with replies that the service treats as a failed lookup.
        AppHost.restartServer(StandInServer.KEYWORD, new JsonArray(), new JsonObject());
        lookUpLocation();
        String down = host.app.getString(R.string.location_server_down);
        assertEquals(down, answer.getString("MY_REAL_IP"));
        // On failure, the "server down" text is used for the IP answer and is also cached as the
        // city.
        assertEquals(down, new Gson().fromJson(prefs.getString("LOCATION_JSON"), LocationModel.class).getCity());

        // Having no active network makes the service answer with the "no internet" text and cache
        // it as the country.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lookUpLocation();
        String offline = host.app.getString(R.string.no_internet_connection);
        assertEquals(offline, answer.getString("MY_REAL_IP"));
        assertEquals(offline, new Gson().fromJson(prefs.getString("LOCATION_JSON"), LocationModel.class).getCountry());
    }

    /**
     * Collects the KEY_STATUS value of every broadcast with the service's action, in the order
     * sent; a broadcast without the extra gives -1.
     */
    private List<Integer> statuses() {
        List<Integer> statuses = new ArrayList<>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (NotificationService.BROADCAST_ACTION.equals(intent.getAction())) {
                statuses.add(intent.getIntExtra(NotificationService.KEY_STATUS, -1));
            }
        }
        return statuses;
    }

    private final Callable<Boolean> stopped = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return statuses().contains(NotificationService.BROADCAST_TASK_FINISH);
        }
    };

    private void stopReminder() {
        host.app.sendBroadcast(new Intent(NotificationService.INCOMING_BROADCAST_ACTION)
                .putExtra(NotificationService.KEY_COMMAND, NotificationService.CMD_STOP));
        host.waitFor(stopped);
    }

    @Test
    public void reminderStartedByTheAppNotifiesUntilStopped() {
        host.agreedBefore();
        // Launching with prior agreement makes the app request the reminder service. That start is
        // only recorded, so the test builds the service from the recorded intent itself.
        host.launch();
        host.idle();
        assertEquals(1, host.notificationStarts.size());
        Robolectric.buildService(NotificationService.class, host.notificationStarts.get(0)).create().startCommand(0, 1);
        final NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification off the test thread, so the test polls until one
        // appears.
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).size() == 1;
            }
        });
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(host.app.getString(R.string.etwas_notify_title), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(host.app.getString(R.string.etwas_notify_message), shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(prefs.getBoolean(Preferences.KEY_REMINDER_STARTED, false));

        stopReminder();
        assertEquals(NotificationService.BROADCAST_TASK_START, (int) statuses().get(0));
        // The default is true, so reading false proves the service wrote false when it stopped.
        assertEquals(false, prefs.getBoolean(Preferences.KEY_REMINDER_STARTED, true));
    }

    @Test
    public void noReminderWithinSixHoursOfTheLast() {
        // The last protection time is one hour (3600000 ms) ago, so it falls inside the six-hour
        // window.
        prefs.putLong(Preferences.KEY_LAST_PROTECTION_TIME, System.currentTimeMillis() - 3600000L);
        Intent start = new Intent(host.app, NotificationService.class).putExtra(NotificationService.KEY_COMMAND, NotificationService.CMD_START);
        final long began = SystemClock.elapsedRealtime();
        Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        // The loop has passed its check once it sleeps towards the next one.
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SystemClock.elapsedRealtime() - began > 3600000L;
            }
        });
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After one pass of the loop, no notification may have been posted.
        assertEquals(0, shadowOf(manager).size());
        stopReminder();
    }
}
