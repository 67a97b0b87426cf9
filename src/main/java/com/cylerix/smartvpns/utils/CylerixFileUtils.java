/*
 * Turns OpenVPN configuration files bundled as app assets into saved profiles, and also loads the
 * bundled server list. importFile copies an asset into the cache directory. process takes a
 * display name and path segments from that cached path and reopens the asset. doImport parses the
 * asset with ConfigParser, inlines the certificate, key and credential files it references through
 * embedFiles, embedFile, findFileRaw and readFileContent, then registers and saves the profile
 * with ProfileManager. Read and parse failures end in a null result rather than an exception.
 */
package com.cylerix.smartvpns.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.cylerix.smartvpns.activities.VpnMainActivity;
import com.valtavo.api.models.responses.ListServersModel;
import com.valtavo.api.models.responses.ServerModel;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CylerixFileUtils {

    /**
     * A failed copy is only printed. process still runs, because it reads the asset itself and
     * uses the cached path only as a Uri for the name and the path segments.
     */
    public static VpnProfile importFile(Context ctx, String url, VpnProfile vpnProfile, List<String> mPathsegments, String encryptPassword, String autoLoginPassword, String customName, VpnProfile selectedProfile){
        InputStream is;
        try {
            // Copy the asset into the cache directory so it can be addressed by a Uri
            is =  ctx.getResources().getAssets().open(url);

            try {
                // The same path string is rebuilt for the Uri passed to process, so the two
                // expressions must stay identical.
                File tempFile = new File(ctx.getCacheDir()+"/"+url);
                FileOutputStream fos = new FileOutputStream(tempFile);

                try {
                    Utils.copyStream(is, fos);
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This Uri has no scheme, so process takes the file name from the last path segment only
        // when that segment ends in .ovpn or .conf.
        return process(url,Uri.parse(ctx.getCacheDir()+"/"+url), ctx, vpnProfile, mPathsegments, encryptPassword, autoLoginPassword, customName, selectedProfile);
    }

    /**
     * Finds a readable file for a path named in a config. It builds candidate directories: every
     * prefix of the given path segments, the text after a ':' resolved under external storage,
     * then external storage and the filesystem root. It returns the first readable match, or null.
     * A HashSet holds the candidates, so they are tried in no fixed order.
     */
    public static File findFileRaw(String filename, List<String> pathsegments_for_error)
    {

        // A null or empty name returns null before the filesystem is touched.
        if(filename==null || filename.equals(""))
            return null;
        File sdcard = Environment.getExternalStorageDirectory();
        File root= new File("/");
        HashSet<File> dirlist = new HashSet<File>();

        // Longest prefix first: segments [a, b, c] add /a/b/c, /a/b and /a.
        for(int i = pathsegments_for_error.size()-1;i>=0;i--)
        {
            String path="";
            for (int j=0;j<=i;j++)
            {
                path+="/" + pathsegments_for_error.get(j);
            }
            //665E-5855/Android/data/de.blinkt.openvpn/files/ovpn.conf
            if(path.indexOf(':')!=-1 && path.lastIndexOf('/') > path.indexOf(':'))
            {
                // Example: the prefix "/primary:Download/vpn/a.conf" gives "Download/vpn/a.conf"
                // after the colon, and its directory "Download/vpn" is added under external
                // storage.
                String vfatpart = path.substring(path.indexOf(':')+1,path.length());
                String dirpath = vfatpart.substring(0,vfatpart.lastIndexOf('/'));
                File dirlistshit = new File(sdcard, dirpath);
                dirlist.add(dirlistshit);
            }


            dirlist.add(new File(path));


        }

        dirlist.add(sdcard);
        dirlist.add(root);

        // For "keys/ca.crt" each directory is tried with "ca.crt" and then "keys/ca.crt". An
        // absolute name such as "/etc/ca.crt" splits with a leading empty part, so its longest
        // suffix resolves to /etc/ca.crt under the root candidate.
        String[] pathparts = filename.split("/");

        for(File rootdir:dirlist)
        {
            // Try ever longer trailing parts of the path below each candidate directory
            String suffix="";
            for(int i=pathparts.length-1;i>=0;i--)
            {
                if(i==pathparts.length-1)
                    suffix = pathparts[i];
                else
                    suffix = pathparts[i] + "/" + suffix;

                File fileTest= new File(rootdir,suffix);
                if(fileTest.canRead())
                    return fileTest;

            }
        }
        return null;
    }

    /**
     * Returns the file in inline form: "[[NAME]]", the file name, "[[INLINE]]", then the content.
     * The content is Base64-encoded when requested and otherwise decoded with the platform default
     * charset. Any read failure, including the size limit, gives null.
     */
    public static String readFileContent(File possibleFile, boolean base64encode)
    {
        byte [] filedata;
        try {
            filedata = readBytesFromFile(possibleFile);
        } catch (IOException e) {
            return null;
        }


        String data;
        if(base64encode)
            data = Base64.encodeToString(filedata, Base64.DEFAULT);
        else
            data = new String(filedata);

        return "[[NAME]]" + possibleFile.getName() + "[[INLINE]]" + data;

    }

    /**
     * Rejects files larger than 2 MiB (2,097,152 bytes) before opening them. This also keeps the
     * int cast of the length exact.
     */
    public static byte[] readBytesFromFile(File file) throws IOException {
        long len = file.length();
        if (len > 1024 * 1024 * 2) // 2 MB
            throw new IOException("File size of file to import too large.");
        // Open file
        InputStream f = new FileInputStream(file);

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int) len];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        try {
            // A single read may return fewer bytes than asked, so the loop continues until the
            // array is full or the stream ends. If the file shrinks while being read, the rest of
            // the array stays zero.
            while (offset < bytes.length && (numRead = f.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        } finally {
            f.close();
        }
        return bytes;
    }

    /**
     * Parses the stream as an OpenVPN config, inlines the referenced files, and gives the profile
     * a unique name based on filename. It then adds and saves the profile and returns it. An
     * IOException or a config parse error gives null, and nothing is saved in that case. The
     * caller owns the stream and closes it.
     */
    public static VpnProfile doImport(Context ctx, InputStream is, String filename,  VpnProfile vpnProfile, List<String> pathsegments, String encryptPassword, String autoLoginPassword, String customName, VpnProfile selectedProfile)
    {
        ConfigParser cp = new ConfigParser();
        try {
            InputStreamReader isr = new InputStreamReader(is);

            cp.parseConfig(isr);
            VpnProfile vp = cp.convertProfile();

            embedFiles(cp,vp, pathsegments, encryptPassword, autoLoginPassword, customName);

            Utils.displayWarnings(vp);
            // Force a unique name
            vp.mName = Utils.getUniqueProfileName(filename,ctx, vp);
            // Adds the profile to the shared ProfileManager and then saves it.
            ProfileManager.getInstance(ctx).addProfile(vp);
            ProfileManager.getInstance(ctx).saveProfile(ctx, vp);
            Intent intent = new Intent(ctx, VpnMainActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putSerializable("profile", vp);
            intent.putExtras(bundle);

            return vp;
        } catch (IOException | ConfigParser.ConfigParseError e) {
            return null;
        }



    }

    /**
     * Reads the whole servers.json asset as UTF-8 and parses it with Gson into ListServersModel.
     * Lines are joined without separators, which JSON allows between tokens. Any exception,
     * including a missing asset or malformed JSON, is printed, and the empty list created above is
     * returned instead.
     */
    public static ArrayList<ServerModel> initConfigs (AssetManager assetManager){
        BufferedReader in = null;
        InputStream stream = null;
        StringBuilder buf=new StringBuilder();
        ArrayList<ServerModel> serverList = new ArrayList<>();
        try {
            stream = assetManager.open("servers.json");
            in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            ListServersModel list = new Gson().fromJson(buf.toString(), ListServersModel.class);

            serverList = list.getItems();

            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverList;
    }

    /**
     * Replaces each file reference in the profile with inline content when findFileRaw finds the
     * file, and keeps the original name when it does not. This covers the CA, client certificate,
     * key, TLS auth and PKCS12 references. Only the PKCS12 data is Base64-encoded, because it is
     * binary.
     */
    public static void embedFiles(ConfigParser cp, VpnProfile vpnProfile, List<String> pathsegments, String encryptPassword, String autoLoginPassword, String customName) {
        String prefix = null;
        if (vpnProfile.mPKCS12Filename != null) {
            File pkcs12 = findFileRaw(vpnProfile.mPKCS12Filename, pathsegments);
            if (pkcs12 != null)
                prefix = pkcs12.getName().replace(".p12", "");
        }

        vpnProfile.mCaFilename = embedFile(vpnProfile.mCaFilename, de.blinkt.openvpn.fragments.Utils.FileType.CA_CERTIFICATE, false, vpnProfile, pathsegments);
        vpnProfile.mClientCertFilename = embedFile(vpnProfile.mClientCertFilename, de.blinkt.openvpn.fragments.Utils.FileType.CLIENT_CERTIFICATE, false, vpnProfile, pathsegments);
        vpnProfile.mClientKeyFilename = embedFile(vpnProfile.mClientKeyFilename, de.blinkt.openvpn.fragments.Utils.FileType.KEYFILE, false, vpnProfile, pathsegments);
        vpnProfile.mTLSAuthFilename = embedFile(vpnProfile.mTLSAuthFilename, de.blinkt.openvpn.fragments.Utils.FileType.TLS_AUTH_FILE, false, vpnProfile, pathsegments);

        vpnProfile.mPKCS12Filename = embedFile(vpnProfile.mPKCS12Filename, de.blinkt.openvpn.fragments.Utils.FileType.PKCS12, false, vpnProfile, pathsegments);

        String authUserPassFile = cp.getAuthUserPassFile();
        // When the config names no auth-user-pass file, embedFile returns null and null is passed
        // on.
        ConfigParser.useEmbbedUserAuth(vpnProfile, embedFile(authUserPassFile, de.blinkt.openvpn.fragments.Utils.FileType.USERPW_FILE, false, vpnProfile, pathsegments));

        // The CRL file is only located, not inlined, so crlfile is an absolute path, or null when
        // the file is not found.
        String crlfile = embedFile(cp.getCrlVerifyFile(), de.blinkt.openvpn.fragments.Utils.FileType.CRL_FILE, true, vpnProfile, pathsegments);

        // Old crl-verify lines are removed first, so the line added below replaces an earlier one
        // instead of adding a duplicate. If the file was not found, the original option is kept
        // commented out with '#'.
        ConfigParser.removeCRLCustomOption(vpnProfile);
        if (!TextUtils.isEmpty(crlfile)) {
            // Remove old crl-verify string from custom options
            ConfigParser.removeCRLCustomOption(vpnProfile);
            vpnProfile.mCustomConfigOptions += "\ncrl-verify " + VpnProfile.openVpnEscape(crlfile);
        } else if (!TextUtils.isEmpty(cp.getCrlVerifyFile())) {
            // Import did not find file, leave the config options intact
            vpnProfile.mCustomConfigOptions += "\n#crl-verify " + VpnProfile.openVpnEscape(cp.getCrlVerifyFile());
        }
    }

    /**
     * Resolves one file reference. A null name stays null, and an already embedded value is
     * returned unchanged. With onlyFindFilename, the result is the absolute path, or null when the
     * file is missing. Otherwise the result is the inline form, or the original name when the file
     * is missing. readFileContent can still return null for an unreadable or oversized file, and
     * that null is then stored in place of the reference.
     */
    public static String embedFile(String filename, de.blinkt.openvpn.fragments.Utils.FileType fileType, boolean onlyFindFilename, VpnProfile vpnProfile, List<String> pathsegments) {
        if (filename == null)
            return null;

        // Already embedded, nothing to do
        if (VpnProfile.isEmbedded(filename))
            return filename;

        File possibleFile = findFileRaw(filename, pathsegments);
        if (possibleFile == null) {

            if (onlyFindFilename)
                return null;
            else
                return filename;
        } else {
            if (onlyFindFilename)
                return possibleFile.getAbsolutePath();
            else
                return readFileContent(possibleFile, fileType == de.blinkt.openvpn.fragments.Utils.FileType.PKCS12);
        }
    }

    /**
     * Imports the asset named assetName. url supplies only the display name, the path segments
     * that findFileRaw searches, and a content-resolver query for DISPLAY_NAME. A null url returns
     * null without importing anything.
     */
    public static VpnProfile process(String assetName, Uri url, Context ctx, VpnProfile vpnProfile, List<String> mPathsegments, String encryptPassword, String autoLoginPassword, String customName, VpnProfile selectedProfile) {
        String fileName = null;
        if (url != null) {
            try {
                String scheme = url.getScheme();
                // By operator precedence this means: the scheme is "file", or the last segment
                // ends in .ovpn or .conf.
                if (scheme != null && scheme.equals("file")
                        || (url.getLastPathSegment() != null &&
                        (url.getLastPathSegment().endsWith(".ovpn")
                                || url.getLastPathSegment().endsWith(".conf")))) {
                    String lastSegment = url.getLastPathSegment();
                    // A decoded segment can contain '/', for example from "%2F", so only the text
                    // after the last slash is kept.
                    if (lastSegment.lastIndexOf('/') != -1)
                        lastSegment = lastSegment.substring(lastSegment.lastIndexOf('/') + 1);


                    fileName = lastSegment;
                }

                // The stream is opened here so the finally block below can close it once doImport
                // returns.
                InputStream is =  ctx.getResources().getAssets().open(assetName);

                List<String> pathsegments = url.getPathSegments();

                // And get the filename associated with the content
                Cursor cursor = null;
                if (url != null) {
                    cursor = ctx.getContentResolver().query(url, null, null, null, null);
                }

                try {
                    // A DISPLAY_NAME from the resolver, when present and non-null, overrides the
                    // name taken from the path.
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (nameIndex != -1) {
                            String tmpfileName = cursor.getString(nameIndex);
                            if (tmpfileName != null)
                                fileName = tmpfileName;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Every occurrence of each extension is removed: "my.ovpn.conf" becomes "my", and
                // "a.ovpnx" becomes "ax".
                if (fileName != null) {
                    fileName = fileName.replace(".ovpn", "");
                    fileName = fileName.replace(".conf", "");
                }

                try {
                    return doImport(ctx,is,fileName, vpnProfile, pathsegments,encryptPassword,autoLoginPassword,customName, selectedProfile);
                } finally {
                    is.close();
                }

            } catch (FileNotFoundException fe) {
                // A missing asset or denied access returns null quietly. Other I/O errors are
                // printed first.
                return null;
            } catch (SecurityException se) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

}
