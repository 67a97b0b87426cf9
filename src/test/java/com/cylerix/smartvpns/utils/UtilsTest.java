/*
 * Robolectric tests for the Utils helpers. They cover user names and default passwords built from
 * an email, price and server-name parsing, filtering servers by category, drawer toggling, service
 * lookup, the command flag, unique profile names, connectivity and toasts. Expected strings are
 * rebuilt with Crypto.md5 inside the test, so they follow Crypto rather than fixed digests.
 * AppHost.newProcess runs before each test, and the profile test relies on ProfileManager keeping
 * the profiles added earlier in that same test.
 */
package com.cylerix.smartvpns.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cylerix.smartvpns.AppHost;
import com.cylerix.smartvpns.R;
import com.cylerix.tool.core.Crypto;
import com.valtavo.api.models.responses.ServerModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Context ctx;

    @Before
    public void setUp() {
        AppHost.newProcess();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a server with only the DNS name and the category that the filtering test inspects.
     */
    private static ServerModel server(String dns, long category) {
        ServerModel model = new ServerModel();
        model.setDns(dns);
        model.setCategory(category);
        return model;
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void getUserNameCutsLongLocalPart() {
        // The user name is the local part, a dot, then md5 of the address followed by md5 of that
        // same address.
        String email = "john@example.com";
        assertEquals("john." + Crypto.md5(email + Crypto.md5(email)), Utils.getUserName(email));

        // A 30-character local part is kept whole, but a 31-character one is cut to 29 characters,
        // not to 30.
        String thirty = repeat('a', 30) + "@x.org";
        assertEquals(repeat('a', 30) + "." + Crypto.md5(thirty + Crypto.md5(thirty)), Utils.getUserName(thirty));
        String longer = repeat('b', 31) + "@x.org";
        assertEquals(repeat('b', 29) + "." + Crypto.md5(longer + Crypto.md5(longer)), Utils.getUserName(longer));
    }

    @Test
    public void getDefaultPasswordNeedsShortLocalPart() {
        // A usable local part returns itself plus the first six hex characters of md5 of a fixed
        // seed. An empty local part, or one of 31 characters, returns the empty string.
        assertEquals("john" + Crypto.md5("PASSWORD_SEED_PLACEHOLDER").substring(0, 6),
                Utils.getDefaultPassword("john@example.com"));
        assertEquals("", Utils.getDefaultPassword("@example.com"));
        assertEquals("", Utils.getDefaultPassword(repeat('a', 31) + "@example.com"));
        // The address stays out of the system log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("john") || item.msg.contains("example.com"));
        }
    }

    @Test
    public void priceAndServerHelpers() {
        // The price is the text before the currency code, and the server name is the label between
        // "gt-" and the first dot, here "uk001".
        assertEquals("4.99", Utils.getRevenue("4.99 USD"));
        assertEquals("uk001", Utils.formatServerName("gt-uk001.vpn.example"));

        ServerModel free = server("gt-de001.vpn.example", 1);
        ServerModel authorized = server("gt-uk001.vpn.example", 2);
        ServerModel bought = server("gt-us001.vpn.example", 3);
        // With level 2, the servers of category 1 and 2 stay in input order and the category 3
        // server is dropped, so authorized ends up after free even though it came last.
        assertEquals(Arrays.asList(free, authorized), Utils.getPriorityServerList(
                new ArrayList<>(Arrays.asList(free, bought, authorized)), 2));
    }

    @Test
    public void toggleDrawerOpensThenCloses() {
        // The first child is the content; the second, with START gravity, is the drawer that
        // toggleDrawer opens and closes.
        DrawerLayout drawerLayout = new DrawerLayout(ctx);
        drawerLayout.addView(new View(ctx), new DrawerLayout.LayoutParams(100, 100));
        drawerLayout.addView(new View(ctx), new DrawerLayout.LayoutParams(100, 100, Gravity.START));

        Utils.toggleDrawer(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        Utils.toggleDrawer(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void isServiceRunningMatchesClassName() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(ctx, OpenVPNService.class);
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow's running-service list holds only OpenVPNService, so a match must come from
        // the class name.
        shadowOf(am).setServices(Collections.singletonList(info));

        assertTrue(Utils.isServiceRunning(OpenVPNService.class.getName(), ctx));
        assertFalse(Utils.isServiceRunning("com.example.OtherService", ctx));
    }

    @Test
    public void doCommandsWithoutPrefsKeepsArgument() {
        // With no saved preferences, the result equals the argument passed in.
        assertTrue(Utils.doCommands(true, ctx));
        assertFalse(Utils.doCommands(false, ctx));
    }

    @Test
    public void getUniqueProfileNameAvoidsTakenNames() {
        ProfileManager pm = ProfileManager.getInstance(ctx);
        // A free name is kept as given.
        assertEquals("office", Utils.getUniqueProfileName("office", ctx, new VpnProfile()));

        VpnProfile taken = new VpnProfile();
        taken.mName = "office";
        pm.addProfile(taken);
        // Once "office" is taken the fallback is "converted Profile"; once that is taken too, a
        // counter starting at 2 is added.
        assertEquals("converted Profile", Utils.getUniqueProfileName("office", ctx, new VpnProfile()));

        VpnProfile converted = new VpnProfile();
        converted.mName = "converted Profile";
        pm.addProfile(converted);
        assertEquals("converted Profile 2", Utils.getUniqueProfileName("office", ctx, new VpnProfile()));
    }

    @Test
    public void isValidInternetConnectionFollowsActiveNetwork() {
        // Passes with Robolectric's default connected network and fails once there is no active
        // network.
        assertTrue(Utils.isValidInternetConnection(ctx));
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Utils.isValidInternetConnection(ctx));
    }

    @Test
    public void showTestShowsToast() {
        // The toast shows the text of the given string resource.
        Utils.showTest(ctx, R.string.error_check_connection, Toast.LENGTH_SHORT);
        assertEquals(ctx.getString(R.string.error_check_connection), ShadowToast.getTextOfLatestToast());
    }
}
