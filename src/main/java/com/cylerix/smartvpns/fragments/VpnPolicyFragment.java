/*
 * Static policy screen: it inflates fragment_policy and holds no state, arguments or listener, so
 * the host handles back and close.
 */
package com.cylerix.smartvpns.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cylerix.smartvpns.R;

/**
 * Shows the policy text (string policy_text) in a scroll view.
 */
public class VpnPolicyFragment extends Fragment {

    /**
     * Tag under which the host adds and later finds this screen.
     */
    public static final String TAG = "com.cylerix.smartvpns.fragments.VpnPolicyFragment";

    public static VpnPolicyFragment newInstance() {
        return new VpnPolicyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_policy, container, false);
    }
}
