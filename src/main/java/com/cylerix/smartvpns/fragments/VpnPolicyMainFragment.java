/*
 * Consent screen whose three buttons only report to the host activity through
 * OnPolicyFragmentInteractionListener; it keeps no state of its own. Any result, such as storing
 * the consent or finishing the activity, happens in the host.
 */
package com.cylerix.smartvpns.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cylerix.smartvpns.R;

/**
 * Consent screen: agree, close, or open the policy text.
 */
public class VpnPolicyMainFragment extends Fragment {

    public static final String TAG = "com.cylerix.smartvpns.fragments.VpnPolicyMainFragment";

    public interface OnPolicyFragmentInteractionListener {
        void onPolicyNeedShow();

        void onIAgree();

        void onClose();
    }

    /**
     * Set in onAttach only when the host implements the interface and cleared on detach; while it
     * is null, every button does nothing.
     */
    private OnPolicyFragmentInteractionListener mListener = null;

    public static VpnPolicyMainFragment newInstance() {
        return new VpnPolicyMainFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnPolicyFragmentInteractionListener) {
            mListener = (OnPolicyFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_policy_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In VpnMainActivityTest, this tap is the one after which the policy activity finishes and
        // the consent flag is stored.
        view.findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onIAgree();
                }
            }
        });

        // Reports onClose only; the host decides whether that ends the app.
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        });

        // Shows nothing itself; the test shows that after this tap the policy_text string is on
        // screen.
        view.findViewById(R.id.btnShowPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPolicyNeedShow();
                }
            }
        });
    }
}
