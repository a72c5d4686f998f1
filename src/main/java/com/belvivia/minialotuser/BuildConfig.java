package com.belvivia.minialotuser;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belvivia.minialotuser";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 701004;
    public static final String VERSION_NAME = "701.0.4";
    public static final String UTSVersion = "34364137343545";
    public static final String OAK = "YOUR_OAK";
}
