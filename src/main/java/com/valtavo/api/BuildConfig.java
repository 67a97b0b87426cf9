package com.valtavo.api;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.valtavo.api";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.valtavo.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cylerix";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";

  public static final String HOST = "https://vpn-provider.example";
  public static final String PATH = "/wc-api/v3";

  public static final String HOST_GEOLOCATION = System.getProperty("valtavo.geolocation.host", "http://ip-api.com");
  public static final String PATH_GEOLOCATION = "/json";

  public static final String PATH_GET_SERVERS =  System.getProperty("valtavo.servers.url", "https://servers-eu1.vpn-provider.example/api_v3/");
  public static final String PATH_GET_SERVERS_RX =  "https://servers-rx.vpn-provider.example/api_v2/";

  public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
  public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

  public static final String FIREBASE_PATH_GET_SERVERS_RX =  "https://functions.vpn-provider.example/";
}
