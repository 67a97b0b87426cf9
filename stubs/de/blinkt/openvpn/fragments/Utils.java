// Stand-in for the OpenVPN library (de.blinkt.openvpn), written for this project.
package de.blinkt.openvpn.fragments;

public class Utils {
    public enum FileType {
        CA_CERTIFICATE, CLIENT_CERTIFICATE, KEYFILE, TLS_AUTH_FILE, PKCS12, USERPW_FILE, CRL_FILE
    }
}
