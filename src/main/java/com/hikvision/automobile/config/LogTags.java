/*
 * Holds constants and mutable static state shared across the app: log tag strings, flags for which
 * device requests and replies have happened, and last-known device values. These statics live only
 * in memory, so a new process starts over from the defaults here, and nothing in the class locks
 * access to them.
 */
package com.hikvision.automobile.config;

public class LogTags {
    /**
     * TAG and LOG_TAG hold the same string, so a log filter on either tag catches both.
     */
    public static final String TAG = "automobile";
    public static final String LOG_TAG = "automobile";
    public static final String RTSP = "rtsp";
    public static final String CONNECTION = "connection";
    public static final String WIFI = "wifi";
    public static final String debugTag = "debug";

    /**
     * Flags start false and stay set until other code clears them.
     */
    public static boolean sdStatusRequested;
    public static boolean deviceInfoRequested;
    public static boolean listingReceived;
    public static boolean sdInfoReceived;
    public static boolean timeSynced;
    /**
     * These two start true, unlike the other flags.
     */
    public static boolean ignoreSdInfo = true;
    public static boolean ignoreDeviceInfo = true;

    /** The preview's red line, as a percentage of the height. */
    public static int redLinePercent;

    /**
     * Null until some other code stores a value.
     */
    public static String wifiSsid;

    /** Last known values of the device's resv parameters. */
    public static String resv;
    /**
     * resv1 to resv15 stay null until set, the same as resv.
     */
    public static String resv1;
    public static String resv2;
    public static String resv3;
    public static String resv4;
    public static String resv5;
    public static String resv6;
    public static String resv7;
    public static String resv8;
    public static String resv9;
    public static String resv10;
    public static String resv11;
    public static String resv12;
    public static String resv13;
    public static String resv14;
    public static String resv15;
}
