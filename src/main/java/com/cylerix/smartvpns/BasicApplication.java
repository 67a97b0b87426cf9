/*
 * Registers itself with ApplicationHolder at start. When initServices is called, it binds the
 * OpenVPN service, starts LocationService and, if the reminder is not yet running, starts
 * NotificationService. The bound service arrives later through mConnection and is read with
 * getmService.
 */
package com.cylerix.smartvpns;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cylerix.smartvpns.activities.VpnMainActivity;
import com.cylerix.smartvpns.services.LocationService;
import com.cylerix.smartvpns.services.NotificationService;
import com.cylerix.smartvpns.utils.ApplicationHolder;
import com.cylerix.tool.core.Preferences;
import com.valtavo.api.models.responses.ServerModel;

import de.blinkt.openvpn.core.OpenVPNService;

import java.util.List;

public class BasicApplication extends Application {

    private OpenVPNService mService = null;
    /**
     * Set only from bindService's result; a failed bind leaves it false, so the next initServices
     * tries again.
     */
    private boolean mBound = false;
    private List<ServerModel> mServersList = null;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs asynchronously after bindService, so mService can still be null right after
            // initServices returns.
            mService = ((OpenVPNService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.getInstance().setApplication(this);
    }

    /**
     * Binds the OpenVPN service once, asks for the location, and starts the protection reminder
     * unless it already runs.
     */
    public void initServices() {
        if (!mBound) {
            mBound = bindService(new Intent(this, OpenVPNService.class), mConnection, Context.BIND_AUTO_CREATE);
        }

        // Started on every initServices call, unlike the bind, which happens once.
        startService(new Intent(this, LocationService.class));

        // Read from the preference file named after VpnMainActivity's simple class name; a missing
        // flag counts as not started.
        Preferences prefs = new Preferences(this, VpnMainActivity.class.getSimpleName());
        if (!prefs.getBoolean(Preferences.KEY_REMINDER_STARTED, false)) {
            startService(new Intent(this, NotificationService.class)
                    .putExtra(NotificationService.KEY_COMMAND, NotificationService.CMD_START));
        }
    }

    /**
     * Null until the OpenVPN service is bound.
     */
    public OpenVPNService getmService() {
        return mService;
    }

    public void setServersList(List<ServerModel> serversList) {
        mServersList = serversList;
    }
}
