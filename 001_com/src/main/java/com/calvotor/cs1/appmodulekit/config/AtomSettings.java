/*
 * Holds a custom URL scheme, a preferences key and a delimiter in static fields. Static setters
 * write them and instance getters read them, so every instance sees the same values.
 */
package com.calvotor.cs1.appmodulekit.config;

public class AtomSettings {
    private static String customUrlScheme = "";
    private static String key = "AtomScheme";
    private static String delimiter = ";";

    public String getCustomScheme() {
        return customUrlScheme;
    }
    public String getPrefsKeyCustomScheme() {
        return key;
    }
    public String getCustomSchemeDelimiter() {
        return delimiter;
    }
    public static void SetCustomScheme(String v) {
        customUrlScheme = v;
    }
    public static void SetPrefsKeyCustomScheme(String v) {
        key = v;
    }
    public static void SetCustomSchemeDelimiter(String v) {
        delimiter = v;
    }
}
