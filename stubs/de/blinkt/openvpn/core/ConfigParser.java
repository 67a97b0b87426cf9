// Stand-in for the OpenVPN library (de.blinkt.openvpn), written for this project.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

/** Reads an OpenVPN config file and turns it into a VpnProfile. */
public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    /** Directives turned into profile fields; every other one goes to the custom options. */
    private static final List<String> CONSUMED = Arrays.asList("client", "dev", "proto", "port", "remote",
            "ca", "cert", "key", "tls-auth", "pkcs12", "auth-user-pass", "crl-verify");

    /** Each directive as its name followed by its arguments, in file order. Inline blocks hold "[[INLINE]]content". */
    private final List<List<String>> directives = new ArrayList<List<String>>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                continue;
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                String endTag = "</" + tag + ">";
                StringBuilder content = new StringBuilder();
                while (true) {
                    String blockLine = br.readLine();
                    if (blockLine == null)
                        throw new ConfigParseError("No closing tag " + endTag);
                    if (blockLine.trim().equals(endTag))
                        break;
                    content.append(blockLine).append('\n');
                }
                directives.add(Arrays.asList(tag, VpnProfile.INLINE_TAG + content));
            } else {
                directives.add(splitLine(line));
            }
        }
    }

    /** Splits on whitespace; double-quoted parts may hold whitespace and backslash escapes. */
    private static List<String> splitLine(String line) throws ConfigParseError {
        List<String> args = new ArrayList<String>();
        StringBuilder arg = new StringBuilder();
        boolean inArg = false;
        boolean inQuote = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inQuote) {
                if (c == '\\' && i + 1 < line.length())
                    arg.append(line.charAt(++i));
                else if (c == '"')
                    inQuote = false;
                else
                    arg.append(c);
            } else if (Character.isWhitespace(c)) {
                if (inArg) {
                    args.add(arg.toString());
                    arg.setLength(0);
                    inArg = false;
                }
            } else {
                inArg = true;
                if (c == '"')
                    inQuote = true;
                else
                    arg.append(c);
            }
        }
        if (inQuote)
            throw new ConfigParseError("Unterminated quote in: " + line);
        if (inArg)
            args.add(arg.toString());
        return args;
    }

    /**
     * The ics-openvpn parser also turns options such as cipher, auth and comp-lzo into profile
     * fields, but this stub makes fields only from the remotes, port, proto, the file options and
     * auth-user-pass, and passes every other option on as custom options text.
     */
    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        VpnProfile profile = new VpnProfile();
        String defaultPort = firstArg("port") != null ? firstArg("port") : "1194";
        String defaultProto = firstArg("proto") != null ? firstArg("proto") : "udp";

        List<Connection> connections = new ArrayList<Connection>();
        StringBuilder custom = new StringBuilder();
        for (List<String> directive : directives) {
            String name = directive.get(0);
            if (name.equals("remote")) {
                if (directive.size() < 2)
                    throw new ConfigParseError("remote without a host");
                Connection connection = new Connection();
                connection.mServerName = directive.get(1);
                connection.mServerPort = directive.size() > 2 ? directive.get(2) : defaultPort;
                String proto = directive.size() > 3 ? directive.get(3) : defaultProto;
                connection.mUseUdp = !proto.startsWith("tcp");
                connections.add(connection);
            } else if (!CONSUMED.contains(name)) {
                if (custom.length() > 0)
                    custom.append('\n');
                if (directive.size() == 2 && directive.get(1).startsWith(VpnProfile.INLINE_TAG)) {
                    // Inline blocks are written back as blocks.
                    custom.append('<').append(name).append(">\n")
                            .append(directive.get(1).substring(VpnProfile.INLINE_TAG.length()))
                            .append("</").append(name).append('>');
                } else {
                    custom.append(name);
                    for (int i = 1; i < directive.size(); i++)
                        custom.append(' ').append(VpnProfile.openVpnEscape(directive.get(i)));
                }
            }
        }
        if (connections.isEmpty())
            throw new ConfigParseError("No remote defined");

        profile.mConnections = connections.toArray(new Connection[0]);
        profile.mServerPort = profile.mConnections[0].mServerPort;
        profile.mUseUdp = profile.mConnections[0].mUseUdp;
        profile.mCaFilename = firstArg("ca");
        profile.mClientCertFilename = firstArg("cert");
        profile.mClientKeyFilename = firstArg("key");
        profile.mTLSAuthFilename = firstArg("tls-auth");
        profile.mPKCS12Filename = firstArg("pkcs12");
        if (find("auth-user-pass") != null)
            profile.mAuthenticationType = VpnProfile.TYPE_USERPASS;
        profile.mCustomConfigOptions = custom.toString();
        profile.mUseCustomConfig = custom.length() > 0;
        return profile;
    }

    public String getAuthUserPassFile() {
        return firstArg("auth-user-pass");
    }

    /** Takes the user name and password from the first two lines of an embedded auth-user-pass file; other values change nothing. */
    public static void useEmbbedUserAuth(VpnProfile profile, String inlineData) {
        if (!VpnProfile.isEmbedded(inlineData))
            return;
        String[] lines = inlineData.substring(inlineData.indexOf(VpnProfile.INLINE_TAG) + VpnProfile.INLINE_TAG.length()).split("\r?\n");
        profile.mUsername = lines[0];
        if (lines.length > 1)
            profile.mPassword = lines[1];
    }

    public String getCrlVerifyFile() {
        return firstArg("crl-verify");
    }

    /** Drops the lines starting with "crl-verify" from the profile's custom options. */
    public static void removeCRLCustomOption(VpnProfile profile) {
        StringBuilder kept = new StringBuilder();
        boolean first = true;
        for (String line : profile.mCustomConfigOptions.split("\n")) {
            if (line.startsWith("crl-verify"))
                continue;
            if (!first)
                kept.append('\n');
            kept.append(line);
            first = false;
        }
        profile.mCustomConfigOptions = kept.toString();
    }

    private List<String> find(String name) {
        for (List<String> directive : directives) {
            if (directive.get(0).equals(name))
                return directive;
        }
        return null;
    }

    /** The first argument of the first directive with that name, or null. */
    private String firstArg(String name) {
        List<String> directive = find(name);
        return directive != null && directive.size() > 1 ? directive.get(1) : null;
    }
}
