/*
 * Main VPN screen that only shows state and forwards taps; the host activity decides what connect,
 * disconnect and country mean. The host pushes state in through switchStatus and dataLoaded, and
 * both touch views only while the view exists. When the view is built, onViewCreated replays the
 * status argument and the country already selected in ServersData.
 */
package com.cylerix.smartvpns.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.models.Country;
import com.cylerix.smartvpns.utils.CountryHelper;
import com.cylerix.smartvpns.utils.ServersData;

/**
 * Main screen: connection status, the connect/disconnect button and the chosen country.
 * Status values: 0 disconnected, 1 connected, 2 connecting.
 */
public class VpnMainFragment extends Fragment {

    public static final String TAG = "com.cylerix.smartvpns.fragments.VpnMainFragment";

    private static final String ARG_STATUS = "status";

    /**
     * Implemented by the host activity, which onAttach picks up from the context.
     */
    public interface OnMainFragmentInteractionListener {
        void onConnectVPN();

        void onDisconnectVPN();

        void onCountryShow();
    }

    private OnMainFragmentInteractionListener mListener = null;
    /**
     * Last status passed to switchStatus; the connect button's click reads it to choose between
     * connect and disconnect.
     */
    private int mStatus = 0;

    private TextView tvStatus = null;
    private Button btnConnect = null;
    private ImageView ivSelectedFlag = null;
    private TextView tvSelectedCountry = null;

    /**
     * The status travels in the arguments Bundle so a recreated fragment gets it back when
     * onViewCreated reads it.
     */
    public static VpnMainFragment newInstance(int status) {
        VpnMainFragment fragment = new VpnMainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves mListener null, and every tap is then
        // ignored.
        if (context instanceof OnMainFragmentInteractionListener) {
            mListener = (OnMainFragmentInteractionListener) context;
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
        return inflater.inflate(R.layout.fragment_vpn_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvStatus = view.findViewById(R.id.tvStatus);
        btnConnect = view.findViewById(R.id.btnConnect);
        ivSelectedFlag = view.findViewById(R.id.ivSelectedFlag);
        tvSelectedCountry = view.findViewById(R.id.tvSelectedCountry);

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                // Any status but 0 means disconnect, so a tap while connecting (status 2) calls
                // onDisconnectVPN.
                if (mStatus == 0) {
                    mListener.onConnectVPN();
                } else {
                    mListener.onDisconnectVPN();
                }
            }
        });

        view.findViewById(R.id.layCountry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCountryShow();
                }
            }
        });

        // Missing arguments or a missing key fall back to 0, disconnected.
        int status = (getArguments() != null) ? getArguments().getInt(ARG_STATUS, 0) : 0;
        switchStatus(status);

        // Covers a country chosen before this view existed; a later choice needs a separate
        // dataLoaded call.
        if (ServersData.getInstance().getSelectedCountry() != null) {
            dataLoaded();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that switchStatus and dataLoaded, if called after the view is gone, return
        // early instead of touching dead views.
        tvStatus = null;
        btnConnect = null;
        ivSelectedFlag = null;
        tvSelectedCountry = null;
    }

    /**
     * 0 disconnected, 1 connected, 2 connecting. The button reads connect only while
     * disconnected.
     */
    public void switchStatus(int status) {
        mStatus = status;
        if (tvStatus == null || btnConnect == null) {
            return;
        }

        switch (status) {
            case 1:
                tvStatus.setText(R.string.status_connected);
                break;
            case 2:
                tvStatus.setText(R.string.status_connecting);
                break;
            default:
                tvStatus.setText(R.string.status_disconnected);
                break;
        }

        // For example, switchStatus(2) shows status_connecting and labels the button disconnect.
        btnConnect.setText(status == 0 ? R.string.connect : R.string.disconnect);
    }

    /**
     * Shows the flag and name of the selected country; does nothing when none is selected.
     */
    public void dataLoaded() {
        Country country = ServersData.getInstance().getSelectedCountry();
        // Returns early both when no country is selected and when there is no view; nothing shown
        // is cleared in either case.
        if (country == null || ivSelectedFlag == null || tvSelectedCountry == null) {
            return;
        }

        ivSelectedFlag.setImageResource(CountryHelper.getInstance().getFlag(country.getCountryCode()));
        tvSelectedCountry.setText(country.getCountryName());
    }
}
