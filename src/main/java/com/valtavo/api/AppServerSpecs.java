/*
 * Declares the Retrofit endpoints that Communicator turns into clients: a GET for location data
 * and a form-encoded POST that sends account, language, OS and device fields and returns a
 * ServerResponse.
 */
package com.valtavo.api;

import com.valtavo.api.models.responses.LocationModel;
import com.valtavo.api.models.responses.ServerResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AppServerSpecs {
    @SuppressWarnings("unused")
    interface Header {

        String BASIC = "Basic ";
        String AUTHORIZATION_HEADER = "Authorization";
        String CONTENT_TYPE = "Content-Type";
    }

    String CUSTOMERS_PATH = "/customers";

    /**
     * "." resolves to the base URL itself, so this request goes to whatever base the Retrofit
     * instance was built with.
     */
    @GET(".")
    Call<LocationModel> getLocation();

    /**
     * Relative path, resolved against the base URL; in Communicator.getServers that base is
     * PATH_GET_SERVERS.
     */
    @POST("welcome81a.php")
    @FormUrlEncoded
    Call<ServerResponse> getServersWithParameters(
            @Field("vpnusername") String userName,
            @Field("vpnkeyword") String password,
            @Field("vpnlang") String lang,
            @Field("vpnos") String os,
            @Field("di") String devId);
}
