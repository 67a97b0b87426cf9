/*
 * Read-only Gson model of one pool server: with no setters, values come only from deserialization,
 * and missing strings stay null.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;

/**
 * One entry of the "vpn_pool" list of ServerResponse.
 */
public class Server {
    @Expose
    private String name;
    @Expose
    private String ip;
    @Expose
    private String city;
    @Expose
    private String country;
    /**
     * A missing region reads as 0, because the field is a primitive long.
     */
    @Expose
    private long region;

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public long getRegion() {
        return region;
    }
}
