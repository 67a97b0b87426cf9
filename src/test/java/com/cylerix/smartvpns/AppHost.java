package com.cylerix.smartvpns;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cylerix.smartvpns.activities.VpnMainActivity;
import com.cylerix.smartvpns.activities.VpnPolicyActivity;
import com.cylerix.smartvpns.services.LocationService;
import com.cylerix.smartvpns.utils.ProgressSpinner;
import com.cylerix.smartvpns.utils.ServersData;
import com.cylerix.smartvpns.utils.ad.AdUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the app under Robolectric, and no more: the stand-in server with the
 * settings pointed at it, a new process for each run, the OpenVPN service created, bound and
 * listed as running, the services the app starts run, activities started for a result answered,
 * and the main looper and the background work let finish with bounded waits.
 */
public final class AppHost {

    public static StandInServer server;
    private static final int PORT;

    static {
        try {
            server = StandInServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PORT = server.getPort();
        System.setProperty("valtavo.servers.url", "http://127.0.0.1:" + PORT + "/api_v3/");
        System.setProperty("valtavo.geolocation.host", "http://127.0.0.1:" + PORT);
    }

    /** Puts a stand-in server with this keyword and data on the same port. */
    public static void restartServer(String keyword, JsonArray pool, JsonObject locations) throws IOException {
        server.stop();
        server = new StandInServer(PORT, keyword, pool, locations);
    }

    public static void restartServer() throws IOException {
        server.stop();
        server = StandInServer.start(PORT);
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<OpenVPNService> vpn;
    public ActivityController<VpnMainActivity> main;
    /** How the user answers the system's VPN consent dialog. */
    public boolean allowVpn = true;
    public final List<VpnProfile> tunnels = new ArrayList<>();
    public final List<Intent> notificationStarts = new ArrayList<>();

    public AppHost() {
        newProcess();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0de1b27a44");
        vpn = Robolectric.buildService(OpenVPNService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                vpn.get().onBind(new Intent(app, OpenVPNService.class)));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, OpenVPNService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /** A run on a phone starts a new process: the app's singletons start empty. */
    public static void newProcess() {
        clear(ProfileManager.class, "instance");
        clear(ServersData.class, "mInstance");
        clear(AdUtils.class, "mInstance");
        clear(ProgressSpinner.class, "spinner");
        clear(LocalBroadcastManager.class, "mInstance");
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void agreedBefore() {
        app.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE).edit().putBoolean("USER_POLICY_IAGREE", true).commit();
    }

    public VpnMainActivity launch() {
        main = Robolectric.buildActivity(VpnMainActivity.class).setup();
        return main.get();
    }

    /** Launches with the policy agreed before and waits until the servers are shown. */
    public VpnMainActivity launchLoaded() {
        agreedBefore();
        launch();
        advance(2000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServersData.getInstance().getSelectedCountry() != null;
            }
        });
        advance(3000);
        return main.get();
    }

    /** The policy screen that the main screen started for a result, and its result handed back. */
    public ActivityController<VpnPolicyActivity> openPolicy() {
        Intent intent = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(VpnPolicyActivity.class, intent).setup();
    }

    public void returnResult(Activity from) {
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /**
     * Runs what the system would: the services started since the last call, and the answer to the
     * VPN consent dialog. NotificationService runs only when a test asks (its loop would spin).
     */
    public void serve() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (name.equals(OpenVPNService.class.getName()) && started.hasExtra(OpenVPNService.EXTRA_PROFILE)) {
                tunnels.add((VpnProfile) started.getSerializableExtra(OpenVPNService.EXTRA_PROFILE));
                vpn.withIntent(started).startCommand(0, tunnels.size());
            } else if (name.equals(LocationService.class.getName())) {
                Robolectric.buildIntentService(LocationService.class, started).create().handleIntent().destroy();
            } else if (!name.equals(OpenVPNService.class.getName())) {
                notificationStarts.add(started);
            }
        }
        if (main != null) {
            ShadowActivity.IntentForResult request = shadowOf(main.get()).peekNextStartedActivityForResult();
            if (request != null && request.requestCode == 70) {
                shadowOf(main.get()).getNextStartedActivityForResult();
                if (allowVpn) {
                    ShadowVpnService.setPrepareResult(null);
                }
                shadowOf(main.get()).receiveResult(request.intent, allowVpn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
        }
    }

    /** Runs what is due and one frame (a pending layout holds back the posts behind it). */
    public void idle() {
        serve();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        serve();
    }

    public void advance(long millis) {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Lets the looper and the background work go on until the condition holds, for 10 s at most. */
    public void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(20);
                idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    public void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** The texts shown below a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Ends the run: the screen is closed and the tunnel service destroyed. */
    public void close() {
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        vpn.destroy();
    }
}
