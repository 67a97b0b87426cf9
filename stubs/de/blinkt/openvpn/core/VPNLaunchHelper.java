// Stand-in for the OpenVPN library (de.blinkt.openvpn), written for this project.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    /** Starts OpenVPNService with the profile in OpenVPNService.EXTRA_PROFILE. */
    public static void startOpenVpn(VpnProfile profile, Context context) {
        context.startService(new Intent(context, OpenVPNService.class)
                .putExtra(OpenVPNService.EXTRA_PROFILE, profile));
    }
}
