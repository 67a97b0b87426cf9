/*
 * Robolectric tests for the core tool classes: hashing and token building in Crypto, number
 * formatting, preferences, reading typed arrays from framework resources, and the network check
 * with its toast. Expected tokens are rebuilt with java.util.Base64, so each test fixes only the
 * text that gets encoded. Framework arrays from the android package supply known resources for the
 * ResourcesHandler checks.
 */
package com.cylerix.tool.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String base64(String s) {
        // The JDK encoder writes a single line with no line breaks, so matching it also proves
        // that Crypto's output has none.
        return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void md5IsZeroPaddedHex() {
        // this digest has the bytes 00, 04, 09 and 08
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Crypto.md5(""));
    }

    @Test
    public void tokensAreSingleLineBase64() {
        // A character outside ASCII becomes a backslash-u escape with four lowercase hex digits,
        // and makeToken encodes "user:password" after that escaping.
        assertEquals("jos\\u00e9", Crypto.encodeToAscii("jos\u00e9"));
        assertEquals(base64("jos\\u00e9:pw"), Crypto.makeToken("jos\u00e9", "pw"));

        String sha512OfSecret = "bd240e83675c0917b5bf735a1decb4333b8c7168bbdf47789678b402a0e5902f"
                + "2ce56b4d64a9ef097761ced99e0f67265b5f76085e5b0ee7ca4696b2ad6fe2b2";
        // makeTokenAuth encodes the user name, a colon and the SHA-512 hex of the password.
        assertEquals(base64("user:" + sha512OfSecret), Crypto.makeTokenAuth("user", "secret"));
    }

    @Test
    public void getStringFromDoubleValueShowsDecimalsOnlyForFractions() {
        Locale saved = Locale.getDefault();
        // Fixing the locale keeps the decimal separator a dot, and the finally block restores the
        // old default for later tests.
        Locale.setDefault(Locale.US);
        try {
            // Whole values print with no decimals; other values are rounded to two places, so
            // 3.456 gives "3.46".
            assertEquals("3", TextUtils.getInstance().getStringFromDoubleValue(3.0));
            assertEquals("3.46", TextUtils.getInstance().getStringFromDoubleValue(3.456));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void preferencesDefaultsAndRoundTrip() {
        Preferences prefs = new Preferences(ctx, "CoreTest");
        // A missing key reads as true for a boolean and as the empty string for a string.
        assertTrue(prefs.getBoolean("absent"));
        assertEquals("", prefs.getString("absent"));

        assertTrue(prefs.putString(Preferences.KEY_COUNTRY, "uk"));
        // A second instance with the same name reads the value, so putString writes to shared
        // storage rather than only keeping it in the object.
        assertEquals("uk", new Preferences(ctx, "CoreTest").getString(Preferences.KEY_COUNTRY));
    }

    @Test
    public void resourcesHandlerReadsTypedArrays() {
        Resources res = ctx.getResources();
        assertArrayEquals(new String[]{"Home", "Work", "Other", "Custom"},
                ResourcesHandler.getStringArray(res, android.R.array.emailAddressTypes));
        // literal entries are no references, so they stay 0
        assertArrayEquals(new int[4], ResourcesHandler.getIdArray(res, android.R.array.emailAddressTypes));

        int drawables = res.getIdentifier("preloaded_drawables", "array", "android");
        int[] ids = ResourcesHandler.getIdArray(res, drawables);
        Drawable[] loaded = ResourcesHandler.getDrawableArray(res, drawables);
        // Every entry of the drawable-reference array has a nonzero id and loads to a drawable,
        // one per id.
        assertEquals(ids.length, loaded.length);
        for (int i = 0; i < ids.length; i++) {
            assertTrue(ids[i] != 0);
            assertNotNull(loaded[i]);
        }

        // the first entry is @color/primary_text_dark
        int colors = res.getIdentifier("preloaded_color_state_lists", "array", "android");
        // getColorArray resolves a color state list entry to the same default color that getColor
        // returns.
        assertEquals(res.getColor(android.R.color.primary_text_dark), ResourcesHandler.getColorArray(res, colors)[0]);
    }

    @Test
    public void networkDisconnectedAndMessage() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network makes isConnected false, and checkConnectionMessage then
        // shows the English message.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Network.getInstance().isConnected(ctx));

        Network.getInstance().checkConnectionMessage(ctx);
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
