// Stand-in for the OpenVPN library (de.blinkt.openvpn), written for this project.
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    void stopVPN();
}
