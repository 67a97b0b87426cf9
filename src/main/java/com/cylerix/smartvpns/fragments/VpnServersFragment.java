/*
 * Country picker: when its view is built, it fills a RecyclerView with the countries held by
 * ServersData and forwards a tapped row to the host as onCountrySelected. What a selection changes
 * is left to the host.
 */
package com.cylerix.smartvpns.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.adapters.VpnCountriesListAdapter;
import com.cylerix.smartvpns.fragments.base.BaseApplicationListFragment;
import com.cylerix.smartvpns.models.Country;
import com.cylerix.smartvpns.utils.ServersData;

/**
 * List of the loaded countries. A tapped country is passed to the host activity.
 */
public class VpnServersFragment extends BaseApplicationListFragment {

    public static final String TAG = "com.cylerix.smartvpns.fragments.VpnServersFragment";

    /**
     * One callback per tapped row, carrying that row's Country.
     */
    public interface OnServersListFragmentInteractionListener {
        void onCountrySelected(Country country);
    }

    /**
     * Null when the host does not implement the listener, or after detach; taps are then dropped.
     */
    private OnServersListFragmentInteractionListener mListener = null;

    public static VpnServersFragment newInstance() {
        return new VpnServersFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnServersListFragmentInteractionListener) {
            mListener = (OnServersListFragmentInteractionListener) context;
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
        return inflater.inflate(R.layout.fragment_vpn_servers, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rvCountries = view.findViewById(R.id.rvCountries);
        // A vertical linear list with one row per country.
        rvCountries.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the list ServersData holds at this moment; this fragment never notifies
        // it of later changes.
        rvCountries.setAdapter(new VpnCountriesListAdapter(ServersData.getInstance().getmCountries(),
                new VpnCountriesListAdapter.OnCountriesListAdapterListener() {
                    @Override
                    public void onCountriesListAdapterItemClick(View view, Country country) {
                        // The row's View is ignored, and only the Country goes to the host.
                        if (mListener != null) {
                            mListener.onCountrySelected(country);
                        }
                    }
                }, getContext()));
    }
}
