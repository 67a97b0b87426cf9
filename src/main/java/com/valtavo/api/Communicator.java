/*
 * Builds Retrofit clients for the AppServerSpecs endpoints and keeps shared HTTP and JSON settings
 * in static fields. Each factory derives a client from HTTP_CLIENT with 60-second connect and read
 * timeouts, sets a base URL from BuildConfig and adds a Gson converter. The static URL fields are
 * written by the setters, but neither factory reads them.
 */
package com.valtavo.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class Communicator {
    public static String hostUrl = "";
    public static String pathUrl = "";
    public static String registrationUrl = "";

    public static OkHttpClient HTTP_CLIENT = new OkHttpClient();
    public static Gson CONVERTER = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    public static void setHost(String host) {
        hostUrl = host;
    }

    public static void setPathUrl(String pathUrl) {
        Communicator.pathUrl = pathUrl;
    }

    public static void setRegistrationUrl(String registrationUrl) {
        Communicator.registrationUrl = registrationUrl;
    }

    public static AppServerSpecs getLocationServer() {
        final OkHttpClient okHttpClient =
                HTTP_CLIENT.newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.HOST_GEOLOCATION + BuildConfig.PATH_GEOLOCATION + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(AppServerSpecs.class);
    }

    public static AppServerSpecs getServers() {
        final OkHttpClient okHttpClient =
                HTTP_CLIENT.newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();
        // The default value already ends in /, so an override through valtavo.servers.url must
        // keep that slash or Retrofit rejects the base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.PATH_GET_SERVERS)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(AppServerSpecs.class);
    }

    public static Gson getConverter() {
        return CONVERTER;
    }
}
