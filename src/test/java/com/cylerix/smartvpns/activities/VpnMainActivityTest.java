/*
 * Robolectric tests of the app flow seen from VpnMainActivity: first-run consent, loading and
 * grouping the pool, retries, connecting, refusing VPN consent, disconnecting, changing country
 * and status broadcasts. Each test drives the screens through AppHost, which runs started
 * services, answers the consent request and advances the main looper against the local HTTP server
 * it starts.
 */
package com.cylerix.smartvpns.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.smartvpns.AppHost;
import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.dialogs.DialogLoadingData;
import com.cylerix.smartvpns.models.Country;
import com.cylerix.smartvpns.utils.ServersData;
import com.cylerix.smartvpns.utils.Utils;
import com.cylerix.tool.core.Preferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valtavo.api.models.responses.ServerModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.VpnProfile;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VpnMainActivityTest {

    /**
     * A new AppHost per test clears the app singletons and builds a fresh OpenVPN service, so no
     * test sees another's loaded servers.
     */
    private final AppHost host = new AppHost();
    private VpnMainActivity main;

    @After
    public void tearDown() throws Exception {
        // Closing destroys the activity and the service first; restarting the server then undoes
        // any test that replaced it with other data on the same port.
        host.close();
        AppHost.restartServer();
    }

    private String status() {
        return ((TextView) main.findViewById(R.id.tvStatus)).getText().toString();
    }

    /**
     * Dialogs live in the framework FragmentManager, not the androidx one, so they are looked up
     * there by tag; null means not shown.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks connect and then pumps the looper, the services and the consent answer for up to 10
     * s, until the status text reads connected.
     */
    private void connect() {
        host.click(main.findViewById(android.R.id.content), R.id.btnConnect);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getString(R.string.status_connected).equals(status());
            }
        });
    }

    @Test
    public void firstRunAgreeStoresConsentAndOpensMain() {
        main = host.launch();
        // Before consent, the main screen shows no status view.
        assertNull(main.findViewById(R.id.tvStatus));
        // openPolicy only peeks at the pending start-for-result and builds that policy activity;
        // the request stays queued until returnResult.
        ActivityController<VpnPolicyActivity> policy = host.openPolicy();
        View screen = policy.get().findViewById(android.R.id.content);
        host.click(screen, R.id.btnShowPolicy);
        assertTrue(AppHost.texts(screen).contains(main.getString(R.string.policy_text)));
        // Back while the policy text is open returns to the consent screen instead of ending the
        // activity.
        policy.get().onBackPressed();
        host.idle();
        assertFalse(policy.get().isFinishing());
        host.click(screen, R.id.btnAgree);
        assertTrue(policy.get().isFinishing());
        // Hands the policy activity's result code and intent to the main activity, as the system
        // would.
        host.returnResult(policy.get());

        assertTrue(main.getSharedPreferences("USER_PREFERENCES", 0).getBoolean("USER_POLICY_IAGREE", false));
        // Lets 2000 ms of main-looper time pass, then waits for the background load to pick a
        // country.
        host.advance(2000);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServersData.getInstance().getSelectedCountry() != null;
            }
        });
        assertEquals(main.getString(R.string.status_disconnected), status());
    }

    @Test
    public void firstRunBackOrCloseFinishesTheApp() {
        main = host.launch();
        ActivityController<VpnPolicyActivity> policy = host.openPolicy();
        policy.get().onBackPressed();
        assertTrue(policy.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(policy.get()).getResultCode());

        // Works because openPolicy only peeked: the same request is still first in the queue, and
        // returnResult consumes it this time.
        policy = host.openPolicy();
        host.click(policy.get().findViewById(android.R.id.content), R.id.btnClose);
        host.returnResult(policy.get());
        assertTrue(main.isFinishing());
    }

    @Test
    public void serverListIsGroupedByCountryAndOneIsShown() {
        host.agreedBefore();
        main = host.launch();
        // The loading dialog uses the tag AscUserDisconnect, the same tag as the later disconnect
        // question, so the check is by type.
        assertTrue(dialog("AscUserDisconnect") instanceof DialogLoadingData);
        host.advance(2000);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServersData.getInstance().getSelectedCountry() != null;
            }
        });
        // The extra 3000 ms give the loading dialog time to close after a country is chosen.
        host.advance(3000);
        assertNull(dialog("AscUserDisconnect"));

        List<String> names = new ArrayList<>();
        for (Country country : ServersData.getInstance().getmCountries()) {
            // Entries read code:count; for example, de:2 means two German servers grouped in one
            // Country.
            names.add(country.getCountryCode() + ":" + country.getServerModels().size());
        }
        // The pool's French server has no ip, so it is left out.
        assertEquals(3, names.size());
        assertTrue(names.containsAll(Arrays.asList("de:2", "nl:1", "us:2")));
        Country chosen = ServersData.getInstance().getSelectedCountry();
        assertEquals(chosen, ServersData.getInstance().getmCountries().get(0));
        assertEquals(chosen.getCountryName(), ((TextView) main.findViewById(R.id.tvSelectedCountry)).getText().toString());

        // Back on the main screen leaves the app.
        main.onBackPressed();
        host.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void failuresRetryFiveTimesThenTryAgainLoads() throws Exception {
        // Serving under another keyword makes each pool request fail, while the pool data stays
        // the same.
        AppHost.restartServer("another keyword", StandInServer.read("pool.json", JsonArray.class), new JsonObject());
        host.agreedBefore();
        main = host.launch();
        host.advance(2000);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog("com.cylerix.smartvpns.dialogs.GetServersError") != null;
            }
        });
        // Six requests are the first attempt plus five retries before the error dialog.
        assertEquals(6, AppHost.server.getPoolRequests());
        assertNull(ServersData.getInstance().getSelectedCountry());

        // The default server is back before Retry, so this attempt succeeds.
        AppHost.restartServer();
        host.click(dialog("com.cylerix.smartvpns.dialogs.GetServersError").getView(), R.id.btnRetry);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServersData.getInstance().getSelectedCountry() != null;
            }
        });
    }

    @Test
    public void connectStartsTunnelToEveryServerOfTheCountry() {
        main = host.launchLoaded();
        // Clicked without idling, so the intermediate connecting text is seen before any service
        // runs.
        main.findViewById(R.id.btnConnect).performClick();
        assertEquals(main.getString(R.string.status_connecting), status());
        // connect() clicks again while the status is connecting; the test still expects a single
        // tunnel start.
        connect();

        assertEquals(main.getString(R.string.disconnect), ((TextView) main.findViewById(R.id.btnConnect)).getText().toString());
        // serve() records each OpenVPNService start that carries a profile, so this counts tunnel
        // starts.
        assertEquals(1, host.tunnels.size());
        VpnProfile profile = host.tunnels.get(0);
        // The VPN user name is Utils.getUserName of the account, followed by the @TRUENET suffix.
        assertEquals(Utils.getUserName("guest@mail.example") + "@TRUENET", profile.mUsername);
        List<ServerModel> servers = ServersData.getInstance().getSelectedCountry().getServerModels();
        // One connection per server of the chosen country, in the same order, each to that
        // server's DNS name on UDP port 1194.
        assertEquals(servers.size(), profile.mConnections.length);
        for (int i = 0; i < servers.size(); i++) {
            assertEquals(servers.get(i).getDns(), profile.mConnections[i].mServerName);
            assertEquals("1194", profile.mConnections[i].mServerPort);
            assertTrue(profile.mConnections[i].mUseUdp);
        }
        // The connect time is stored in the preference file named VpnMainActivity; being under a
        // minute old shows this connect wrote it.
        long connectedAt = new Preferences(main, "VpnMainActivity").getLong("USER_CONNECT_TIME");
        assertTrue(System.currentTimeMillis() - connectedAt < 60000);
    }

    @Test
    public void refusedConsentDisconnectsAndShowsTipsOnce() {
        // AppHost then answers the consent request (code 70) with RESULT_CANCELED and leaves the
        // prepare result unset.
        host.allowVpn = false;
        main = host.launchLoaded();
        host.click(main.findViewById(android.R.id.content), R.id.btnConnect);
        assertEquals(main.getString(R.string.status_disconnected), status());
        DialogFragment tips = dialog("com.cylerix.smartvpns.dialogs.InfoDialog");
        assertNotNull(tips);

        host.click(tips.getView(), R.id.btnOK);
        // OK asks again; the second refusal shows no tips.
        assertNull(dialog("com.cylerix.smartvpns.dialogs.InfoDialog"));
        assertEquals(main.getString(R.string.status_disconnected), status());
        assertEquals(0, host.tunnels.size());
    }

    @Test
    public void disconnectAsksThenStopsTheTunnel() {
        main = host.launchLoaded();
        connect();
        host.click(main.findViewById(android.R.id.content), R.id.btnConnect);
        DialogFragment ask = dialog("AscUserDisconnect");
        // The test has just connected, so the elapsed time shown is under a minute.
        assertTrue(((TextView) ask.getView().findViewById(R.id.timeConnection)).getText().toString().startsWith("Connected for 0 h 0 min"));
        host.click(ask.getView(), R.id.btnAscCencel);
        assertEquals(main.getString(R.string.status_connected), status());

        host.click(main.findViewById(android.R.id.content), R.id.btnConnect);
        host.click(dialog("AscUserDisconnect").getView(), R.id.btnAscDisconnect);
        assertEquals(main.getString(R.string.status_disconnected), status());
    }

    @Test
    public void chosenCountryIsMarkedAndConnectedWithoutAskingAgain() {
        main = host.launchLoaded();
        connect();
        host.click(main.findViewById(android.R.id.content), R.id.layCountry);
        // The 100 ms let the fragment transaction run before the list is read.
        host.advance(100);
        RecyclerView list = main.findViewById(R.id.rvCountries);
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        // The first row is marked because the first country was picked by default.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivSectedCountry).getVisibility());
        View other = list.getChildAt(2);
        // Unselected rows keep their marker INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.ivSectedCountry).getVisibility());
        String name = ((TextView) other.findViewById(R.id.tvCountryName)).getText().toString();

        other.findViewById(R.id.layItemCountry).performClick();
        host.advance(100);
        // Choosing a country closes the list and returns to the main fragment.
        assertNull(main.findViewById(R.id.rvCountries));
        assertEquals(name, ServersData.getInstance().getSelectedCountry().getCountryName());
        assertEquals(name, ((TextView) main.findViewById(R.id.tvSelectedCountry)).getText().toString());
        // While connected, the new country is connected directly: a second tunnel start, with no
        // disconnect question.
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.tunnels.size() == 2;
            }
        });
        List<ServerModel> servers = ServersData.getInstance().getSelectedCountry().getServerModels();
        // The second tunnel starts with the newly chosen country's first server.
        assertEquals(servers.get(0).getDns(), host.tunnels.get(1).mConnections[0].mServerName);
        assertEquals(main.getString(R.string.status_connected), status());
    }

    /**
     * Imitates a status broadcast with level and detail extras, then idles once so the receiver
     * runs.
     */
    private void status(String level, String detail) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.moebiusvpn.VPN_STATUS")
                .putExtra("status", level).putExtra("detailstatus", detail));
        host.idle();
    }

    /**
     * Reads the activity's private countdown field time by reflection, so renaming that field
     * breaks the test.
     */
    private int countdown() throws Exception {
        Field time = VpnMainActivity.class.getDeclaredField("time");
        time.setAccessible(true);
        return time.getInt(main);
    }

    @Test
    public void statusBroadcastsDriveTheScreen() throws Exception {
        main = host.launchLoaded();
        status("LEVEL_CONNECTING_SERVER_REPLIED", "WAIT");
        host.advance(3000);
        // The countdown reads 7 after 3000 ms, so it drops by one per second from 10.
        assertEquals(7, countdown());
        status("LEVEL_CONNECTING_NO_SERVER_REPLY_YET", "RECONNECTING");
        // A reconnecting detail resets the countdown to 10 and shows the retry toast.
        assertEquals(10, countdown());
        assertEquals(main.getString(R.string.etwas_connection_retry), ShadowToast.getTextOfLatestToast());
        status("LEVEL_CONNECTED", "CONNECTED");
        assertEquals(main.getString(R.string.status_connected), status());
        host.advance(3000);
        assertEquals(10, countdown());

        // Neither an unknown level nor enable_btn with action 1 moves the screen off connected.
        status("LEVEL_SOMETHING_ELSE", "WAIT");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("enable_btn").putExtra("action", 1));
        host.idle();
        assertEquals(main.getString(R.string.status_connected), status());
        status("LEVEL_NOTCONNECTED", "NOPROCESS");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("enable_btn"));
        host.idle();
        assertEquals(main.getString(R.string.status_disconnected), status());
    }
}
