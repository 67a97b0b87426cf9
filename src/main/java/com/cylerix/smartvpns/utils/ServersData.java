/*
 * Process-wide store of the countries built from a server list, plus the one country currently
 * selected. fillCountryList groups servers by a two-letter code cut from each DNS name and keeps
 * the order in which codes first appear. Both selection methods clear the previous country's flag,
 * mark the new one, and swap it to the front of the list so it comes first.
 */
package com.cylerix.smartvpns.utils;

import com.cylerix.smartvpns.models.Country;
import com.valtavo.api.models.responses.ServerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ServersData {

    private static ServersData mInstance = null;
    private List<Country> mCountries = new ArrayList<>();
    private Country selectedCountry = null;

    public static ServersData getInstance() {
        if (mInstance == null) {
            mInstance = new ServersData();
        }
        return mInstance;
    }

    private ServersData() {
    }

    public List<Country> getmCountries() {
        return mCountries;
    }

    public void fillCountryList(List<ServerModel> serverModelList) {
        // Maps each code to its index in mCountries, so later servers with the same code join that
        // Country. The map is rebuilt on every call but mCountries is not cleared, so countries
        // from repeated calls accumulate.
        Map<String, Integer> consumedCountries = new HashMap<>();
        for (ServerModel model : serverModelList) {
            // Characters 3 and 4 of the DNS name are the code, for example "vpnus1.example" gives
            // "us". A name shorter than five characters throws.
            String countryCode = model.getDns().substring(3, 5);
            if (!consumedCountries.containsKey(countryCode)) {
                mCountries.add(new Country(countryCode, model));
                consumedCountries.put(countryCode, mCountries.size() - 1);
            } else {
                mCountries.get(consumedCountries.get(countryCode)).addServerModel(model);
            }
        }
    }

    public Country setRandomCountry() {
        if (selectedCountry != null)
            selectedCountry.setSelected(false);

        selectedCountry = getRandomCountry();
        if (selectedCountry != null) {
            selectedCountry.setSelected(true);
            // This is a swap, not a move: the country that was first takes the selected country's
            // old position.
            Collections.swap(mCountries, 0, mCountries.indexOf(selectedCountry));
        }
        return selectedCountry;
    }

    private Country getRandomCountry() {
        if (mCountries == null || mCountries.size() == 0)
            return null;

        int start = 0;
        int end = mCountries.size() - 1;
        int tryCounter = mCountries.size();
        Country countryTmp = null;
        boolean loop = true;
        while (loop) {
            // Draws a uniform index from 0 to size-1. tryCounter allows size failed draws before
            // giving up, so at most size+1 countries are drawn, and the last one drawn is returned
            // even if it has no servers.
            int index = new Random().nextInt((end - start) + 1) + start;
            countryTmp = mCountries.get(index);

            if (countryTmp.getServerModels() != null && countryTmp.getServerModels().size() > 0) {
                loop = false;
            } else if (tryCounter > 0) {
                tryCounter--;
            } else {
                break;
            }
        }
        return countryTmp;
    }

    public Country getSelectedCountry() {
        return selectedCountry;
    }

    public void setSelectedCountry(Country selectedCountry) {
        if (this.selectedCountry != null)
            this.selectedCountry.setSelected(false);

        this.selectedCountry = selectedCountry;
        // The argument must be non-null and present in mCountries. Otherwise setSelected or the
        // swap with index -1 throws, after the previous selection has already been cleared.
        this.selectedCountry.setSelected(true);
        Collections.swap(mCountries, 0, mCountries.indexOf(selectedCountry));
    }

}
