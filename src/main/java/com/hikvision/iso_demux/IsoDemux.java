/*
 * Loads the native IsoDemux library when the class initializes and offers, through one shared
 * instance, a native query of a file's ISO output type.
 */
package com.hikvision.iso_demux;

/**
 * Singleton wrapper around the native IsoDemux library.
 */
public class IsoDemux {
    private static IsoDemux instance;

    private IsoDemux() {
    }

    static {
        System.loadLibrary("IsoDemux");
        instance = new IsoDemux();
    }

    public static IsoDemux getInstance() {
        return instance;
    }

    public native int getFileIsoOutputType(String filePath);

}
