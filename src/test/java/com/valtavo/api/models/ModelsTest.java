/*
 * Plain JUnit tests that parse JSON with Gson into the API response models and check the
 * AdBlockModel provider text. They fix the JSON key that each getter reads, such as "vpn_pool" for
 * getData and "ad2" for getAdDelay, so renaming a mapped field shows up here as a failure.
 */
package com.valtavo.api.models;

import com.cylerix.smartvpns.utils.firebase.AdBlockModel;
import com.cylerix.smartvpns.utils.firebase.ProviderModel;
import com.google.gson.Gson;
import com.valtavo.api.models.responses.ListServersModel;
import com.valtavo.api.models.responses.Server;
import com.valtavo.api.models.responses.ServerModel;
import com.valtavo.api.models.responses.ServerResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ModelsTest {

    @Test
    public void serverResponseReadsPoolAndLevel() {
        String json = "{\"level\":2,\"ad2\":6,"
                + "\"vpn_pool\":[{\"name\":\"uk1\",\"ip\":\"10.0.0.1\",\"city\":\"London\",\"country\":\"UK\",\"region\":7}]}";
        // Gson maps the JSON keys onto fields, so a wrong serialized name leaves that field at its
        // default and the asserts below fail.
        ServerResponse response = new Gson().fromJson(json, ServerResponse.class);

        assertEquals(2, response.getLevel());
        // getAdDelay returns the value of the "ad2" key.
        assertEquals(6, response.getAdDelay());
        assertEquals(1, response.getData().size());
        Server server = response.getData().get(0);
        assertEquals("uk1", server.getName());
        assertEquals("10.0.0.1", server.getIp());
        assertEquals("London", server.getCity());
        assertEquals("UK", server.getCountry());
        assertEquals(7, server.getRegion());
    }

    @Test
    public void listServersModelReadsItems() {
        String json = "{\"items\":[{\"ip\":\"127.0.0.11\",\"region\":1,\"country\":\"Germany\","
                + "\"dns\":\"gt-de001.vpn.example\",\"city\":\"Frankfurt\",\"category\":3}]}";
        ServerModel model = new Gson().fromJson(json, ListServersModel.class).getItems().get(0);

        assertEquals("127.0.0.11", model.getIp());
        assertEquals(1, model.getRegion());
        assertEquals("Germany", model.getCountry());
        assertEquals("gt-de001.vpn.example", model.getDns());
        assertEquals("Frankfurt", model.getCity());
        assertEquals(3, model.getCategory());

        // With no "items" key, Gson leaves the list null rather than empty.
        assertNull(new Gson().fromJson("{}", ListServersModel.class).getItems());
    }

    @Test
    public void providersToStringFormat() {
        AdBlockModel block = new AdBlockModel("main", 1, true, Arrays.asList(
                new ProviderModel("a", "admob", true, 2), new ProviderModel("b", "fb", false, 0)), 0, 0);
        // Each provider becomes a bracketed name, frequency, enabled and provider entry followed
        // by a comma, the last one included, all inside braces.
        assertEquals("{[ name : a, frequency : 2, enabled : true, provider : admob ],"
                + "[ name : b, frequency : 0, enabled : false, provider : fb ],}", block.providersToString());

        // An empty provider list gives just the braces.
        assertEquals("{}", new AdBlockModel("none", 0, false, new ArrayList<ProviderModel>(), 0, 0).providersToString());
    }
}
