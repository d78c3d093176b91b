/*
 * Supplies the connection settings that PnoteDefinitionInterface asks for. The values live in
 * static fields, so every instance reads the same values. The static setters overwrite them for
 * all instances, so they should run before any getter is read; until then the getters return the
 * initial values below.
 */
package com.calvotor.cs1.appmodulekit.config;

import com.calvotor.cs1.appmodulekit.pnote.PnoteDefinitionInterface;

public class PnoteDefinition implements PnoteDefinitionInterface {

	private static String s_def_guid = "";
	private static String s_app_id = "";
	private static String s_api_version = "1.8.0";
	private static String s_sender_id = "";
	private static String s_base_url = "https://api-pnote.noahapps.jp/";
	private static String s_secret_key = "";
	
	public String getAPIVersion(){ return s_api_version; }
	public String getBaseURL(){ return s_base_url; }
	public String getAppID(){ return s_app_id; }
	public String getSenderID(){ return s_sender_id; }
	public String getSecretKey(){ return s_secret_key; }
	
	public static void setDefguid(String _guid){ s_def_guid = _guid; }
	public static void setAappid(String _appid){ s_app_id = _appid; }
	public static void setApiversion(String _apiversion){ s_api_version = _apiversion; }
	public static void setSenderid(String _senderid){ s_sender_id = _senderid; }
	public static void setBaseurl(String _baseurl){ s_base_url = _baseurl; }
	public static void setSecretkey(String _secretkey){ s_secret_key = _secretkey; }
}
