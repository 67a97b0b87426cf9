/*
 * Groups server models under one flag id and keeps a selected flag for the UI. The constructor
 * seeds the list with one server, so the list is never empty and the code, name and random pick
 * below always find an element.
 */
package com.cylerix.smartvpns.models;

import com.valtavo.api.models.responses.ServerModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Country {

    private Random rnd = null;
    private List<ServerModel> serverModels = null;
    private String flagId = null;
    private boolean selected = false;

    public Country(String flagId, ServerModel serverModel) {
        this.flagId = flagId;
        serverModels = new ArrayList<ServerModel>();
        serverModels.add(serverModel);
        rnd = new Random();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFlagId() {
        return flagId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void addServerModel(ServerModel serverModel) {
        serverModels.add(serverModel);
    }

    public ServerModel getRandomServerModel() {
        return serverModels.get(rnd.nextInt(serverModels.size()));
    }

    public String getCountryCode() {
        // Takes the characters at index 3 and 4 of the first server's DNS name, so "xyzdeq" gives
        // "de"; a name shorter than five characters throws.
        return serverModels.get(0).getDns().substring(3, 5);
    }

    public String getCountryName() {
        return serverModels.get(0).getCountry();
    }

    /**
     * Returns the live list, so callers that change it change this country's servers.
     */
    public List<ServerModel> getServerModels() {
        return serverModels;
    }
}
