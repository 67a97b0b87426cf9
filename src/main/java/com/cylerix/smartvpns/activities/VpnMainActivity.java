/*
 * Hosts the VPN client's screens, loads the server list from a remote API and drives connections
 * through the OpenVPN library. On first launch it waits for the policy screen to be accepted.
 * After that it shows the main fragment and, 2 seconds later, requests servers, retrying up to
 * maxAttempt times before offering a retry dialog. A connect request picks a country, saves its
 * first server, gets VPN permission, fills the profile with one connection per server and starts
 * OpenVPN on a background thread. Status broadcasts received while resumed drive a countdown and
 * call connectedToVPN or disConnectedFromVPN, which set vpnStatus and update the visible main
 * fragment.
 */
package com.cylerix.smartvpns.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylerix.core.network.callback.RequestCallback;
import com.cylerix.core.network.callback.SimpleFragmentCallback;
import com.cylerix.smartvpns.BasicApplication;
import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.dialogs.AscUserDisconnect;
import com.cylerix.smartvpns.dialogs.DialogLoadingData;
import com.cylerix.smartvpns.dialogs.GetServersError;
import com.cylerix.smartvpns.dialogs.InfoDialog;
import com.cylerix.smartvpns.fragments.VpnLoadingFragment;
import com.cylerix.smartvpns.fragments.VpnMainFragment;
import com.cylerix.smartvpns.fragments.VpnServersFragment;
import com.cylerix.smartvpns.models.Country;
import com.cylerix.smartvpns.utils.CylerixFileUtils;
import com.cylerix.smartvpns.utils.ProgressSpinner;
import com.cylerix.smartvpns.utils.ServersData;
import com.cylerix.smartvpns.utils.Utils;
import com.cylerix.smartvpns.utils.ad.AdUtils;
import com.cylerix.tool.core.Crypto;
import com.cylerix.tool.core.Preferences;
import com.valtavo.api.Communicator;
import com.valtavo.api.models.responses.Server;
import com.valtavo.api.models.responses.ServerModel;
import com.valtavo.api.models.responses.ServerResponse;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the callback for the server-list request and as the listener for the main, loading and
 * servers fragments, so all navigation and connection actions come back through this activity.
 */
