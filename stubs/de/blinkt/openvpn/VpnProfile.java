// Stand-in for the OpenVPN library (de.blinkt.openvpn), written for this project.
package de.blinkt.openvpn;

import android.content.Context;

import java.io.Serializable;

import de.blinkt.openvpn.core.Connection;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Prefix of a file option whose content is stored in the profile itself. */
    public static final String INLINE_TAG = "[[INLINE]]";

    public static final int TYPE_CERTIFICATES = 0;
    /** Username/password authentication (auth-user-pass). */
    public static final int TYPE_USERPASS = 1;

    public String mName;
    public String mUsername;
    public String mPassword;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public Connection[] mConnections = new Connection[0];
    public String mCaFilename;
    public String mClientCertFilename;
    public String mClientKeyFilename;
    public String mTLSAuthFilename;
    public String mPKCS12Filename;
    public int mAuthenticationType = TYPE_CERTIFICATES;
    public boolean mUseCustomConfig;
    public String mCustomConfigOptions = "";

    /** Returns R.string.no_error_found when some connection names a server, else R.string.no_remote_defined. */
    public int checkProfile(Context context) {
        for (Connection connection : mConnections) {
            if (connection.mServerName != null && !connection.mServerName.isEmpty())
                return R.string.no_error_found;
        }
        return R.string.no_remote_defined;
    }

    /** Returns R.string.state_user_vpn_password while a username/password profile has no password, else 0. */
    public int needUserPWInput(boolean ignoreTransientPassword) {
        if (mAuthenticationType == TYPE_USERPASS && (mPassword == null || mPassword.isEmpty()))
            return R.string.state_user_vpn_password;
        return 0;
    }

    /** Quotes a config value that contains whitespace, quotes, backslashes, '#' or ';'. */
    public static String openVpnEscape(String unescaped) {
        if (unescaped == null)
            return null;
        boolean needsQuotes = false;
        for (int i = 0; i < unescaped.length(); i++) {
            if (" \t\"\\#;".indexOf(unescaped.charAt(i)) >= 0)
                needsQuotes = true;
        }
        if (!needsQuotes)
            return unescaped;
        return "\"" + unescaped.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** True for "[[INLINE]]data" and "[[NAME]]name[[INLINE]]data". */
    public static boolean isEmbedded(String data) {
        return data != null && (data.startsWith(INLINE_TAG)
                || (data.startsWith("[[NAME]]") && data.contains(INLINE_TAG)));
    }
}
