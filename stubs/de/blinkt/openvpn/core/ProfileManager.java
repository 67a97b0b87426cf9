// Stand-in for the OpenVPN library (de.blinkt.openvpn), written for this project.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {
    private static ProfileManager instance;

    private final List<VpnProfile> profiles = new CopyOnWriteArrayList<VpnProfile>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null)
            instance = new ProfileManager();
        return instance;
    }

    public void addProfile(VpnProfile profile) {
        profiles.add(profile);
    }

    /** Returns the added profile with that name, or null. */
    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : profiles) {
            if (name.equals(profile.mName))
                return profile;
        }
        return null;
    }

    /** Writes the profile to the app's private file "<mName>.vp". */
    public void saveProfile(Context context, VpnProfile profile) {
        try {
            // The file is named after mName here, but ics-openvpn's ProfileManager names a
            // profile's file after the profile's UUID.
            ObjectOutputStream out = new ObjectOutputStream(
                    context.openFileOutput(profile.mName + ".vp", Context.MODE_PRIVATE));
            try {
                out.writeObject(profile);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            VpnStatus.logException("saving VPN profile", e);
        }
    }
}
