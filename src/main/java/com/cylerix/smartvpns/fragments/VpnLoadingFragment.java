package com.cylerix.smartvpns.fragments;

import androidx.fragment.app.Fragment;

/**
 * Holds only the listener interface the main activity implements; nothing shows this fragment.
 */
public class VpnLoadingFragment extends Fragment {

    public interface OnLoadingFragmentInteractionListener {
        void onLoadingEnd();
    }
}
