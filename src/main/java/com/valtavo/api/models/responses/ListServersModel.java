/*
 * Holds the ServerModel entries Gson reads from an items array; items stays null when that key is
 * absent.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ListServersModel {

    @Expose
    private ArrayList<ServerModel> items;

    public ArrayList<ServerModel> getItems() {
        return items;
    }

    public void setItems(ArrayList<ServerModel> items) {
        this.items = items;
    }
}
