/*
 * Checks CylerixFileUtils, which imports OpenVPN configs into saved VpnProfiles and resolves the
 * files a config refers to. Each test gets a fresh "conf" folder; its path segments serve as the
 * search base passed to the lookup methods. Files found there are either inlined into the profile
 * or kept as paths, depending on the file type and flag. Files that cannot be found are either
 * kept by name or dropped. Reading is capped at 2 MiB.
 */
package com.cylerix.smartvpns.utils;

import android.content.Context;
import android.os.Environment;

import com.cylerix.smartvpns.AppHost;
import com.valtavo.api.models.responses.ServerModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.fragments.Utils.FileType;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CylerixFileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context ctx;
    private File dir;
    private List<String> segments;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        ctx = RuntimeEnvironment.getApplication();
        dir = tmp.newFolder("conf");
        // For example, "/tmp/x/conf" gives ["tmp", "x", "conf"], and relative names from a config
        // are looked up below it.
        segments = segmentsOf(dir);
    }

    /**
     * Splitting an absolute path on "/" yields a leading empty string, which is removed along with
     * any others.
     */
    private static List<String> segmentsOf(File directory) {
        List<String> parts = new ArrayList<>(Arrays.asList(directory.getAbsolutePath().split("/")));
        parts.removeAll(Collections.singleton(""));
        return parts;
    }

    private static File write(File file, String content) throws IOException {
        // Creates missing parent folders, so nested paths such as "sub/cfu-client.key" can be
        // written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    private VpnProfile importText(String config) {
        // Passing the conf folder's segments lets file names in the config resolve against files
        // written into that folder.
        return CylerixFileUtils.doImport(ctx, new ByteArrayInputStream(config.getBytes()), "test",
                null, segments, null, null, null, null);
    }

    @Test
    public void importFileAddsAndSavesProfileFromAsset() {
        // Reads the named asset; the profile takes the file name without ".ovpn", is registered
        // with ProfileManager, and is saved as "<name>.vp" in the app's files.
        VpnProfile vp = CylerixFileUtils.importFile(ctx, "gt-uk001-udp.ovpn", null, null, null, null, null, null);

        assertEquals(1, vp.mConnections.length);
        assertEquals("gt-uk001.vpn.example", vp.mConnections[0].mServerName);
        assertEquals("gt-uk001-udp", vp.mName);
        assertSame(vp, ProfileManager.getInstance(ctx).getProfileByName(vp.mName));
        assertTrue(ctx.getFileStreamPath(vp.mName + ".vp").exists());

        // An asset that does not exist yields null.
        assertNull(CylerixFileUtils.importFile(ctx, "missing.ovpn", null, null, null, null, null, null));
    }

    @Test
    public void initConfigsReadsServersJsonFromAssets() {
        ArrayList<ServerModel> servers = CylerixFileUtils.initConfigs(ctx.getAssets());

        // Servers come back in the order they appear in the asset.
        assertEquals(3, servers.size());
        assertEquals("gt-de001.vpn.example", servers.get(0).getDns());
        assertEquals("gt-us001.vpn.example", servers.get(2).getDns());
    }

    @Test
    public void doImportInlinesFoundFilesAndHandlesCrl() throws IOException {
        write(new File(dir, "cfu-ca.crt"), "CA DATA\n");
        File crl = write(new File(dir, "cfu-crl.pem"), "CRL");
        write(new File(dir, "cfu-login.txt"), "alice\nsecret\n");

        // "certs/cfu-ca.crt" is found by its last part and inlined; the login file's first two
        // lines become username and password; the missing key keeps its bare name. The CRL that is
        // found is kept as an absolute path in the custom options.
        VpnProfile vp = importText("remote h.example 443 tcp\nca certs/cfu-ca.crt\nkey cfu-missing.key\ncrl-verify cfu-crl.pem\nauth-user-pass cfu-login.txt\n");
        assertEquals("[[NAME]]cfu-ca.crt[[INLINE]]CA DATA\n", vp.mCaFilename);
        assertEquals("alice", vp.mUsername);
        assertEquals("secret", vp.mPassword);
        assertEquals("cfu-missing.key", vp.mClientKeyFilename);
        assertEquals("\ncrl-verify " + crl.getAbsolutePath(), vp.mCustomConfigOptions);

        vp = importText("remote h.example\ncrl-verify nowhere-crl.pem\n");
        // A CRL that cannot be found stays in the options but commented out with "#".
        assertEquals("\n#crl-verify nowhere-crl.pem", vp.mCustomConfigOptions);
    }

    @Test
    public void doImportReturnsNullOnParseErrors() {
        // Each config must fail: the first has no remote, the second has a block left open, and
        // the third has an unclosed quote.
        assertNull(importText("client\ndev tun\n"));
        assertNull(importText("remote h.example\n<ca>\nabc\n"));
        assertNull(importText("remote \"h.example 1194\n"));
    }

    @Test
    public void embedFileOutcomes() throws IOException {
        File ca = write(new File(dir, "cfu-ca.crt"), "CA");

        assertNull(CylerixFileUtils.embedFile(null, FileType.CA_CERTIFICATE, false, null, segments));
        String embedded = "[[INLINE]]abc";
        // A value that is already inline is returned as the same instance.
        assertSame(embedded, CylerixFileUtils.embedFile(embedded, FileType.CA_CERTIFICATE, true, null, segments));

        // When a file is not found, a true flag gives null, while false keeps the original name.
        assertNull(CylerixFileUtils.embedFile("nope-4711.crt", FileType.CA_CERTIFICATE, true, null, segments));
        assertEquals("nope-4711.crt", CylerixFileUtils.embedFile("nope-4711.crt", FileType.CA_CERTIFICATE, false, null, segments));

        // A CRL file that is found gives its absolute path rather than inlined content.
        assertEquals(ca.getAbsolutePath(), CylerixFileUtils.embedFile("cfu-ca.crt", FileType.CRL_FILE, true, null, segments));
        assertEquals("[[NAME]]cfu-ca.crt[[INLINE]]CA", CylerixFileUtils.embedFile("cfu-ca.crt", FileType.CA_CERTIFICATE, false, null, segments));
        // PKCS12 content is binary, so it is Base64 encoded
        assertEquals("[[NAME]]cfu-ca.crt[[INLINE]]Q0E=\n",
                CylerixFileUtils.embedFile("cfu-ca.crt", FileType.PKCS12, false, null, segments));
    }

    @Test
    public void findFileRawTriesTrailingPartsAndVolumePaths() throws IOException {
        assertNull(CylerixFileUtils.findFileRaw(null, segments));
        // A null or empty name yields null before any search.
        assertNull(CylerixFileUtils.findFileRaw("", segments));

        File nested = write(new File(dir, "sub/cfu-client.key"), "K");
        // The leading "/elsewhere" does not exist, so the lookup falls back to the trailing parts
        // "sub/cfu-client.key" below the conf folder.
        assertEquals(nested, CylerixFileUtils.findFileRaw("/elsewhere/sub/cfu-client.key", segments));

        // "primary:Download/vpn/a.ovpn" points at Download/vpn below external storage
        File onSdcard = write(new File(Environment.getExternalStorageDirectory(), "Download/vpn/cfu-user.crt"), "U");
        List<String> documentSegments = Arrays.asList("document", "primary:Download", "vpn", "a.ovpn");
        // The last segment, a.ovpn, is the config itself; the file is searched for in the folder
        // that contains it.
        assertEquals(onSdcard.getAbsolutePath(),
                CylerixFileUtils.findFileRaw("cfu-user.crt", documentSegments).getAbsolutePath());
    }

    @Test
    public void readFileContentAndSizeLimit() throws IOException {
        // A missing file reads as null, not as an exception.
        assertNull(CylerixFileUtils.readFileContent(new File(dir, "absent.crt"), false));

        File file = tmp.newFile("big.bin");
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(2 * 1024 * 1024);
        raf.close();
        // Exactly 2 * 1024 * 1024 = 2097152 bytes is still accepted, and the content comes back as
        // that many zero bytes.
        assertArrayEquals(new byte[2 * 1024 * 1024], CylerixFileUtils.readBytesFromFile(file));

        raf = new RandomAccessFile(file, "rw");
        // One byte over the limit must throw IOException.
        raf.setLength(2 * 1024 * 1024 + 1);
        raf.close();
        try {
            CylerixFileUtils.readBytesFromFile(file);
            fail("a file over 2 MB must be refused");
        } catch (IOException expected) {
        }
    }
}
