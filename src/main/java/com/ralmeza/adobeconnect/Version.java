/*
 * Supplies a fixed version label, which is stored with a leading space.
 */
package com.ralmeza.adobeconnect;

public class Version {
    private static final String version_number = " v2.2";

    public static String getVersionNumber() {
        return version_number;
    }
}
