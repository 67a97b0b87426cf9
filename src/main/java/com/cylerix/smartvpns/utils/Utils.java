/*
 * Static helpers that share no state: drawer toggling, stream copying, running-service lookup,
 * server-name trimming, OpenVPN profile naming, root commands, filtering servers by category,
 * deriving an account name and password from an email, price parsing and guarded toasts.
 * doCommands reads two boolean preferences and chains executeSUcmd calls, passing the asroot flag
 * through each step so that a success in the first step can skip the second.
 */
package com.cylerix.smartvpns.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.crashlytics.android.Crashlytics;
import com.cylerix.smartvpns.R;
import com.cylerix.tool.core.Crypto;
import com.cylerix.tool.core.Network;
import com.valtavo.api.models.responses.ServerModel;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "bugs";

    public interface Constants{
        String BOUGHT_PREFS_KEY = "BOUGHT_PREFS_KEY";
        String AUTH_PREFS_KEY = "AUTH_PREFS_KEY";
        String BUTTON_BUY_TEXT = "BUTTON_BUY_TEXT";

        String PATH_SHARED = "pathUrl";
        String HOST_SHARED = "host";
        String REDIRECT = "redirect";
        String CHECKING_LOGIN_SHARED = "pathCheckingLogin";
        String URL_TASK = "URL_TASK";
        String URL_PAYMENT = "URL_PAYMENT";
        String SKU = "SKU";
        String LOCATION_JSON = "LOCATION_JSON";
        String REGISTRATION_URL = "REGISTRATION_URL";
        String SHOW_INFO_KEY = "SHOW_INFO_KEY";

        String STATUS_FAIL = "fail";

        // Priority
        interface Priorities{
            /**
             * Ordered FREE (1) < AUTHORIZED (2) < BOUGHT (3), so a higher access level is a larger
             * number.
             */
            int AUTHORIZED_PRIORITY = 1 << 1;   /* 2 */
            int BOUGHT_PRIORITY     = 3;        /* 3 */
            int FREE_PRIORITY       = AUTHORIZED_PRIORITY / 2; /* 1 */
        }
    }

    public static void toggleDrawer(DrawerLayout drawerLayout){
        if(drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1, writing only the rc bytes actually read so a
     * short final read is not padded; neither stream is flushed or closed here.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        while(true) {
            int rc = is.read(buf);
            if(rc == -1)
                break;
            os.write(buf, 0, rc);
        }

    } // public static void copyStream(InputStream is, OutputStream os)

    /**
     * Matches the fully qualified class name exactly; returns false when the ActivityManager
     * service is unavailable or no running service matches.
     */
    static public boolean isServiceRunning(String serviceName, Context mContext) {

        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps the text between the first '-' and the next '.', e.g. "node-nyc1.vpn" splits to
     * "nyc1.vpn", then to "nyc1"; Pattern.quote is needed because split takes a regex where a bare
     * "." matches any character.
     */
    public static String formatServerName(String origServerName) {
        return origServerName.split("-")[1].split(Pattern.quote("."))[0];
    }

    public static void displayWarnings(VpnProfile profile) {

        // Display Warning Messages
        if(profile.mUseCustomConfig) {
            String customconfig = profile.mCustomConfigOptions;
            // A leading '#' line is dropped up to and including its newline; with no newline,
            // indexOf gives -1, so start is 0 and the text stays whole.
            if(customconfig.startsWith("#")) {
                int start = customconfig.indexOf('\n')+1;
                customconfig = customconfig.substring(start);
            }
        }

    }

    /**
     * Uses the profile's own name unless it is null or "converted Profile", else basename; while
     * the name is null or taken, it tries converted_profile, then converted_profile_i formatted
     * with 2, 3 and so on until a free name is found.
     */
    static public String getUniqueProfileName(String basename, Context context, VpnProfile mNewprofile) {
        ProfileManager pm = ProfileManager.getInstance(context);
        String newname = null;
        if(mNewprofile.mName!=null && !"converted Profile".equals(mNewprofile.mName))
            newname = mNewprofile.mName;
        else
            newname = basename;


        int i=0;
        while (newname == null || pm.getProfileByName(newname) !=null) {
            i++;
            if(i==1)
                newname = context.getString(R.string.converted_profile);
            else
                newname = context.getString(R.string.converted_profile_i,i);
        }
        return newname;
    }

    /**
     * Blocks until su exits and returns true only on exit code 0; a nonzero code, an interrupt or
     * an I/O error returns the asroot value unchanged.
     */
    public static boolean executeSUcmd(String command,boolean asroot) {
        // Run the command as root via su
        ProcessBuilder pb;
        pb = new ProcessBuilder("su", "-c", command);
        try {
            Process p = pb.start();
            int ret = p.waitFor();
            if (ret == 0)
                return true;
        } catch (InterruptedException e) {
            VpnStatus.logException("SU command", e);
        } catch (IOException e) {
            VpnStatus.logException("SU command", e);
        }

        return asroot;
    }

    /**
     * If loadTunModule succeeds, asroot becomes true and the chown step is skipped; the chown step
     * runs only when useCM9Fix is set and asroot is still false.
     */
    public static boolean doCommands(boolean asroot, Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useCM9Fix = prefs.getBoolean("useCM9Fix", false);
        boolean loadTunModule = prefs.getBoolean("loadTunModule", false);

        if (loadTunModule)
            asroot = executeSUcmd("insmod /system/lib/modules/tun.ko", asroot);

        if (useCM9Fix && !asroot)
            asroot = executeSUcmd("chown system /dev/tun", asroot);

        return asroot;
    }

    // check if a valid internet connection exists
    public static boolean isValidInternetConnection(Context ctx) {

        return Network.getInstance().isConnected(ctx);

    }

    // create list with only the appropiate priority servers
    public static ArrayList<ServerModel> getPriorityServerList(
            ArrayList<ServerModel> servers, long category) {
        ArrayList<ServerModel> priorityServers = new ArrayList<>();

        final int ALL_SERVERS = servers.size();

        for (int i = 0; i < ALL_SERVERS; i++) {
            // Keeps servers whose category is at most the given value, in their original order; an
            // empty input gives an empty list.
            if (servers.get(i).getCategory() <= category)
                priorityServers.add(servers.get(i));
        }

        return priorityServers;
    }

    /**
     * Takes the part before '@', or the whole string if there is none, and cuts it to its first 29
     * characters when it is longer than 30. It appends "." and the MD5 of the email joined with
     * the email's own MD5, so an empty local part yields a name starting with ".".
     */
    public static String getUserName(String email) {
        final String[] of = email.split("@");

        // if of[0] is longer than 30 characters - take the first 29
        String partOfName = (of[0].toCharArray().length <= 30) && !of[0].isEmpty() ? of[0] : !of[0].isEmpty() ? of[0].substring(0, 29) : "";

        return partOfName + "." + Crypto.md5(email + Crypto.md5(email));
    }


    /**
     * Only a local part of 1 to 30 characters produces a password: that part plus the first 6
     * characters of an MD5 of a fixed seed. Any other length returns the empty string.
     */
    public static String getDefaultPassword(String email) {
        String result = "";
        final String[] of = email.split("@");

        for(String e : of) Log.e(TAG, "getDefaultPassword: splited@ length = " + e.length());

        if(of[0].isEmpty()){
            Log.e(TAG, "getDefaultPassword: splited @ is empty");
        }

        if ((of[0].toCharArray().length <= 30) && !of[0].isEmpty()) {
            // length is fine

            final String password = Crypto.md5("PASSWORD_SEED_PLACEHOLDER").substring(0, 6);
            result = of[0] + password;

        } else {
            Log.e(TAG, "getDefaultPassword: splited @ lenght is too short");
        }

        Log.e(TAG, "getDefaultPassword: email length = " + email.length());
        return result;
    }

    /**
     * Returns the first whitespace-separated token, e.g. "4.99 USD" gives "4.99"; leading
     * whitespace makes that token empty, and an all-whitespace string splits to no tokens, so the
     * input itself is returned.
     */
    public static String getRevenue(String price) {
        final String revenueLabel;
        final String[] prices = price.split("\\s+");
        if(prices.length > 0 && prices[0] != null) {
            revenueLabel = prices[0];
        } else {
            revenueLabel = price;
        }
        return revenueLabel;
    }

    /**
     * A BadTokenException from showing the toast is reported to Crashlytics instead of being
     * thrown.
     */
    public static void showTest(Context context, int resource, int length) {
        try {
            Toast.makeText(context, resource, length).show();
        } catch (WindowManager.BadTokenException e) {
            Crashlytics.logException(e);
        }
    }
}
