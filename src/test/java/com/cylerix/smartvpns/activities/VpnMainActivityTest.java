package com.cylerix.smartvpns.activities;

import android.view.View;
import android.widget.TextView;

import com.cylerix.smartvpns.AppHost;
import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.utils.ServersData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VpnMainActivityTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void firstRunAgreeStoresConsentAndLoadsServers() {
        VpnMainActivity main = host.launch();
        ActivityController<VpnPolicyActivity> policy = host.openPolicy();
        View screen = policy.get().findViewById(android.R.id.content);
        System.out.println(AppHost.texts(screen));
        host.click(screen, R.id.btnShowPolicy);
        assertTrue(AppHost.texts(screen).contains(main.getString(R.string.policy_text)));
        policy.get().onBackPressed();
        host.idle();
        host.click(screen, R.id.btnAgree);
        assertTrue(policy.get().isFinishing());
        host.returnResult(policy.get());

        assertTrue(main.getSharedPreferences("USER_PREFERENCES", 0).getBoolean("USER_POLICY_IAGREE", false));
        host.advance(2000);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ServersData.getInstance().getSelectedCountry() != null;
            }
        });
        TextView country = main.findViewById(R.id.tvSelectedCountry);
        assertEquals(ServersData.getInstance().getSelectedCountry().getCountryName(), country.getText().toString());
    }
}
