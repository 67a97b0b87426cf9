// Stand-in for the OpenVPN library (de.blinkt.openvpn), written for this project.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.blinkt.openvpn.VpnProfile;

/**
 * There is no tunnel device here: starting the service reports the states a tunnel goes through,
 * and every VpnStatus state is relayed to the app as a local broadcast.
 */
public class OpenVPNService extends VpnService implements VpnStatus.StateListener {
    public static final String EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE";

    private static final String TAG = "OpenVPNService";

    private final IBinder binder = new LocalBinder();
    private final OpenVPNManagement management = new OpenVPNManagement() {
        @Override
        public void stopVPN() {
            VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    };
    private VpnProfile profile;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (VpnService.SERVICE_INTERFACE.equals(intent.getAction()))
            return super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VpnStatus.addStateListener(this);
    }

    @Override
    public void onDestroy() {
        VpnStatus.removeStateListener(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        profile = (VpnProfile) intent.getSerializableExtra(EXTRA_PROFILE);
        String server = profile.mConnections[0].mServerName;
        Log.i(TAG, "Starting VPN to " + server);
        // In ics-openvpn the service reports CONNECTED only after the OpenVPN process it runs says
        // so, but this stub sends WAIT and then CONNECTED straight away, in the same call.
        VpnStatus.updateStateString("WAIT", server, 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        VpnStatus.updateStateString("CONNECTED", server, 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        return START_NOT_STICKY;
    }

    /** Relays the state as a "com.moebiusvpn.VPN_STATUS" local broadcast. */
    @Override
    public void updateState(String state, String logmessage, int localizedResId, VpnStatus.ConnectionStatus level) {
        Intent intent = new Intent("com.moebiusvpn.VPN_STATUS");
        intent.putExtra("status", level.name());
        intent.putExtra("detailstatus", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public OpenVPNManagement getManagement() {
        return management;
    }

    public void endVpnService() {
        stopSelf();
        Intent intent = new Intent("enable_btn");
        intent.putExtra("action", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
