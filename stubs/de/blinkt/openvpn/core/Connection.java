// Stand-in for the OpenVPN library (de.blinkt.openvpn), written for this project.
package de.blinkt.openvpn.core;

import java.io.Serializable;

public class Connection implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mServerName = "openvpn.example.com";
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
}
