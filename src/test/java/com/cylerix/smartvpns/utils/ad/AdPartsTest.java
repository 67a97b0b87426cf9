/*
 * Robolectric tests for the ad block store and the connect interstitial. AdBlockDBManager works
 * through loaders on the test activity, so each test polls with waitUntil. It idles the main
 * looper until the callback has filled answers, or until the INSERT_BLOCK log shows the expected
 * number of inserts. Blocks are compared as describe strings because the models loaded back are
 * new objects. The last test checks that a failed interstitial load shows its error toast only
 * once the looper runs, and only once for two loads.
 */
package com.cylerix.smartvpns.utils.ad;

import android.app.Activity;
import android.os.Looper;

import com.cylerix.smartvpns.activities.VpnPolicyActivity;
import com.cylerix.smartvpns.utils.firebase.AdBlockModel;
import com.cylerix.smartvpns.utils.firebase.ProviderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdPartsTest {

    /**
     * Each test builds its own activity, store and answers list, so answers starts empty and the
     * single-answer check in waitForAnswer holds.
     */
    private final Activity activity = Robolectric.buildActivity(VpnPolicyActivity.class).setup().get();
    private final List<List<AdBlockModel>> answers = new ArrayList<>();
    private final AdBlockDBManager db = new AdBlockDBManager(activity, activity.getLoaderManager(),
            new AdBlockDBManager.ServersBlockAccessors() {
                @Override
                public void onBlocksFromDB(List<AdBlockModel> blocks) {
                    answers.add(blocks);
                }
            });

    /** Lets the loaders' background work and their deliveries on the main looper run, for 10 s at most. */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // Sleeping lets the background loader work go on, and idling the main looper then runs the
        // deliveries posted to it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitForAnswer() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        // Exactly one answer is allowed; a second callback from the same load fails here.
        assertEquals(1, answers.size());
    }

    private static void waitForInserts(final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finished inserts are counted by INSERT_BLOCK log entries: 1 after the first call
                // and 2 after the second.
                return ShadowLog.getLogsForTag("INSERT_BLOCK").size() == count;
            }
        });
    }

    private static List<String> describe(List<AdBlockModel> blocks) {
        List<String> lines = new ArrayList<>();
        for (AdBlockModel b : blocks) {
            // Covers every field compared in the round trip, with the providers flattened by
            // providersToString, because the loaded models are separate objects.
            lines.add(b.name + "|" + b.enabled + "|" + b.frequency + "|" + b.percentFrequency + "|" + b.type
                    + "|" + b.timeDelayHour + "|" + b.providersToString());
        }
        return lines;
    }

    @Test
    public void nothingStoredGivesDefaultBlocks() throws Exception {
        db.getBlocksFromDB();
        waitForAnswer();
        // With nothing stored, the loaded list matches what createDefaultAdBlocksData builds.
        assertEquals(describe(db.createDefaultAdBlocksData()), describe(answers.get(0)));
    }

    @Test
    public void storedBlocksReplaceEarlierOnesAndComeBackWithProviders() throws Exception {
        db.insertAddBlockData(Arrays.asList(new AdBlockModel("old", 1, true, new ArrayList<ProviderModel>(), 0, 0)));
        // Waiting for the first insert before starting the second keeps the two writes in order,
        // so the later list is the one left stored.
        waitForInserts(1);

        AdBlockModel connect = new AdBlockModel("connect", 2, false,
                Arrays.asList(new ProviderModel("AdMob", "ca-app-pub-1", true, 2), new ProviderModel("Appodeal", "key", false, 5)), 1, 6);
        connect.percentFrequency = 40;
        AdBlockModel start = new AdBlockModel("start", 7, true, new ArrayList<ProviderModel>(), 2, 0);
        List<AdBlockModel> blocks = Arrays.asList(connect, start);
        db.insertAddBlockData(blocks);
        waitForInserts(2);

        db.getBlocksFromDB();
        waitForAnswer();
        // Only connect and start come back, so the second insert replaced the old block instead of
        // adding to it, and the provider lists survive the round trip.
        assertEquals(describe(blocks), describe(answers.get(0)));
    }

    @Test
    public void connectInterstitialWithNoFillShowsNothingAndToastsFailureOnce() {
        AdUtils ads = AdUtils.getInstance();
        // Clearing the field makes the first loadConnection start a new load; the second call
        // finds that load under way and starts none.
        ads.mConnectAdMobInterstitial = null;
        ads.loadConnection(activity);
        ads.loadConnection(activity);
        // Nothing is ready to show yet, and the failure toast only appears once the looper runs.
        ads.showConnectionInterstitial();
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad failed to load: 3", ShadowToast.getTextOfLatestToast());
        assertEquals("a load under way is not started again", 1, ShadowToast.shownToastCount());
    }
}
