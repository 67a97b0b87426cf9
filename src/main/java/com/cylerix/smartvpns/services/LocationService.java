/*
 * Runs on an IntentService worker thread to look up the device's public IP and location. Every
 * path ends with a LocationModel. It is either the fetched one or a placeholder built from string
 * resources when there is no connection, the reply is missing or failed, or the fetch throws. The
 * model is saved as JSON in the preferences named after VpnMainActivity before any reply. Only
 * callers that set INTENT_TAG to 1 also get its fields through their ResultReceiver.
 */
package com.cylerix.smartvpns.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.activities.VpnMainActivity;
import com.cylerix.smartvpns.utils.Utils;
import com.cylerix.tool.core.Preferences;
import com.valtavo.api.Communicator;
import com.valtavo.api.models.responses.LocationModel;

public class LocationService extends IntentService {

    public LocationService(String name) {
        super(name);
    }

    /**
     * Android creates services through a public no-argument constructor; this one names the worker
     * thread after the class.
     */
    public LocationService() {
        super(LocationService.class.getCanonicalName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        com.cylerix.smartvpns.utils.Logger.logLocation("onHandleIntent");
        Preferences prefs = new Preferences(this, VpnMainActivity.class.getSimpleName());

        LocationModel locationModel = null;

        if (Utils.isValidInternetConnection(getApplicationContext())) {
            try {
                locationModel = Communicator.getLocationServer().getLocation().execute().body();
                // A null body and a STATUS_FAIL reply both become a placeholder with the
                // server-down text in city and query and an empty country.
                if (locationModel == null || Utils.Constants.STATUS_FAIL.equals(locationModel.getStatus())) {
                    locationModel = new LocationModel();
                    locationModel.setCity(getResources().getString(R.string.location_server_down));
                    locationModel.setQuery(getResources().getString(R.string.location_server_down));
                    locationModel.setCountry("");
                }
            } catch (Exception e) {
                // A failure while fetching is saved and sent as a server error.
                e.printStackTrace();
                locationModel = setErrorLocationModel(locationModel);
            }
        } else {
            // Without a connection no request is made; the no-internet text goes into country and
            // query.
            locationModel = new LocationModel();
            locationModel.setCountry(getResources().getString(R.string.no_internet_connection));
            locationModel.setCity("");
            locationModel.setQuery(getResources().getString(R.string.no_internet_connection));
        }

        // The model is saved before any reply, so the stored JSON reflects this run even when no
        // receiver is notified.
        prefs.putString(Utils.Constants.LOCATION_JSON, new Gson().toJson(locationModel));
        com.cylerix.smartvpns.utils.Logger.logLocation("LocationService - " + prefs.getString(Utils.Constants.LOCATION_JSON));

        // Send the result back only when the caller asked for it
        if (intent != null && intent.getIntExtra("INTENT_TAG", -1) == 1) {
            if (locationModel != null)
                updateTextViews(locationModel, intent);
            else
                updateTextViews(setErrorLocationModel(locationModel), intent);
        }

    }

    private void updateTextViews(LocationModel locationModel, Intent intent) {
        // The caller must put a ResultReceiver under RECEIVER_TAG; without one, send fails on a
        // null reference.
        ResultReceiver receiver = intent.getParcelableExtra("RECEIVER_TAG");
        Bundle bundle = new Bundle();
        bundle.putString("MY_REAL_IP", locationModel.getQuery());
        bundle.putString("MY_REAL_COUNTRY", locationModel.getCountry());
        // City may be empty, so a no-internet result reads as that text followed by ", ".
        bundle.putString("MY_REAL_LOCATION", locationModel.getCountry() + ", " + locationModel.getCity());
        receiver.send(1, bundle);
    }

    /**
     * Builds a new placeholder with the server-error text in country and query and an empty city.
     */
    private LocationModel setErrorLocationModel(LocationModel lm) {
        LocationModel locationModel = new LocationModel();
        locationModel.setCountry(getResources().getString(R.string.server_error));
        locationModel.setCity("");
        locationModel.setQuery(getResources().getString(R.string.server_error));
        return locationModel;
    }

}