public class VpnMainActivity extends AppCompatActivity implements
        RequestCallback, VpnMainFragment.OnMainFragmentInteractionListener, VpnLoadingFragment.OnLoadingFragmentInteractionListener, VpnServersFragment.OnServersListFragmentInteractionListener {

    /**
     * Request code for the VPN permission screen; connectVPN also passes it to onActivityResult
     * directly, with RESULT_OK, when no permission screen is needed.
     */
    private static final int START_VPN_PROFILE = 70;

    /**
     * Filled from ANDROID_ID in loadServers and sent with every server-list request.
     */
    private String deviceId = "";
    /**
     * Passed, together with mPathsegments, mEmbeddedPwFile, mCrlFileName and mAliasName, to
     * CylerixFileUtils.importFile when the profile is first imported.
     */
    private VpnProfile mResult;
    /**
     * Imported once from the bundled .ovpn asset on the first connect and reused afterwards;
     * prepareConnection rebuilds its connection list on each connect.
     */
    private VpnProfile mSelectedProfile;
    /**
     * Passed into Utils.doCommands and replaced by its return value on each connect.
     */
    private boolean mCmfixed = false;
    private String mCrlFileName;
    private String mEmbeddedPwFile;
    /**
     * Overwritten in connectVPN with the account name plus a suffix; copied into the profile only
     * when the profile reports that it needs user input.
     */
    private String userName = "android_guest";
    /**
     * Replaced in connectVPN by a value derived from the account name before it is used.
     */
    private String password = "PASSWORD_PLACEHOLDER";
    /**
     * Set to the DNS name of the selected country's first server.
     */
    private String currentServerDNS;
    /**
     * Port given to every connection; prepareConnection picks TCP only for "443", so with "1194"
     * every connection uses UDP.
     */
    private String currentPort = "1194";
    private String mAliasName = null;
    private transient List<String> mPathsegments;

    private GetServersError mErrorDialog;

    /**
     * mHandler and mRunnable are created together and cleared together by the status receiver, so
     * both are null exactly when no countdown is running.
     */
    private Handler mHandler = null;
    private Runnable mRunnable = null;
    /**
     * Time in milliseconds when the current countdown started; set back to 0 when the countdown is
     * cleared.
     */
    private long mTryConnectTime = 0;
    /**
     * Count of failed server-list requests; reset to 0 only when retries run out.
     */
    private int getDataAttempt = 0;
    private int maxAttempt = 5;

    /**
     * isLoading stays true while dialogLoading is dismissed on pause, so onResume can show a new
     * loading dialog.
     */
    DialogLoadingData dialogLoading = null;
    boolean isLoading = false;
    /**
     * Set once the connection tips dialog has been shown, so a cancelled permission request shows
     * it at most once per activity instance.
     */
    boolean connectingTip = false;
    /**
     * 0 for disconnected, 1 for connected; given to VpnMainFragment.newInstance so a new main
     * fragment starts in the current state.
     */
    private int vpnStatus = 0;
    /**
     * Seconds left in the connect countdown; reset to 10 when a countdown starts or a reconnect is
     * reported.
     */
    private int time = 10;

    /**
     * Registered in onResume and unregistered in onPause, so status broadcasts sent while paused
     * are not seen; onResume checks the service and tunnel interface to catch up.
     */
    private BroadcastReceiver updateBtn = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("com.moebiusvpn.VPN_STATUS")) {
                final String status = intent.getStringExtra("status");
                final String detailStatus = intent.getStringExtra("detailstatus");
                Log.d("VPN_STATUS_DETAILS", "1# STATUS = " +  status + " DETAILS = " + detailStatus);
                if (status != null) {
                    Log.d("VPN_STATUS_DETAILS", "2# STATUS = " +  status + " DETAILS = " + detailStatus);
                    // Maps the status name to a code; unknown names stay -1, and neither -1 nor 0
                    // has a case below, so they cause no action.
                    int curState = -1;
                    switch (status) {
                        case "LEVEL_WAITING_FOR_USER_INPUT":
                            curState = 0;
                            break;
                        case "LEVEL_CONNECTING_SERVER_REPLIED":
                            curState = 1;
                            break;
                        case "LEVEL_CONNECTING_NO_SERVER_REPLY_YET":
                            curState = 2;
                            break;
                        case "LEVEL_NOTCONNECTED":
                            curState = 3;
                            break;
                        case "LEVEL_CONNECTED":
                            curState = 4;
                            break;
                    }

                    switch (curState) {
                        case 1:
                            // A countdown starts only on a WAIT detail and only if none is
                            // running, so repeated WAIT broadcasts do not restart it; started at
                            // 10, time reaches 0 after ten 1-second ticks and stays there.
                            if ("WAIT".equals(detailStatus)) {
                                if ((mHandler == null) && (mRunnable == null)) {
                                    time = 10;
                                    mTryConnectTime = Calendar.getInstance().getTimeInMillis();
                                    mHandler = new Handler();
                                    mRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removing before reposting keeps at most one pending
                                            // copy. The tick decrements time once a second, stops
                                            // at 0, and repeats until NOTCONNECTED or CONNECTED
                                            // clears the handler, or the screen is destroyed.
                                            mHandler.removeCallbacks(this);
                                            time--;
                                            if (time < 0) {
                                                time = 0;
                                            }
                                            mHandler.postDelayed(this, 1000);
                                        }
                                    };

                                    mHandler.postDelayed(mRunnable, 1000);
                                }
                            }
                            // A reconnect resets time to 10 without touching the running handler
                            // and tells the user with a toast.
                            if ("RECONNECTING".equals(detailStatus)) {
                                time = 10;
                                Toast.makeText(VpnMainActivity.this, R.string.etwas_connection_retry, Toast.LENGTH_LONG).show();
                            }
                            break;
                        // No server reply yet is handled exactly like the replied state: same
                        // countdown start and same reconnect handling.
                        case 2:
                            if ("WAIT".equals(detailStatus)) {
                                if ((mHandler == null) && (mRunnable == null)) {
                                    time = 10;
                                    mTryConnectTime = Calendar.getInstance().getTimeInMillis();
                                    mHandler = new Handler();
                                    mRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            mHandler.removeCallbacks(this);
                                            time--;
                                            if (time < 0) {
                                                time = 0;
                                            }
                                            mHandler.postDelayed(this, 1000);
                                        }
                                    };

                                    mHandler.postDelayed(mRunnable, 1000);
                                }
                            }
                            if ("RECONNECTING".equals(detailStatus)) {
                                time = 10;
                                Toast.makeText(VpnMainActivity.this, R.string.etwas_connection_retry, Toast.LENGTH_LONG).show();
                            }
                            break;
                        // Not connected only stops the countdown; the disconnected UI is set by
                        // the "enable_btn" action below.
                        case 3:
                            if ((mHandler != null) && (mRunnable != null)) {
                                mHandler.removeCallbacks(mRunnable);
                                mHandler = null;
                                mRunnable = null;
                                mTryConnectTime = 0;
                            }
                            break;
                        // On connect the countdown is stopped, the UI and connect time are
                        // updated, and AdUtils is asked to show its connection interstitial.
                        case 4: {
                            if ((mHandler != null) && (mRunnable != null)) {
                                mHandler.removeCallbacks(mRunnable);
                                mHandler = null;
                                mRunnable = null;
                                mTryConnectTime = 0;
                            }
                            connectedToVPN();
                            AdUtils.getInstance().showConnectionInterstitial();
                        }
                        break;
                    }
                }


            }

            // Any "action" extra other than 1, including a missing one that defaults to 0, is
            // treated as a disconnect.
            if (intent.getAction().equals("enable_btn")) {
                if (intent.getIntExtra("action", 0) != 1) {
                    Log.d("VPN_STATUS_DETAILS", "##DISCONNECT##");
                    disConnectedFromVPN();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_main);


        // Until USER_POLICY_IAGREE is true the policy screen is opened with request 1024 and
        // onCreate returns early; onActivityResult then does the skipped fragment and server
        // loading.
        SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES", MODE_PRIVATE);
        if (prefs != null) {
            if (!prefs.getBoolean("USER_POLICY_IAGREE", false)) {
                Intent intent = new Intent(VpnMainActivity.this, VpnPolicyActivity.class);
                startActivityForResult(intent, 1024);
                return;
            }
        }

        Bundle params = new Bundle();
        params.putString("activity_name", "main");
        FirebaseAnalytics.getInstance(this).logEvent("start_activity", params);

        // The main fragment is put in place before loading starts so that dataLoaded can find it
        // by tag later.
        switchToMain();
        loadServers();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateBtn);
        // The dialog is removed here but isLoading is kept true, so onResume shows a new loading
        // dialog while loading is still under way.
        if (isLoading) {
            if (dialogLoading != null) {
                dialogLoading.dismiss();
                dialogLoading = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown ticks so the runnable no longer reposts itself after destruction.
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("enable_btn");
        filter.addAction("com.moebiusvpn.VPN_STATUS");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateBtn, filter);

        ((BasicApplication)getApplication()).initServices();

        // Marks the UI connected if the OpenVPN service is running and a tunnel interface is up,
        // covering broadcasts missed while paused.
        if (Utils.isServiceRunning(OpenVPNService.class.getName(), this)) {
            if (isVPNRunning()) {
                connectedToVPN();
                Log.d("VPN_STATUS_DETAILS", "from onResume 2");
            }
        }
        // Asks AdUtils to load its connection ad on every resume.
        AdUtils.getInstance().loadConnection(this);

        // Replaces the dialog dismissed in onPause while a server request is still pending.
        if (isLoading) {
            if (dialogLoading == null) {
                startLoadingProgress();
            }
        }
    }

    private void switchToMain() {
        Bundle params = new Bundle();
        params.putString("fragment_name", "main");
        FirebaseAnalytics.getInstance(this).logEvent("start_fragment", params);

        // vpnStatus is handed over so the new fragment shows the current connection state.
        VpnMainFragment fragment = VpnMainFragment.newInstance(vpnStatus);
        // The main screen is the root of the back stack, so back on it leaves the app.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_scale, R.anim.fragment_scale)
                .replace(R.id.main_container, fragment, VpnMainFragment.TAG)
                .commit();
    }

    private void backToMain() {
        // Pops the servers fragment added with addToBackStack in switchToCountries.
        getSupportFragmentManager().popBackStack();
    }

    private void switchToCountries() {
        Bundle params = new Bundle();
        params.putString("fragment_name", "countries");
        FirebaseAnalytics.getInstance(this).logEvent("start_fragment", params);

        VpnServersFragment fragment = VpnServersFragment.newInstance();
        // The servers fragment is added over the main one, not replacing it, so popping the back
        // stack shows the main fragment again.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, fragment, VpnServersFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    private void loadServers() {
        // Loading dialog first; the request follows after a 2000 ms delay on the main thread.
        showProgress();

        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        final Handler handler = new Handler();
        Runnable timerRunnable = new Runnable() {

            @Override
            public void run() {
                // One-shot runnable: removing itself only guards against a duplicate pending copy.
                handler.removeCallbacks(this);
                sendRequestForServerListWithParams();
            }
        };

        handler.postDelayed(timerRunnable, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1024 is the policy screen: cancel closes the app, any other result continues
        // startup.
        switch (requestCode) {
            case 1024:
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                } else {
                    switchToMain();
                    loadServers();
                }
                break;
            case START_VPN_PROFILE: {
                // Permission granted: the spinner starts and prepareConnection is posted with no
                // delay, so it runs after this method returns and after setConnectionPermission
                // has stored the flag.
                if (resultCode == Activity.RESULT_OK) {

                    Bundle params = new Bundle();
                    params.putString("connection_request", "ok");
                    FirebaseAnalytics.getInstance(this).logEvent("action", params);

                    ProgressSpinner.start(this);

                    final Handler handler = new Handler();
                    Runnable timerRunnable = new Runnable() {

                        @Override
                        public void run() {
                            handler.removeCallbacks(this);
                            prepareConnection();
                        }
                    };

                    handler.postDelayed(timerRunnable, 0);

                    setConnectionPermission();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Bundle params = new Bundle();
                    params.putString("connection_request", "cancel");
                    FirebaseAnalytics.getInstance(this).logEvent("action", params);

                    VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled,
                            VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
                    disConnectedFromVPN();

                    if (!connectingTip) {
                        showConnectionTips();
                    }
                }
            }
            break;

        }
    }

    /**
     * Sends the user name, key, device language, OS label from resources and device id; this
     * activity is passed as the callback with id 2, and onSuccess and onError ignore the id.
     */
    public void sendRequestForServerListWithParams() {
        Bundle params = new Bundle();
        params.putString("get_server_list", "request");
        FirebaseAnalytics.getInstance(this).logEvent("get_data_action", params);

        Communicator.getServers().getServersWithParameters(
                Utils.getUserName("guest@mail.example"),
                "API_SECRET_PLACEHOLDER",
                Locale.getDefault().getLanguage(),
                getResources().getString(R.string.vpnos),
                deviceId)
                .enqueue(new SimpleFragmentCallback<ServerResponse>(this, 2,  null));
    }

    /**
     * ServersData picks a random country and stores it as the selection; the callers here rely on
     * that side effect.
     */
    private Country selectCountry() {
        return ServersData.getInstance().setRandomCountry();
    }

    @Override
    public void onSuccess(int id, Object data, Bundle headers) {
        // The data is cast to ServerResponse without a check.
        ServerResponse serverResponse = (ServerResponse) data;

        Log.d("", "");

        List<ServerModel> models = getServersFromResponse(serverResponse);
        // An empty list after filtering counts as a failure and goes into the same retry path as a
        // network error.
        if ((models != null) && (models.size() > 0)) {
            ((BasicApplication)getApplication()).setServersList(models);

            // The country list is built before selectCountry, which picks from it.
            ServersData.getInstance().fillCountryList(models);

            selectCountry();


            Log.d("", "");
            Bundle params = new Bundle();
            params.putString("get_server_list", "success");
            if (models != null) {
                params.putInt("servers_count", models.size());
            }  else {
                params.putInt("servers_count", -1);
            }
            FirebaseAnalytics.getInstance(this).logEvent("get_data_action", params);

            dataLoaded();
            // The loading dialog stays for 3 more seconds after the data is loaded.
            hideProgress(3000);
        } else {
            Bundle params = new Bundle();
            params.putString("get_server_list", "ok_error");
            FirebaseAnalytics.getInstance(this).logEvent("get_data_action", params);

            getServersError();
        }
    }

    @Override
    public void onError(int id, Bundle headers, Object data) {
        Log.d("", "");
        getServersError();
    }


    private void getServersError() {
        Bundle params = new Bundle();
        params.putString("get_server_list", "error");
        FirebaseAnalytics.getInstance(this).logEvent("get_data_action", params);

        // With maxAttempt 5, failures 1 to 5 each raise the counter and resend; the sixth failure
        // resets the counter, hides the dialog after 10 ms and shows the try-again dialog, so six
        // requests run in all. A success leaves the counter as it is.
        if (getDataAttempt < maxAttempt) {
            getDataAttempt++;
            sendRequestForServerListWithParams();
        } else {
            getDataAttempt = 0;
            hideProgress(10);
            showTryAgainDialog();
        }
    }

    private void showTryAgainDialog() {
        Bundle params = new Bundle();
        params.putString("get_server_list", "try_again");
        FirebaseAnalytics.getInstance(this).logEvent("get_data_action", params);

        mErrorDialog = GetServersError.newInstance();
        // Try again shows the loading dialog and resends; the retry counter is already 0 here.
        mErrorDialog.setListener(new GetServersError.GetServersErrorListener() {
            @Override
            public void onTryAgainGetServers() {
                showProgress();
                sendRequestForServerListWithParams();
                mErrorDialog.dismissAllowingStateLoss();
            }
        });

        // Uses the platform fragment manager, not the support one.
        mErrorDialog.show(getFragmentManager(), "com.cylerix.smartvpns.dialogs.GetServersError");
    }

    /**
     * Entries that are null or lack city, country, name or IP are skipped; region may be null. The
     * DNS is the lowercased name, and every model gets category level + 1, so level 0 gives
     * category 1.
     */
    private List<ServerModel> getServersFromResponse(ServerResponse serverResponse) {
        List<ServerModel> list = new ArrayList<>();
        ServerModel serverModel;
        for (Server server : serverResponse.getData()) {

            if((server != null) && (server.getCity() != null) && (server.getCountry() != null) && (server.getName() != null) && (server.getIp() != null)) {
                serverModel = new ServerModel();
                serverModel.setRegion(server.getRegion());
                serverModel.setCountry(server.getCountry());
                serverModel.setDns(server.getName().toLowerCase());
                serverModel.setCity(server.getCity());
                serverModel.setCategory(serverResponse.getLevel() + 1);
                serverModel.setIp(server.getIp());
                list.add(serverModel);
            }
        }

        return list;
    }

    @Override
    public void onConnectVPN() {
        Bundle params = new Bundle();
        params.putString("connection", "start");
        FirebaseAnalytics.getInstance(this).logEvent("action", params);

        // With no country selected a random one is picked before connecting.
        if (ServersData.getInstance().getSelectedCountry() == null) {
            Bundle params1 = new Bundle();
            params1.putString("servers", "no_selected");
            FirebaseAnalytics.getInstance(this).logEvent("get_data_action", params1);

            selectCountry();
        }

        Country country = ServersData.getInstance().getSelectedCountry();
        if (country != null) {
            Bundle params1 = new Bundle();
            params1.putString("servers", "selected");
            FirebaseAnalytics.getInstance(this).logEvent("get_data_action", params1);

            // Saves the country's first server to preferences, then the UI shows connecting and
            // the permission and connect steps start.
            onSingleCountryClick(country.getServerModels());
            processConnectingVPN();
            connectVPN();
        } else {
            Bundle params1 = new Bundle();
            params1.putString("servers", "no_found");
            FirebaseAnalytics.getInstance(this).logEvent("get_data_action", params1);

            // No country could be picked, so the retry dialog is shown and the UI is set to
            // disconnected.
            showTryAgainDialog();
            disConnectedFromVPN();
        }
    }

    @Override
    public void onDisconnectVPN() {
        Bundle params = new Bundle();
        params.putString("connection", "end");
        FirebaseAnalytics.getInstance(this).logEvent("action", params);

        // Disconnecting asks for confirmation first; only the disconnect answer stops the VPN, and
        // cancel only logs.
        AscUserDisconnect ascUserDisconnect = AscUserDisconnect.newInstance();
        ascUserDisconnect.show(getFragmentManager(), "AscUserDisconnect");
        // Setting the listener after show works because the dialog cannot receive a click before
        // this method returns on the main thread.
        ascUserDisconnect.setListener(new AscUserDisconnect.OnUserAnswerListener() {
            @Override
            public void onDisconnect() {
                disconnectVPN();
                Bundle params = new Bundle();
                params.putString("button_pressed", "disconnect_ok");
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("action", params);
            }

            @Override
            public void onCancel() {
                Bundle params = new Bundle();
                params.putString("button_pressed", "disconnect_cancel");
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("action", params);
            }
        });
    }





    @Override
    public void onCountryShow() {
        switchToCountries();
    }

    @Override
    public void onLoadingEnd() {
        switchToMain();
    }

    @Override
    public void onCountrySelected(Country country) {
        // The servers fragment is popped first so the main fragment is shown again before the
        // reconnect.
        backToMain();

        ServersData.getInstance().setSelectedCountry(country);

        // After 10 ms any running tunnel is stopped and a connect to the new country starts.
        final Handler handler = new Handler();
        Runnable timerRunnable = new Runnable() {

            @Override
            public void run() {
                handler.removeCallbacks(this);
                if (isVPNRunning()) {
                    disconnectVPN();
                }

                onConnectVPN();
                dataLoaded();
            }
        };

        handler.postDelayed(timerRunnable, 10);

        Bundle params = new Bundle();
        // The event key is logged with this spelling.
        params.putString("contry_selected", country.getCountryName());
        FirebaseAnalytics.getInstance(this).logEvent("action", params);
    }

    /**
     * Forwards to the main fragment only when it is found by tag and visible; otherwise the call
     * has no effect.
     */
    public void dataLoaded() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VpnMainFragment.TAG);
        if ((fragment instanceof VpnMainFragment) && (fragment.isVisible())) {
            ((VpnMainFragment)fragment).dataLoaded();
        }
    }

    /**
     * Counts the VPN as running when an interface named tun0 or ppp0 is up; if listing interfaces
     * throws, the list stays empty and the result is false.
     */
    private boolean isVPNRunning() {
        List<String> networkList = new ArrayList<>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isUp())
                    networkList.add(networkInterface.getName());
            }
        } catch (Exception ex) {
        }
        return ((networkList.contains("tun0")) || (networkList.contains("ppp0")));
    }


    private void connectVPN() {
         // This local shadows the field: the field gets the name with a suffix, while the password
         // below is derived from the bare name.
         String userName = Utils.getUserName("guest@mail.example");
         this.userName = userName + "@TRUENET";

         // For a name u the password is md5(md5(u) + u).
         String ps = Crypto.md5(userName);
         password = Crypto.md5(ps + userName);

        // The profile is imported from the bundled asset only on the first connect.
        if (mSelectedProfile == null)
             mSelectedProfile = CylerixFileUtils.importFile(this, "gt-uk001-udp.ovpn", mResult, mPathsegments, mEmbeddedPwFile, mCrlFileName, mAliasName, mSelectedProfile);

        // Any check result other than no_error_found ends the connect here with no further calls.
        int error = mSelectedProfile.checkProfile(this);
        if (error != R.string.no_error_found)
            return;

        Intent intent = null;
        // A non-null intent from VpnService.prepare means the system has not yet granted VPN
        // permission to this app.
        if (VpnService.prepare(this) != null) {
            intent = VpnService.prepare(this);
        }

        // Without a stored permission, open the system's VPN confirm dialog directly
        if (!isConnectionPermitted() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            // Targets the component named by the platform's config_customVpnConfirmDialogComponent
            // string resource.
            intent = new Intent();
            String clazz = Resources.getSystem().getString(Resources.getSystem().getIdentifier("config_customVpnConfirmDialogComponent", "string", "android"));
            ComponentName componentName = ComponentName.unflattenFromString(clazz);
            intent.setClassName(componentName.getPackageName(), componentName.getClassName());
        }

        mCmfixed = Utils.doCommands(mCmfixed, this);

        // With an intent the state goes to waiting for user input and the result comes back in
        // onActivityResult; without one the granted path is called directly.
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            try {
                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                // With no activity to handle the intent only an error is logged.
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
           onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
        }
    }

    private void showConnectionTips() {
        // Set before the dialog is shown so a second cancel does not show it again.
        connectingTip = true;
        InfoDialog infoDialog = InfoDialog.newInstance();
        infoDialog.setListener(new InfoDialog.OnInfoDialogListener() {
            @Override
            public void onOK() {
                Bundle params = new Bundle();
                params.putString("connection_request", "tip_ok");
                FirebaseAnalytics.getInstance(VpnMainActivity.this).logEvent("action", params);

                onConnectVPN();
            }

            @Override
            public void onNO() {
                Bundle params = new Bundle();
                params.putString("connection_request", "tip_no");
                FirebaseAnalytics.getInstance(VpnMainActivity.this).logEvent("action", params);
            }
        });
        infoDialog.show(getFragmentManager(), "com.cylerix.smartvpns.dialogs.InfoDialog");
    }

    /**
     * Stored in default shared preferences; set after the first granted permission and not cleared
     * in this class.
     */
    private boolean isConnectionPermitted() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("APP_CONNECT_USER_PERMISSION", false);
    }

    private void setConnectionPermission() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("APP_CONNECT_USER_PERMISSION", true).apply();
    }

    /**
     * Stops the management link and ends the service only when the application holds a service
     * reference; otherwise nothing happens.
     */
    private void disconnectVPN() {
        OpenVPNService service = ((BasicApplication)getApplication()).getmService();
        if (service != null) {
            service.getManagement().stopVPN();
            service.endVpnService();
        }
    }

    /**
     * Only the first server (position 0) is used; it is written to preferences named after this
     * class, and the COUNTRY value keeps a trailing comma.
     */
    private void onSingleCountryClick(List<ServerModel> list) {
        if ((list != null) && (!list.isEmpty())) {
            int position = 0;
            Preferences prefs = new Preferences(this, VpnMainActivity.class.getSimpleName());
            prefs.putString("dns", list.get(position).getDns());
            prefs.putString("ip", list.get(position).getIp());
            prefs.putBoolean("AUTHORIZED_PRIORITY_FIRST_LAUNCH", false);
            prefs.putString("serverName", list.get(position).getCountry() + "," + list.get(position).getCity());
            prefs.putString("CITY", list.get(position).getCity());
            prefs.putString("COUNTRY", list.get(position).getCountry() + ",");
            currentServerDNS = list.get(position).getDns();
        }
    }

    /**
     * Credentials and port are set only when the profile needs user input; then one connection per
     * server of the selected country is built, and OpenVPN starts on a new thread.
     */
    private void prepareConnection() {
        if (mSelectedProfile != null) {
            if (mSelectedProfile.needUserPWInput(false) != 0) {
                VpnStatus.updateStateString("USER_VPN_PASSWORD", "", R.string.state_user_vpn_password, VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
                 mSelectedProfile.mUsername = userName;
                 mSelectedProfile.mPassword = password;
                mSelectedProfile.mServerPort = currentPort;

            }

            // The selected country is set by onConnectVPN before connectVPN runs, which leads
            // here.
            List<ServerModel> models = ServersData.getInstance().getSelectedCountry().getServerModels();

            // With an empty server list the imported profile keeps its own connections.
            if (models.size() > 0) {
                 mSelectedProfile.mConnections = new Connection[models.size()];
                for (int i = 0; i < models.size(); i++) {
                     mSelectedProfile.mConnections[i] = new Connection();
                     mSelectedProfile.mConnections[i].mServerPort = currentPort;


                    // The profile-wide protocol is set on every pass; all connections share
                    // currentPort, so each pass sets the same value.
                    if (mSelectedProfile.mConnections[i].mServerPort.equals("443")) {
                        mSelectedProfile.mUseUdp = false;
                        mSelectedProfile.mConnections[i].mUseUdp = false;
                    } else {
                        mSelectedProfile.mUseUdp = true;
                        mSelectedProfile.mConnections[i].mUseUdp = true;
                    }

                    String dns = models.get(i).getDns();
                    // A server with no DNS name keeps the new Connection's default server name.
                    if (dns != null) {
                        mSelectedProfile.mConnections[i].mServerName = dns;
                    }
                }
            }

            // The launch runs off the main thread.
            new startOpenVpnThread().start();
        }
    }

    private void processConnectingVPN() {
        Bundle params = new Bundle();
        params.putString("vpn", "connecting");
        FirebaseAnalytics.getInstance(this).logEvent("action", params);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VpnMainFragment.TAG);
        if ((fragment instanceof VpnMainFragment) && (fragment.isVisible())) {
            ((VpnMainFragment)fragment).switchStatus(2);
        }
    }

    private void connectedToVPN() {

        // The spinner stops even when the service is not running, though the state and UI change
        // only when it is.
        ProgressSpinner.stop();
        if (Utils.isServiceRunning(OpenVPNService.class.getName(), this)) {
            // The connect time is stored only on a change from not connected, so repeated
            // connected broadcasts keep the first time.
            if (vpnStatus != 1) {
                new Preferences(this, VpnMainActivity.class.getSimpleName()).putLong("USER_CONNECT_TIME", Calendar.getInstance().getTimeInMillis());
            }
            vpnStatus = 1;

            Bundle params = new Bundle();
            params.putString("vpn", "connected");
            FirebaseAnalytics.getInstance(this).logEvent("action", params);

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(VpnMainFragment.TAG);
            if ((fragment instanceof VpnMainFragment) && (fragment.isVisible())) {
                ((VpnMainFragment)fragment).switchStatus(1);
            }
        }
    }

    private void disConnectedFromVPN() {

        ProgressSpinner.stop();
        // Resets the state used by switchToMain when it creates a new main fragment.
        vpnStatus = 0;

        Bundle params = new Bundle();
        params.putString("vpn", "disconnected");
        FirebaseAnalytics.getInstance(this).logEvent("action", params);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VpnMainFragment.TAG);
        if ((fragment instanceof VpnMainFragment) && (fragment.isVisible())) {
            ((VpnMainFragment)fragment).switchStatus(0);
        }
    }

    /**
     * Has no effect when no loading is under way; otherwise dismisses the dialog and clears
     * isLoading after the delay, and calls to showProgress during that delay are ignored.
     */
    private void hideProgress(long time) {
        if (!isLoading) {
            return;
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogLoading != null) {
                    dialogLoading.dismissAllowingStateLoss();
                    dialogLoading = null;
                }
                isLoading = false;
            }
        }, time);
    }

    /**
     * Shows the dialog only when not already loading, so repeated calls add no second dialog.
     */
    private void showProgress() {
        if (isLoading) {
            return;
        }
        startLoadingProgress();
        isLoading = true;
    }

    private void startLoadingProgress() {
        dialogLoading = DialogLoadingData.newInstance();
        // Shown with the platform fragment manager, like the other dialogs here.
        dialogLoading.show(getFragmentManager(), "AscUserDisconnect");
    }

    /**
     * Reads mSelectedProfile when the thread runs and starts OpenVPN with the base context.
     */
    private class startOpenVpnThread extends Thread {
        @Override
        public void run() {
            if (mSelectedProfile != null) {
                VPNLaunchHelper.startOpenVpn(mSelectedProfile, getBaseContext());
            }
        }
    }
}
