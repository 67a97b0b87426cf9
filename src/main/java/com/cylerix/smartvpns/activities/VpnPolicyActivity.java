/*
 * Runs the policy-consent screen. It opens on a main fragment, swaps to a policy-text fragment
 * when asked, and then ends with a result that tells the caller whether the user agreed. The main
 * fragment reports through the listener callbacks. onPolicyNeedShow pushes the policy fragment
 * onto the back stack, and the up arrow or the back key pops it again through showMain. Agreement
 * is stored as a boolean in private shared preferences before the activity closes with RESULT_OK.
 * Closing, or backing out from the main fragment, gives RESULT_CANCELED. Each screen change and
 * each decision is logged as an analytics event.
 */
package com.cylerix.smartvpns.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.fragments.VpnPolicyFragment;
import com.cylerix.smartvpns.fragments.VpnPolicyMainFragment;

public class VpnPolicyActivity extends AppCompatActivity
        implements VpnPolicyMainFragment.OnPolicyFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        Bundle bundle = new Bundle();
        bundle.putString("activity_name", "policy");
        FirebaseAnalytics.getInstance(this).logEvent("start_activity", bundle);

        switchToStart();
    }

    private void switchToStart() {
        Bundle bundle = new Bundle();
        bundle.putString("fragment_name", "asc_policy");
        FirebaseAnalytics.getInstance(this).logEvent("start_fragment", bundle);

        // The main fragment replaces the container without a back-stack entry, so the back stack
        // is empty while it is shown and onBackPressed treats a back press there as leaving.
        VpnPolicyMainFragment fragment = VpnPolicyMainFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.lay_container, fragment, VpnPolicyMainFragment.TAG)
                .commit();
    }

    /**
     * Pushes a back-stack entry so that a later pop returns to the main fragment. The up arrow is
     * turned on here and turned off again in showMain.
     */
    private void switchToPolicy() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Bundle bundle = new Bundle();
        bundle.putString("fragment_name", "show_policy");
        FirebaseAnalytics.getInstance(this).logEvent("start_fragment", bundle);

        VpnPolicyFragment fragment = VpnPolicyFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.lay_container, fragment, VpnPolicyFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    private void showMain() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        // Pops the entry that switchToPolicy added, which brings back the main fragment.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onPolicyNeedShow() {
        switchToPolicy();
    }

    @Override
    public void onIAgree() {
        Bundle bundle = new Bundle();
        bundle.putString("polycy", "agree");
        FirebaseAnalytics.getInstance(this).logEvent("action", bundle);

        SharedPreferences prefs = this.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (prefs != null && editor != null) {
            editor.putBoolean("USER_POLICY_IAGREE", true);
            // commit writes synchronously, so the flag is saved before the caller receives
            // RESULT_OK.
            editor.commit();

            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClose() {
        Bundle bundle = new Bundle();
        bundle.putString("polycy", "cancel");
        FirebaseAnalytics.getInstance(this).logEvent("action", bundle);

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from the policy text returns to the main fragment instead of ending the activity;
        // only on the main fragment does back count as declining.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            showMain();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showMain();
        }

        // The home item is still passed to the superclass, and the superclass result is returned
        // for every item.
        return super.onOptionsItemSelected(item);
    }
}
