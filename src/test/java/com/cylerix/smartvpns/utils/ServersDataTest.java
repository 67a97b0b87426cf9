/*
 * Exercises the ServersData singleton's country list with plain JUnit. Each test first resets the
 * process and fetches a fresh instance, and fill feeds four servers, so the tests share one fixed
 * list of three countries. The tests check three things: countries are keyed by a code taken from
 * each DNS name and kept in first-seen order, choosing a country moves it to index 0 and makes it
 * the single selected one, and an unknown flag code falls back to a default drawable.
 */
package com.cylerix.smartvpns.utils;

import com.cylerix.smartvpns.AppHost;
import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.models.Country;
import com.valtavo.api.models.responses.ServerModel;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ServersDataTest {

    private ServersData data;

    @Before
    public void resetSingleton() {
        // ServersData is a singleton, so resetting before getInstance keeps one test's filled list
        // and selection out of the next.
        AppHost.newProcess();
        data = ServersData.getInstance();
    }

    private static ServerModel server(String dns, String country) {
        ServerModel model = new ServerModel();
        model.setDns(dns);
        model.setCountry(country);
        return model;
    }

    /**
     * Two of the four servers share the "uk" code, so the result has three countries, and uk comes
     * first holding both of its servers in input order.
     */
    private List<Country> fill() {
        data.fillCountryList(Arrays.asList(
                server("gt-uk001.vpn.example", "United Kingdom"),
                server("gt-de001.vpn.example", "Germany"),
                server("gt-uk002.vpn.example", "United Kingdom"),
                server("gt-us001.vpn.example", "United States")));
        return data.getmCountries();
    }

    @Test
    public void fillCountryListGroupsByDnsCodeInFirstSeenOrder() {
        List<Country> countries = fill();

        assertEquals(3, countries.size());
        assertEquals("uk", countries.get(0).getCountryCode());
        assertEquals("de", countries.get(1).getCountryCode());
        assertEquals("us", countries.get(2).getCountryCode());
        assertEquals(2, countries.get(0).getServerModels().size());
        assertEquals("gt-uk002.vpn.example", countries.get(0).getServerModels().get(1).getDns());
    }

    @Test
    public void setRandomCountryMovesChoiceToFrontAndSelectsOnlyIt() {
        // Before any fill there is no country to pick, so the call returns null rather than
        // throwing.
        assertNull(data.setRandomCountry());

        List<Country> countries = fill();
        // Several rounds make it likely that at least one random pick is not already at the front,
        // so the move is checked as well as the mark.
        for (int round = 0; round < 5; round++) {
            Country chosen = data.setRandomCountry();
            assertSame(chosen, countries.get(0));
            assertSame(chosen, data.getSelectedCountry());
            for (Country country : countries)
                assertEquals(country == chosen, country.isSelected());
        }
    }

    @Test
    public void setSelectedCountrySwapsToFrontAndUnmarksPrevious() {
        List<Country> countries = fill();
        Country uk = countries.get(0);
        Country de = countries.get(1);
        Country us = countries.get(2);

        // us at index 2 swaps with uk at index 0 and de stays in place; the next call then swaps
        // de with us.
        data.setSelectedCountry(us);
        assertEquals(Arrays.asList(us, de, uk), countries);
        assertTrue(us.isSelected());

        data.setSelectedCountry(de);
        assertEquals(Arrays.asList(de, us, uk), countries);
        assertTrue(de.isSelected());
        assertFalse(us.isSelected());
        assertSame(de, data.getSelectedCountry());
    }

    @Test
    public void countryHelperFallsBackToNoFlag() {
        assertEquals(R.drawable.flag_united_kingdom, CountryHelper.getInstance().getFlag("uk"));
        // Lookup uses the exact code from the DNS names, so "gb" has no flag and gets the default,
        // just as null does.
        assertEquals(R.drawable.flag_no_flag, CountryHelper.getInstance().getFlag("gb"));
        assertEquals(R.drawable.flag_no_flag, CountryHelper.getInstance().getFlag(null));
    }
}
