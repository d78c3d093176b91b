/*
 * Supplies the atom handler's custom scheme, preferences key and list delimiter from static fields
 * that the static setters overwrite.
 */
package com.calvotor.cs1.appmodulekit.config;

import com.calvotor.cs1.appmodulekit.atom.AtomDefinitionInterface;

public class AtomDefinition implements AtomDefinitionInterface {
	/**
	 * The fields are static, so a setter changes the values seen through every instance, the
	 * cached one included; AtomHandler reads them on each call, so a change applies from its next
	 * read.
	 */
	private static String s_custom_scheme = "";
	private static String s_prefs_key_custom_scheme = "AtomScheme";
	private static String s_custom_scheme_delimiter = ";";
	
	public String getCustomScheme() {
		return s_custom_scheme;
	}
	public String getPrefsKeyCustomScheme() {
		return s_prefs_key_custom_scheme;
	}
	public String getCustomSchemeDelimiter() {
		return s_custom_scheme_delimiter;
	}
	
	public static void setCustomScheme(String custom_scheme) {
		s_custom_scheme = custom_scheme;	
	}
	public static void setPrefsKeyCustomScheme(String prefs_key) {
		s_prefs_key_custom_scheme = prefs_key;
	}
	public static void setCustomSchemeDelimiter(String scheme_delimiter) {
		s_custom_scheme_delimiter = scheme_delimiter;
	}
}
