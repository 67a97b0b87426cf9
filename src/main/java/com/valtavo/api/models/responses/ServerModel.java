/*
 * Describes one server entry with address, DNS, location and two numeric codes, filled by Gson
 * from JSON keys that match the field names. Every field has @Expose, so all are still read by a
 * Gson that skips unannotated fields.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;

public class ServerModel {
    @Expose
    private String ip;
    /**
     * An absent key leaves region, and likewise category, at 0.
     */
    @Expose
    private long region;
    @Expose
    private String country;
    @Expose
    private String dns;
    @Expose
    private String city;
    @Expose
    private long category;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getRegion() {
        return region;
    }

    public void setRegion(long region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    @Override
    public String toString() {
        // Leaves out category; string fields that were never set print as null.
        return "[ region = " + region +
                                " country = " + country +
                                " ip = " + ip +
                                " dns = " + dns +
                                " city = " + city +
                                " ]";
    }
}
