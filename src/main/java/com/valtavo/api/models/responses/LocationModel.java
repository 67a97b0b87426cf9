/*
 * Gson model of a geolocation reply with four string fields; a field absent from the JSON stays
 * null.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;

/**
 * The geolocation answer. query holds the public IP address.
 */
public class LocationModel {
    @Expose
    private String status;
    @Expose
    private String query;
    @Expose
    private String country;
    @Expose
    private String city;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
