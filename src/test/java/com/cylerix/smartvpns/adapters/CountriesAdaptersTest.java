/*
 * Checks that both country list adapters draw rows from a shared list of Country items, show the
 * selection mark on exactly one row, report row clicks, and insert new items with the index
 * clamped to the list's bounds. setUp builds three countries, with Germany selected, before each
 * test. Both tests hand their adapter to check, which lays it out in a RecyclerView and runs the
 * same sequence against it. The adapter writes into the same list instance the test holds, so the
 * assertions read countries directly.
 */
package com.cylerix.smartvpns.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.smartvpns.R;
import com.cylerix.smartvpns.models.Country;
import com.valtavo.api.models.responses.ServerModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CountriesAdaptersTest {

    private Context ctx;
    private List<Country> countries;
    /**
     * Filled by the click listener given to each adapter; check expects it to hold only the
     * country of the row it clicked.
     */
    private final List<Country> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        countries = new ArrayList<>(Arrays.asList(country("gt-de001", "Germany"),
                country("gt-uk001", "United Kingdom"), country("gt-us001", "United States")));
        // Germany starts as the selected country, so check first expects the mark on row 0.
        countries.get(0).setSelected(true);
    }

    /**
     * Builds a Country from a server name such as "gt-de001": the DNS becomes
     * "gt-de001.vpn.example", and characters 3 to 5 give the code "de".
     */
    private static Country country(String dns, String name) {
        ServerModel model = new ServerModel();
        model.setDns(dns + ".vpn.example");
        model.setCountry(name);
        return new Country(dns.substring(3, 5), model);
    }

    /**
     * A RecyclerView creates view holders only after measure and layout, so this runs after
     * setAdapter and again after any change that must reach the rows.
     */
    private void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    private View row(RecyclerView rv, int position) {
        // Returns null if the position is not laid out; at 480x800 all rows fit, so lookups
        // succeed up to index 4.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each row other than the selected one must be INVISIBLE, not GONE, so that the row keeps its
     * space.
     */
    private void assertMarkOnlyOn(RecyclerView rv, int selected) {
        for (int i = 0; i < countries.size(); i++) {
            assertEquals(i == selected ? View.VISIBLE : View.INVISIBLE,
                    row(rv, i).findViewById(R.id.ivSectedCountry).getVisibility());
        }
    }

    /** Shared checks: rows, the selection mark, setSelection, a click, and add's index clamp. */
    private void check(RecyclerView.Adapter<?> adapter, Consumer<Country> setSelection, BiConsumer<Country, Integer> addAt) {
        RecyclerView rv = new RecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        rv.setAdapter(adapter);
        layout(rv);

        assertEquals("United Kingdom", ((TextView) row(rv, 1).findViewById(R.id.tvCountryName)).getText().toString());
        assertMarkOnlyOn(rv, 0);

        setSelection.accept(countries.get(2));
        // Lays out again so the rows rebind and the mark moves from row 0 to row 2.
        layout(rv);
        assertMarkOnlyOn(rv, 2);

        row(rv, 1).performClick();
        assertEquals(Arrays.asList(countries.get(1)), clicked);

        Country fr = country("gt-fr001", "France");
        // Index 10 is past the end of a 3-item list, so France must land at index 3; the following
        // -1 must put Japan at index 0, which brings the count to 5.
        addAt.accept(fr, 10);
        assertSame(fr, countries.get(3));
        Country jp = country("gt-jp001", "Japan");
        addAt.accept(jp, -1);
        assertSame(jp, countries.get(0));
        assertEquals(5, adapter.getItemCount());
    }

    @Test
    public void countriesListAdapter() {
        // The lambda ignores the view and records the clicked country.
        final CountriesListAdapter adapter = new CountriesListAdapter(countries,
                (view, country) -> clicked.add(country), ctx);
        check(adapter, adapter::setSelection, adapter::add);
    }

    @Test
    public void vpnCountriesListAdapter() {
        final VpnCountriesListAdapter adapter = new VpnCountriesListAdapter(countries,
                (view, country) -> clicked.add(country), ctx);
        check(adapter, adapter::setSelection, adapter::add);
    }
}
