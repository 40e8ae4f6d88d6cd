package com.lordetia.rac;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lordetia.rac1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rac1GoogleProd";
  public static final String FLAVOR_app = "rac1";
  public static final String FLAVOR_store = "google";
  public static final String FLAVOR_environment = "prod";
  public static final int VERSION_CODE = 563;
  public static final String VERSION_NAME = "5.3.6";
  public static final String GFK_AGENT_URL = "https://es-config.sensic.net/s2s-android.json";
  public static final boolean ENVIRONMENT_CHOOSER = false;
  public static final boolean GOOGLE_PLAY_SERVICES_ENABLE = true;
}
